/*
 * Shows a bottom sheet of actions for one live channel. onCreateView reads the channel from the
 * LIVE_MODEL JSON argument and an optional window flag. It then sets each row's label and icon
 * from the current state: favourite status in the database, the startup channel in local settings,
 * the light flag on LiveActivity, and billing and premium status. Each row is bound to a handler.
 * The handlers act on the stored channel and close the sheet with dismiss(); the report row first
 * asks for confirmation in an AlertDialog. onCreateDialog makes the sheet open fully expanded.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;
import com.zallavan.livedramb.fragments.FavouriteFragment;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.WindowUtils;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.network2.LiveReportRequest;

public class LiveLongClickDialog extends BottomSheetDialogFragment {

    /**
     * Set from the arguments in onCreateView and read by the favourite, startup-channel and report
     * code, so LIVE_MODEL must be present in the arguments.
     */
    private LiveModel liveModel;
    /**
     * Holds the window flag from the arguments. In this class only its nullness is used: non-null
     * makes the light row appear.
     */
    private String window;

    //OK
    private void onReportConfirmed(DialogInterface dialog, int which) {

        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        LiveReportRequest liveReportRequest = new LiveReportRequest(getContext(), liveModel.getIdLive());
        liveReportRequest.reportLive(liveModel.getIdLive());
        // Each outcome, confirm or cancel, closes the bottom sheet through dismiss().
        dismiss();
    }

    //Cancel
    private void onReportCancelled(DialogInterface dialog, int which) {
        dismiss();
    }

    //Add or Remove from favorite
    private void toggleFavourite(boolean isFavourite, View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        if (isFavourite) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_favourite), getActivity(), 0);
            //Update database
            LiveDatabase.getInstance(getContext()).getLiveDao().removeFavourite(liveModel.getIdLive());
            //Remove item from ListView if fragment is a type favourite
            if (FavouriteFragment.getInstance() != null) {
                FavouriteFragment.getInstance().removeItemFromListView();
            }
            // Topic subscription follows the favourite only when the activation type is FG. The
            // topic name is the channel id, so adding subscribes to the same topic that removing
            // unsubscribes from.
            if (SettingsStore.getActivationType(getContext()) != null && SettingsStore.getActivationType(getContext()).equals("FG")) {
                //Unregister topic from cloud messaging
                FirebaseMessaging.getInstance().unsubscribeFromTopic(liveModel.getIdLive());
            }

        } else {
            ToastHelper.show(getContext().getResources().getString(R.string.message_added_to_favourite), getActivity(), 0);
            //Update database
            LiveDatabase.getInstance(getContext()).getLiveDao().addFavourite(liveModel.getIdLive());
            //Register notification topic into cloud messaging
            if (SettingsStore.getActivationType(getContext()) != null && SettingsStore.getActivationType(getContext()).equals("FG")) {
                // The tracking event is sent only when a channel is added, and only under FG.
                EventTracker.track(getContext(), "FAVOURITE_CHANNELS", liveModel.getIdLive());
                FirebaseMessaging.getInstance().subscribeToTopic(liveModel.getIdLive());
            }
        }
    }

    /**
     * Works on the settings model captured when the sheet was built. If it already names this
     * channel, the startup channel is cleared. Otherwise this channel replaces whatever was set.
     * Either way the model is saved back.
     */
    private void toggleStartupChannel(LocalSettingsModel localSettingsModel, View v) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        // Channels are matched by id, not by object identity.
        if (localSettingsModel.getLiveModel() != null && localSettingsModel.getLiveModel().getIdLive().equals(liveModel.getIdLive())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_operation_succeeded), getActivity(), -1);
            localSettingsModel.setLiveModel(null);
        } else {
            ToastHelper.show(getContext().getResources().getString(R.string.message_startup_channel_confirmation), getActivity(), -1);
            localSettingsModel.setLiveModel(liveModel);
        }
        SettingsStore.saveLocalSettings(getContext(), localSettingsModel);
    }

    /**
     * Opens a confirmation dialog. The sheet stays open until OK or Cancel is chosen, and both of
     * those handlers dismiss it.
     */
    private void showReportDialog(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.message_report_not_working_channel_2);
        builder.setMessage(R.string.message_report_not_working_channel)
                .setPositiveButton(R.string.message_ok, (d, which) -> onReportConfirmed(d, which))
                .setNegativeButton(R.string.message_cancel, (d, which) -> onReportCancelled(d, which))
                .show();
    }

    //Turn Off the light of screen
    private void toggleLight(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        dismiss();
        // The light state lives on the LiveActivity instance and is shared with the label built in
        // onCreateView. This flips it and changes the activity window to match, through
        // setupBackground or setBlackBackground.
        if (LiveActivity.getInstance().lightOff) {
            WindowUtils.setupBackground(getContext(), getActivity().getWindow(), 1);
            LiveActivity.getInstance().lightOff = false;
        } else {
            WindowUtils.setBlackBackground(getContext(), getActivity().getWindow());
            LiveActivity.getInstance().lightOff = true;
        }
    }

    //Share Channel
    private void shareChannel(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Shares the app through AppUtils; no channel data goes into this call.
        AppUtils.shareApp(getContext());
        dismiss();
    }

    //Upgrade
    private void onUpgradeClicked(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // The premium dialog is shown on the activity's fragment manager, so it outlives this
        // sheet, which dismiss() closes right after.
        PremiumDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_live_long_click, container, false);
        if (getContext() == null || getActivity() == null) {
            return view;
        }
        Bundle bundle = getArguments();
        // Both values are read only when LIVE_MODEL is present. The rows below use liveModel, and
        // showLiveLongClickDialog supplies it as JSON.
        if (bundle != null && bundle.getString("LIVE_MODEL") != null) {
            liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
            window = bundle.getString("window");
        }
        //-----------------------------------------------------------------------------------------
        //AddToFavourite - Start
        //-----------------------------------------------------------------------------------------
        TextView favouriteTextView = view.findViewById(R.id.favourite_textView);
        // Read once here. The label, the icon and the click handler all use this captured value.
        boolean isFavourite = LiveDatabase.getInstance(getContext()).getLiveDao().isFavourite(liveModel.getIdLive());
        favouriteTextView.setOnClickListener(v -> toggleFavourite(isFavourite,v));
        if (isFavourite) {
            favouriteTextView.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp, null);
            if (drawable != null) {
                // Bounds are set because setCompoundDrawables, used below API 17, draws a drawable
                // only if it has bounds. API 17 and above use the relative call, which applies
                // intrinsic bounds itself and puts the icon on the start side in right-to-left
                // layouts.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                favouriteTextView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            favouriteTextView.setText(getContext().getResources().getString(R.string.message_add_to_favourite));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                favouriteTextView.setCompoundDrawables(drawable, null, null, null);
            }
        }
        //-----------------------------------------------------------------------------------------
        //AddToFavourite - End
        //-----------------------------------------------------------------------------------------


        //-----------------------------------------------------------------------------------------
        //Startup Channel - Start
        //-----------------------------------------------------------------------------------------
        TextView startupLiveTextView = view.findViewById(R.id.startup_channel_textView);
        // The settings model read here is the same object the startup-channel handler later
        // changes and saves.
        LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getContext());
        // Uses the same id test as toggleStartupChannel, so the label offers turning the startup
        // channel off only when it is this channel.
        if (localSettingsModel.getLiveModel() != null && localSettingsModel.getLiveModel().getIdLive().equals(liveModel.getIdLive())) {
            startupLiveTextView.setText(getContext().getResources().getString(R.string.message_startup_channel_turn_off));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rocket_launch_black_24dp, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                startupLiveTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rocket_launch_black_24dp, 0, 0, 0);
            } else {
                startupLiveTextView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            startupLiveTextView.setText(getContext().getResources().getString(R.string.message_startup_channel_turn_on));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rocket_launch_outline_black_24dp, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                startupLiveTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rocket_launch_outline_black_24dp, 0, 0, 0);
            } else {
                startupLiveTextView.setCompoundDrawables(drawable, null, null, null);
            }
        }
        startupLiveTextView.setOnClickListener(v -> toggleStartupChannel(localSettingsModel,v));
        //-----------------------------------------------------------------------------------------
        //Startup Channel - End
        //-----------------------------------------------------------------------------------------

        //-----------------------------------------------------------------------------------------
        //ReportChannel - Start
        //-----------------------------------------------------------------------------------------
        TextView report = view.findViewById(R.id.report_textView);
        // Channels of type M3U_MODEL get no report row. A null or empty type counts as reportable.
        if (!StringUtils.isNullOrEmpty(liveModel.getType()) && liveModel.getType().equals("M3U_MODEL")) {
            report.setVisibility(View.GONE);
        } else {
            //if not a m3u_model live then check report
            report.setOnClickListener(v -> showReportDialog(v));
        }
        //-----------------------------------------------------------------------------------------
        //ReportChannel - End
        //-----------------------------------------------------------------------------------------


        //-----------------------------------------------------------------------------------------
        //Turn On Light - Start
        //-----------------------------------------------------------------------------------------
        if (window != null) {
            TextView turnOnTextView = view.findViewById(R.id.light_textView);
            if (LiveActivity.getInstance().lightOff) {
                turnOnTextView.setText(getContext().getResources().getString(R.string.message_turn_light_on));
                Drawable drawable1 = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lightbulb_outline_black_24dp, null);
                if (drawable1 != null) {
                    drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    turnOnTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                } else {
                    turnOnTextView.setCompoundDrawables(drawable1, null, null, null);
                }
            } else {
                turnOnTextView.setText(getContext().getResources().getString(R.string.message_turn_light_off));
                Drawable drawable1 = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lightbulb_on_black_24dp, null);
                if (drawable1 != null) {
                    drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    turnOnTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                } else {
                    turnOnTextView.setCompoundDrawables(drawable1, null, null, null);
                }
            }
            // Made visible only in this branch; without the flag the row keeps the visibility set
            // in the layout.
            turnOnTextView.setVisibility(View.VISIBLE);
            turnOnTextView.setOnClickListener(v -> toggleLight(v));
        }
        //-----------------------------------------------------------------------------------------
        //Turn On Light - End
        //-----------------------------------------------------------------------------------------

        //-----------------------------------------------------------------------------------------
        //Share Channel - Start
        //-----------------------------------------------------------------------------------------
        TextView share = view.findViewById(R.id.share_textView);
        share.setOnClickListener(v -> shareChannel(v));
        //-----------------------------------------------------------------------------------------
        //Share Channel - End
        //-----------------------------------------------------------------------------------------

        //-----------------------------------------------------------------------------------------
        //Upgrade - Start
        //-----------------------------------------------------------------------------------------
        TextView upgrade = view.findViewById(R.id.upgrade_textView);
        // The upgrade row shows only when billing is available and the user is not premium, the
        // opposite of the case where showModBar skips its bar for premium users.
        if (SettingsStore.getSettings(getContext()).getAdsModel().isBillingAvailable() && !PremiumUtils.isPremium(getContext())) {
            upgrade.setOnClickListener(v -> onUpgradeClicked(v));
        } else {
            upgrade.setVisibility(View.GONE);
        }
        //-----------------------------------------------------------------------------------------
        //Upgrade - End
        //-----------------------------------------------------------------------------------------
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Forces the sheet open at full height when shown. design_bottom_sheet is the Material
        // container for the content, and skipCollapsed makes a downward drag skip the collapsed
        // peek state.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                // If the container is not found, the sheet opens in its default state.
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            }
        });
        return dialog;
    }


}
