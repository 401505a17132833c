/*
 * Bottom sheet of actions for a long-pressed live item. onCreateView rebuilds a ShowData from the
 * LiveModel in the arguments, labels the favourite and light rows from the current database and
 * LiveActivity state, and wires each row to a handler. The handlers act on that ShowData, the show
 * database, the lightOff flag of the LiveActivity singleton, or another dialog, and most of them
 * also call l(). The labels are read once, when the view is created, so they show the state at
 * that moment.
 */
package com.zallavan.livedrama.dialog;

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
import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.dialog.UpgradeDialogLauncher;
import com.zallavan.livedrama.fragments2.ShowsFragment;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.helper.WindowHelper;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.network2.ShowReporter;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

public class LiveLongClickDialog extends BottomSheetDialogFragment {
    /**
     * Set from the "LIVE_MODEL" argument in onCreateView; it stays null when that argument is
     * missing.
     */
    private LiveModel liveModel;
    /**
     * Holds the "window" argument; only its null check is used, and it is non-null only when
     * DialogLauncher received a Window.
     */
    private String windowMode;

    /**
     * Runs from the positive button of the report confirmation: it thanks the user first, then
     * sends the show's JSON through a ShowReporter keyed by the show id, then calls l().
     */
    private void onReportConfirmed(ShowData showData, DialogInterface dialog, int which) {
        ToastHelper.showToast(getContext().getResources().getString(R.string.message_thanks_for_reporting),
                getActivity(), -1);

        ShowReporter showReporter = new ShowReporter(getContext(), showData.getId());
        showReporter.reportShow(ShowData.toJson(showData));
        l();
    }

    /**
     * The negative button only calls l(), so no report is sent.
     */
    private void onReportCancelled(DialogInterface dialog, int which) {
        l();
    }

    /**
     * The favourite row is matched by show name, not id, so two shows with the same name share one
     * favourite state. Removing deletes that "fav" row and asks the ShowsFragment singleton, when
     * one exists, to drop its current item. Adding retypes this ShowData to "fav" before inserting
     * it, then logs the show id.
     */
    private void toggleFavourite(ShowData showData, View v) {
        if (getContext() == null || getActivity() == null) return;

        l();

        if (ShowDatabase.getInstance(getContext()).showDao().exists("fav", showData.getName())) {
            ToastHelper.showToast(getContext().getResources().getString(R.string.message_removed_from_favourite),
                    getActivity(), -1);
            ShowDatabase.getInstance(getContext()).showDao().delete("fav", showData.getName());

            if (ShowsFragment.getInstance() != null) {
                ShowsFragment.getInstance().removeCurrentItem();
            }
        } else {
            ToastHelper.showToast(getContext().getResources().getString(R.string.message_added_to_favourite),
                    getActivity(), -1);

            showData.setType("fav");
            ShowDatabase.getInstance(getContext()).showDao().insert(showData);
            EventTracker.logEvent(getContext(), "FAVOURITE_SERIES", showData.getId());
        }
    }

    /**
     * Asks for confirmation before reporting; both buttons pass on the same ShowData captured
     * here.
     */
    private void showReportDialog(ShowData showData, View v) {
        if (getContext() == null || getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_report_not_working_show);
        builder.e(R.string.message_report_not_working_show_2);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> {
            onReportConfirmed(showData, dialog, which);
        })
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> {
                    onReportCancelled(dialog, which);
                }).l();
    }

    /**
     * Flips the shared lightOff flag on the LiveActivity singleton and repaints the host
     * activity's window to match: background mode 1 when the light goes back on, black when it
     * goes off. The row label built in onCreateView is not updated here.
     */
    private void toggleLight(View v) {
        if (getContext() == null || getActivity() == null) return;

        l();

        if (LiveActivity.getInstance().lightOff) {
            WindowHelper.applyBackground(getContext(), getActivity().getWindow(), 1);
            LiveActivity.getInstance().lightOff = false;
        } else {
            WindowHelper.applyBlackBackground(getContext(), getActivity().getWindow());
            LiveActivity.getInstance().lightOff = true;
        }
    }

    /**
     * Only the context is passed to AppUtils.shareApp, so no show data goes with the share.
     */
    private void shareShow(View v) {
        if (getContext() == null || getActivity() == null) return;

        AppUtils.shareApp(getContext());
        l();
    }

    private void openUpgrade(View v) {
        if (getContext() == null || getActivity() == null) return;

        // The upgrade dialog is opened on the host activity's fragment manager, before l() is
        // called on this sheet.
        UpgradeDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's LAYOUT_INFLATER_SERVICE, not the supplied inflater;
        // requireActivity throws if the fragment is detached.
        View view = ((LayoutInflater) requireActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_live_long_click, container,
                false);

        // Without a context or activity, the bare layout is returned with no rows labelled or
        // wired.
        if (getContext() == null || getActivity() == null) return view;

        Bundle bundle = getArguments();
        ShowData showData;

        if (bundle != null && bundle.getString("LIVE_MODEL") != null) {
            liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
            windowMode = bundle.getString("window");
        }

        showData = ShowData.fromLiveModel(liveModel);
        // The result of toParentShow is not assigned, so any effect it has lands on showData
        // itself, which every lookup and handler below uses.
        ShowData.toParentShow(showData);

        TextView textView = view.findViewById(R.id.favourite_textView);

        // Label and icon show the current favourite state: a filled heart with the remove text, or
        // an outline heart with the add text.
        if (ShowDatabase.getInstance(getContext()).showDao().exists("fav", showData.getName())) {
            textView.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));

            final Drawable favIcon = ResourcesCompat.getDrawable(getContext().getResources(),
                    R.drawable.ic_heart_black_24dp, null);

            if (favIcon != null) {
                // Bounds are needed only by setCompoundDrawables below API 17, which draws a
                // Drawable at its set bounds; the API 17 branch loads the icon by id and ignores
                // favIcon.
                favIcon.setBounds(0, 0, favIcon.getIntrinsicWidth(), favIcon.getIntrinsicHeight());
            }

            // From API 17 the relative setter places the icon on the start side, which follows the
            // layout direction; older versions always place it on the left.
            if (Build.VERSION.SDK_INT >= 17) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                textView.setCompoundDrawables(favIcon, null, null, null);
            }
        } else {
            textView.setText(getContext().getResources().getString(R.string.message_add_to_favourite));

            final Drawable favIcon = ResourcesCompat.getDrawable(getContext().getResources(),
                    R.drawable.ic_heart_outline_black_24dp, null);

            if (favIcon != null) {
                favIcon.setBounds(0, 0, favIcon.getIntrinsicWidth(), favIcon.getIntrinsicHeight());
            }

            if (Build.VERSION.SDK_INT >= 17) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                textView.setCompoundDrawables(favIcon, null, null, null);
            }
        }

        textView.setOnClickListener(v -> toggleFavourite(showData, v));
        textView = view.findViewById(R.id.report_textView);
        textView.setText(R.string.message_report_not_working_show);
        textView.setOnClickListener(v -> showReportDialog(showData, v));

        // The light toggle is only offered when the dialog was opened with a window
        if (windowMode != null) {
            textView = view.findViewById(R.id.light_textView);

            // The row offers the opposite of the current state: with the light off it shows the
            // turn-on text and the outline bulb, otherwise the turn-off text and the lit bulb.
            if (LiveActivity.getInstance().lightOff) {
                textView.setText(getContext().getResources().getString(R.string.message_turn_light_on));

                final Drawable lightIcon = ResourcesCompat.getDrawable(getContext().getResources(),
                        R.drawable.ic_lightbulb_outline_black_24dp, null);

                if (lightIcon != null) {
                    lightIcon.setBounds(0, 0, lightIcon.getIntrinsicWidth(), lightIcon.getIntrinsicHeight());
                }

                if (Build.VERSION.SDK_INT >= 17) {
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_lightbulb_outline_black_24dp, 0, 0, 0);
                } else {
                    textView.setCompoundDrawables(lightIcon, null, null, null);
                }
            } else {
                textView.setText(getContext().getResources().getString(R.string.message_turn_light_off));

                final Drawable lightIcon = ResourcesCompat.getDrawable(getContext().getResources(),
                        R.drawable.ic_lightbulb_on_black_24dp, null);

                if (lightIcon != null) {
                    lightIcon.setBounds(0, 0, lightIcon.getIntrinsicWidth(), lightIcon.getIntrinsicHeight());
                }

                if (Build.VERSION.SDK_INT >= 17) {
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_lightbulb_on_black_24dp, 0, 0, 0);
                } else {
                    textView.setCompoundDrawables(lightIcon, null, null, null);
                }
            }

            // The row is made visible only here, so without a window it keeps the visibility set
            // in the layout.
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(v -> toggleLight(v));
        }

        textView = view.findViewById(R.id.share_textView);
        textView.setOnClickListener(v -> shareShow(v));

        // This row is always hidden in this sheet.
        view.findViewById(R.id.startup_channel_textView).setVisibility(View.GONE);

        textView = view.findViewById(R.id.upgrade_textView);

        // The upgrade row is clickable only for a free account with no cached purchases; every
        // other user has the row removed.
        if (SettingsHelper.getInstance(getContext()).getAccount().isFreeUser()
                && !BillingCache.hasPurchases(getContext())) {
            textView.setOnClickListener(v -> openUpgrade(v));
        } else {
            textView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog1) {
                // The container is looked up when the dialog is shown. If the id is not found, the
                // behaviour is left unchanged; otherwise B0 receives true and C0 receives
                // STATE_EXPANDED.
                FrameLayout bottomSheetContainer = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);

                if (bottomSheetContainer != null) {
                    BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheetContainer);
                    behaviour.B0(true);
                    behaviour.C0(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }
}
