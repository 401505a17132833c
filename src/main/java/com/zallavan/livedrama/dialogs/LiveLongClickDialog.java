/*
 * Bottom-sheet menu of actions for one channel, opened by DialogNavigator.showLiveLongClickDialog.
 * onCreateView decodes the LiveModel from the LIVE_MODEL JSON argument, reads the favourite flag
 * from LiveDatabase and the startup channel from local settings, and sets each row's label and
 * icon to match. It then binds click handlers, which act on the liveModel field and on values
 * captured when the view was built. The handlers flip the favourite entry and its topic
 * subscription, switch the startup channel, send a report, toggle the LiveActivity light state,
 * share the app or open the upgrade flow. onCreateDialog makes the sheet open expanded.
 */
package com.zallavan.livedrama.dialogs;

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
import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.dialog.UpgradeDialogLauncher;
import com.zallavan.livedrama.chat.sync.ReportLiveRequest;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.fragments.FavouriteChannelsFragment;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.helper.WindowHelper;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedramb.R;

public class LiveLongClickDialog extends BottomSheetDialogFragment {

    /**
     * Decoded from the arguments in onCreateView; every handler reads its id, so they rely on it
     * being set there.
     */
    private LiveModel liveModel;
    /**
     * Holds the window argument; non-null means the caller passed a window, which turns on the
     * light row.
     */
    private String windowTag;

    public LiveLongClickDialog() {
    }

    /**
     * Positive button of the report alert: shows the thanks toast first, then sends a
     * ReportLiveRequest built with the live id.
     */
    private void onReportConfirmed(DialogInterface dialog, int which) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting),
                getActivity(), -1);
        new ReportLiveRequest(getContext(), liveModel.getIdLive()).reportLive(liveModel.getIdLive());

        l();
    }

    private void onReportCancelled(DialogInterface dialog, int which) {
        l();
    }

    /**
     * isFavourite is the value read when the view was built and is not read again here, so the row
     * acts on the state it shows. True deletes the database entry, refreshes
     * FavouriteChannelsFragment if an instance exists and unsubscribes the topic. False adds the
     * entry and, only for FG, logs FAVOURITE_CHANNELS and subscribes.
     */
    private void onFavouriteToggled(boolean isFavourite, View v) {

        if(getContext() == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        l();

        if(isFavourite) {


            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_favourite),
                    getActivity(), 0);
            LiveDatabase.getInstance(getContext()).favouriteDao().removeFavourite(liveModel.getIdLive());

            if(FavouriteChannelsFragment.getInstance() != null){
                FavouriteChannelsFragment.getInstance().refresh();
            }

            // Topic changes happen only when the notification type is FG. The topic name is the
            // live id, so each favourite channel has a topic of its own.
            if(SettingsHelper.getNotificationType(getContext())!= null && SettingsHelper.getNotificationType(getContext()).equals("FG")){
                FirebaseMessaging.getInstance().unsubscribeFromTopic(liveModel.getIdLive());
            }

        } else {

            ToastHelper.show(getContext().getResources().getString(R.string.message_added_to_favourite),
                    getActivity(), 0);

            LiveDatabase.getInstance(getContext())
                    .favouriteDao()
                    .addFavourite(liveModel.getIdLive());

            if(SettingsHelper.getNotificationType(getContext())!=null && SettingsHelper.getNotificationType(getContext()).equals("FG")){
                EventTracker.logEvent(getContext(),"FAVOURITE_CHANNELS",liveModel.getIdLive());
                FirebaseMessaging.getInstance().subscribeToTopic(liveModel.getIdLive());

            }

        }

    }

    /**
     * Toggles by id: if the saved startup channel has this live id it is cleared, otherwise this
     * channel replaces whatever was set. The model was loaded in onCreateView and is saved back
     * whole through saveLocalSettings.
     */
    private void onStartupChannelToggled(LocalSettingsModel localSettingsModel, View v) {

        if(getContext() == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        l();

        if(localSettingsModel.getStartupChannel()!=null &&
                localSettingsModel.getStartupChannel().getIdLive().equals(liveModel.getIdLive())){

            ToastHelper.show(getContext().getResources().getString(R.string.message_operation_succeeded),
                    getActivity(), -1);
            localSettingsModel.setStartupChannel(null);
        } else {

            ToastHelper.show(getContext().getResources().getString(R.string.message_startup_channel_confirmation),
                    getActivity(), -1);

            localSettingsModel.setStartupChannel(liveModel);
        }

        SettingsHelper.saveLocalSettings(getContext(),localSettingsModel);


    }

    /**
     * Asks for confirmation first; the two lambdas send the positive and negative buttons to
     * onReportConfirmed and onReportCancelled.
     */
    private void onReportClicked(View v) {

        if(getContext() == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.k(R.string.message_report_not_working_channel_2);
        b.e(R.string.message_report_not_working_channel);
        b.setPositiveButton(R.string.message_ok,
                        (dialog, which) -> onReportConfirmed(dialog, which))
               .setNegativeButton(R.string.message_cancel,
                           (dialog, which) -> onReportCancelled(dialog, which))
               .l();

    }

    /**
     * The state lives in the isLightOff field of the LiveActivity instance, not in this dialog.
     * When the flag is set, applyBackground is called with 1 and the flag is cleared; otherwise
     * the black background is applied and the flag is set.
     */
    private void onLightToggled(View v) {

        if(getContext() == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        l();

        if(LiveActivity.getInstance().isLightOff){
            WindowHelper.applyBackground(
                    getContext(),
                    getActivity().getWindow(),
                    1);
            LiveActivity.getInstance().isLightOff = false;
        } else {
            WindowHelper.applyBlackBackground(getContext(), getActivity().getWindow());
            LiveActivity.getInstance().isLightOff = true;
        }

    }

    private void onShareClicked(View v) {

        if(getContext() == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        AppUtils.shareApp(getContext());
        l();

    }


    /**
     * Hosts the upgrade flow with the activity's support fragment manager, not this fragment's own
     * manager.
     */
    private void onUpgradeClicked(View v) {

        if(getContext() == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }
        UpgradeDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        l();

    }


    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {


        // Inflates with the activity's layout inflater service instead of the inflater parameter,
        // without attaching to container.
        LayoutInflater mLayoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.dialog_live_long_click, container, false);

        if(getContext() == null){
            return view;
        }

        if(getActivity() == null){
            return view;
        }

        Bundle args = getArguments();

        // Both fields are read only when LIVE_MODEL is present; otherwise liveModel keeps whatever
        // value it already had.
        if(args!=null && args.getString("LIVE_MODEL") !=null) {

            liveModel = LiveModel.fromJson(args.getString("LIVE_MODEL"));
            windowTag = args.getString("window");
        }

        // favourite
        TextView favouriteTextView = view.findViewById(R.id.favourite_textView);
        // Looked up once here; this value is what the favourite click handler receives.
        boolean isFavourite = LiveDatabase
                .getInstance(getContext())
                .favouriteDao()
                .isFavourite(liveModel.getIdLive());

        favouriteTextView.setOnClickListener(v -> onFavouriteToggled(isFavourite, v));

        if(isFavourite) {

            favouriteTextView.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));
            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp,null);
            // Bounds are set because setCompoundDrawables, used before API 17, draws a drawable at
            // its current bounds. The relative call on newer versions takes the resource id and
            // sizes the drawable itself.
            if(drawable!=null){
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                //Set drawables via traditional method
                favouriteTextView.setCompoundDrawables(drawable,null,null,null);
            }

        } else {

            favouriteTextView.setText(getContext().getResources().getString(R.string.message_add_to_favourite));
            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null);
            if(drawable!=null){
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                //Set drawables via traditional method
                favouriteTextView.setCompoundDrawables(drawable,null,null,null);
            }

        }

        // startup channel
        TextView startupChannelTextView = view.findViewById(R.id.startup_channel_textView);
        LocalSettingsModel localSettingsModel = SettingsHelper.getLocalSettings(getContext());
        // Uses the same id comparison as onStartupChannelToggled, so the label reads turn off
        // exactly when a click would clear the channel.
        if(localSettingsModel.getStartupChannel()!=null &&
                localSettingsModel.getStartupChannel().getIdLive().equals(liveModel.getIdLive())){

            startupChannelTextView.setText(getContext().getResources().getString(R.string.message_startup_channel_turn_off));

            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rocket_launch_black_24dp,null);
            if(drawable!=null){
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                startupChannelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rocket_launch_black_24dp, 0, 0, 0);
            } else {
                //Set drawables via traditional method
                startupChannelTextView.setCompoundDrawables(drawable,null,null,null);
            }

        } else {

            startupChannelTextView.setText(getContext().getResources().getString(R.string.message_startup_channel_turn_on));
            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rocket_launch_outline_black_24dp, null);
            if(drawable!=null){
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                startupChannelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rocket_launch_outline_black_24dp, 0, 0, 0);
            } else {
                //Set drawables via traditional method
                startupChannelTextView.setCompoundDrawables(drawable,null,null,null);
            }

        }

        startupChannelTextView.setOnClickListener(v -> onStartupChannelToggled(localSettingsModel,v));

        // report
        TextView reportTextView = view.findViewById(R.id.report_textView);
        // Channels of type M3U_MODEL hide the report row; any other type, or an empty one, gets
        // the confirm-then-report handler.
        if(!StringUtils.isEmpty(liveModel.getType()) &&
                liveModel.getType().equals("M3U_MODEL")) {
            reportTextView.setVisibility(View.GONE);
        } else {
            reportTextView.setOnClickListener(v -> onReportClicked(v));
        }

        // The light row is shown and wired only when a window was passed. Its label offers the
        // opposite of the current isLightOff state.
        if(windowTag!=null){

            TextView lightTextView = view.findViewById(R.id.light_textView);
            if(LiveActivity.getInstance().isLightOff){


                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_on));

                Drawable drawable =
                        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lightbulb_outline_black_24dp,null);
                if(drawable!=null){
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                } else {
                    //Set drawables via traditional method
                    lightTextView.setCompoundDrawables(drawable,null,null,null);
                }

            } else {

                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_off));Drawable drawable =
                        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lightbulb_on_black_24dp, null);
                if(drawable!=null){
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                } else {
                    //Set drawables via traditional method
                    lightTextView.setCompoundDrawables(drawable,null,null,null);
                }

            }
            lightTextView.setVisibility(View.VISIBLE);
            lightTextView.setOnClickListener(v -> onLightToggled(v));
        }


        //share text view
        TextView shareTextView = view.findViewById(R.id.share_textView);
        shareTextView.setOnClickListener(v -> onShareClicked(v));

        TextView upgradeTextView = view.findViewById(R.id.upgrade_textView);
        // The upgrade row appears only when remote config enables upgrades and no purchase is
        // cached; otherwise it is hidden.
        if(SettingsHelper.getRemoteConfig(getContext()).getUpgradeConfig().isEnabled() && !BillingCache.hasPurchases(getContext())){
            upgradeTextView.setOnClickListener(v -> onUpgradeClicked(v));
        } else {
            upgradeTextView.setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onDismiss(@androidx.annotation.NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @androidx.annotation.NonNull
    @Override
    public Dialog onCreateDialog(@androidx.annotation.Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog =
                (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog2) {
                // Runs when the dialog is shown. If the design_bottom_sheet frame is found, its
                // BottomSheetBehavior is set to STATE_EXPANDED so the sheet opens at full height.
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);
                if (bottomSheet != null){
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.B0(true);
                    behavior.C0(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

}
