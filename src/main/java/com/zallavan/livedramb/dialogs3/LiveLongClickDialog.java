/*
 * Shows a bottom sheet of actions for a live item: add or remove it as a favourite, report it as
 * not working, switch the screen light, share the app and open the upgrade offer. onCreateView
 * rebuilds the LiveModel from the arguments written by DialogLauncher, converts it to one ShowData
 * and wires each row's click listener to a private handler that uses it. Favourite state is read
 * from and written to the show database under the type "fav". Light state lives in the lightOff
 * flag of the LiveActivity instance, so the row labels show what those stores hold when the sheet
 * opens. Most handlers dismiss the sheet as part of their work.
 */
package com.zallavan.livedramb.dialogs3;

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
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;
import com.zallavan.livedramb.fragments2.ShowsFragment;
import com.zallavan.livedramb.network3.ReportShowRequest;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.util.WindowUtils;

public class LiveLongClickDialog extends BottomSheetDialogFragment {

    /**
     * Set from the "LIVE_MODEL" argument in onCreateView; stays null if the arguments lack that
     * entry.
     */
    private LiveModel liveModel;
    /**
     * Non-null only when the launcher was given a Window; used purely as a flag for showing the
     * light row.
     */
    private String window;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Runs when OK is pressed in the report alert: shows a thanks toast, sends a report request
     * built from the show's id with the show's JSON as payload, then closes this sheet.
     */
    private void reportShow(ShowData showModel, DialogInterface dialog, int which) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting),
                getActivity(), -1);
        ReportShowRequest reportShowRequest = new ReportShowRequest(getContext(), showModel.getId());
        reportShowRequest.reportEpisode(ShowData.toJson(showModel));
        this.dismiss();
    }

    /**
     * Cancel in the report alert closes this bottom sheet too, not only the alert.
     */
    private void cancelReport(DialogInterface dialog, int which) {
        this.dismiss();
    }

    /**
     * Flips the show's favourite state; the sheet is dismissed before the database lookup and
     * write.
     */
    private void toggleFavourite(ShowData showData, View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        this.dismiss();
        // Favourites are matched by type "fav" and name, not by id, so a different show with the
        // same name counts as already favourite here.
        if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("fav", showData.getName())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_favourite),
                    getActivity(), -1);
            ShowDatabase.getInstance(getContext()).getShowDao()
                    .deleteByTypeAndName("fav", showData.getName());
            // The shows list is told to drop its selected item only when a ShowsFragment instance
            // exists, keeping that list in step with the deletion.
            if (ShowsFragment.getInstance() != null) {
                ShowsFragment.getInstance().removeSelectedItem();
            }
        } else {
            ToastHelper.show(getContext().getResources().getString(R.string.message_added_to_favourite),
                    getActivity(), -1);
            // The type is stamped on the passed object before insert so the stored row is found by
            // later "fav" lookups; this also changes the ShowData the other row listeners hold.
            showData.setType("fav");
            ShowDatabase.getInstance(getContext())
                    .getShowDao().insert(showData);

            EventTracker.track(getContext(), "FAVOURITE_SERIES", showData.getId());
        }
    }

    /**
     * Asks for confirmation before reporting; the sheet stays open behind the alert until OK or
     * Cancel dismisses it.
     */
    private void showReportDialog(final ShowData showData, View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.message_report_not_working_show);
        alert.setMessage(R.string.message_report_not_working_show_2);
        alert.setPositiveButton(R.string.message_ok, (dialog, which) ->
                reportShow(showData, dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) ->
                        cancelReport(dialog, which)).show();
    }

    /**
     * Dismisses, then toggles the shared lightOff flag on the LiveActivity instance. When the
     * light was off, the normal background is restored; otherwise the activity window is painted
     * black. The flag is written after the window change, so the next opening of this sheet shows
     * the opposite label.
     */
    private void toggleLight(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        dismiss();
        if (LiveActivity.getInstance().lightOff) {
            WindowUtils.setupBackground(getContext(), getActivity().getWindow(), 1);
            LiveActivity.getInstance().lightOff = false;
        } else {
            WindowUtils.setBlackBackground(getContext(),
                    getActivity().getWindow());
            LiveActivity.getInstance().lightOff = true;
        }
    }

    private void share(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        AppUtils.shareApp(getContext());
        dismiss();
    }

    /**
     * Opens the premium dialog on the activity's fragment manager rather than this fragment's,
     * then dismisses this sheet.
     */
    private void showUpgrade(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        PremiumDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater service rather than the passed inflater;
        // requireActivity throws if there is no activity.
        View view = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_live_long_click, container, false);

        if (getContext() == null || getActivity() == null) {
            return view;
        }

        Bundle extras = this.getArguments();

        // Both fields are read only when LIVE_MODEL is present; the window entry is null when the
        // launcher got no Window.
        if (extras != null && extras.getString("LIVE_MODEL") != null) {
            this.liveModel = LiveModel.fromJson(extras.getString("LIVE_MODEL"));
            this.window = extras.getString("window");
        }
        // The ShowData derived here is captured by all the click listeners, so every action works
        // on this one object.
        final ShowData showData = ShowData.fromLiveModel(liveModel);

        // The return value is not kept, so whatever this does applies to showData itself, before
        // its name is used for the favourite lookup below.
        ShowData.stripSuffix(showData);

        TextView favouriteTextView = view.findViewById(R.id.favourite_textView);
        // Label and heart icon follow the stored state: a filled heart with the remove text when a
        // "fav" row with this name exists, and an outline heart with the add text otherwise.
        if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("fav", showData.getName())) {
            favouriteTextView.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));

            Drawable d = ResourcesCompat.getDrawable(getContext().getResources(),
                    R.drawable.ic_heart_black_24dp, null);
            // setCompoundDrawables draws nothing without bounds, so the fallback branch needs the
            // intrinsic size set here; the relative call on API 17 and above sets bounds itself
            // from the resource id.
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                favouriteTextView
                        .setCompoundDrawables(d, null, null, null);
            }
        } else {
            favouriteTextView.setText(getContext().getResources().getString(R.string.message_add_to_favourite));

            Drawable d = ResourcesCompat.getDrawable(getContext().getResources(),
                    R.drawable.ic_heart_outline_black_24dp, null);
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favouriteTextView
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                favouriteTextView
                        .setCompoundDrawables(d, null, null, null);
            }
        }

        favouriteTextView.setOnClickListener((View v) -> toggleFavourite(showData, v));

        TextView reportTextView = view.findViewById(R.id.report_textView);
        reportTextView.setText(R.string.message_report_not_working_show);
        reportTextView.setOnClickListener((View v) -> showReportDialog(showData, v));

        // The light toggle is only offered when the caller passed a window
        if (window != null) {
            TextView lightTextView = view.findViewById(R.id.light_textView);
            // The label offers the opposite of the current state: with lightOff true it offers
            // turning the light on with the outline bulb, otherwise turning it off with the lit
            // bulb.
            if (LiveActivity.getInstance().lightOff) {
                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_on));

                Drawable d = ResourcesCompat.getDrawable(getContext().getResources(),
                        R.drawable.ic_lightbulb_outline_black_24dp, null);
                if (d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lightTextView
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                } else {
                    lightTextView
                            .setCompoundDrawables(d, null, null, null);
                }
            } else {
                lightTextView.setText(getContext().getResources().getString(R.string.message_turn_light_off));

                Drawable d = ResourcesCompat.getDrawable(getContext().getResources(),
                        R.drawable.ic_lightbulb_on_black_24dp, null);
                if (d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lightTextView
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                } else {
                    lightTextView
                            .setCompoundDrawables(d, null, null, null);
                }
            }
            lightTextView.setVisibility(View.VISIBLE);
            lightTextView.setOnClickListener((View v) -> toggleLight(v));
        }

        TextView shareTextView = view.findViewById(R.id.share_textView);
        shareTextView.setOnClickListener((View v) -> share(v));

        TextView startupChannelTextView = view.findViewById(R.id.startup_channel_textView);
        // The startup channel row is always hidden in this sheet.
        startupChannelTextView.setVisibility(View.GONE);

        TextView upgradeTextView = view.findViewById(R.id.upgrade_textView);
        // Upgrade is offered only when billing is available and the user is not premium; otherwise
        // the row is hidden and gets no listener.
        if (!SettingsStore.getSettings(getContext()).getAdsModel().isBillingAvailable()
                || PremiumUtils.isPremium(getContext())) {
            upgradeTextView.setVisibility(View.GONE);
        } else {
            upgradeTextView.setOnClickListener((View v) -> showUpgrade(v));
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Once shown, the sheet is expanded and set to skip the collapsed state, so it opens at
        // full height and a downward drag hides it instead of stopping halfway.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }
}
