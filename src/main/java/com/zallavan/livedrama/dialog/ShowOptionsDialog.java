/*
 * Shows the options sheet for a show from the main list: report it as not working, share the app,
 * and an upgrade entry. onCreateView decodes the show from the SHOW_MODEL JSON argument. The
 * report row opens a confirmation dialog whose OK button thanks the user and sends the show's id
 * and JSON through ShowReporter, while Cancel sends nothing. q opens the sheet expanded.
 */
package com.zallavan.livedrama.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.d_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.b;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.dialog.UpgradeDialogLauncher;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.network2.ShowReporter;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedramb.R;

public class ShowOptionsDialog extends b {

    /**
     * Decoded from the SHOW_MODEL argument in onCreateView; stays null if that argument is
     * missing.
     */
    private ShowData show;

    /**
     * Runs from the confirmation's OK button; the thank-you toast is shown before ShowReporter is
     * given the show id and the whole show serialised as JSON.
     */
    private void onReportConfirmed(DialogInterface dialog, int id) {
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        ShowReporter reporter = new ShowReporter(getContext(), show.getId());
        reporter.reportShow(ShowData.toJson(show));
        l();
    }

    /**
     * Sends nothing; it only makes the same l() call that ends the OK path.
     */
    private void onReportCancelled(DialogInterface dialog, int id) {
        l();
    }

    /**
     * Asks for confirmation instead of reporting at once, so a tap on the row alone sends nothing;
     * the buttons route to onReportConfirmed and onReportCancelled.
     */
    private void onReportClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        d_2.a builder = new d_2.a(getContext());
        builder.k(R.string.message_report_not_working_show);
        builder.e(R.string.message_report_not_working_show_2);
        builder.setPositiveButton(R.string.message_ok, (dialog, which) -> onReportConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, (dialog, which) -> onReportCancelled(dialog, which));
        builder.l();
    }

    private void onShareClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Shares the app through AppUtils, not this particular show.
        AppUtils.shareApp(getContext());
        l();
    }

    private void onUpgradeClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        // Uses the host activity's fragment manager rather than this sheet's child manager.
        UpgradeDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException if the sheet is not attached to an
        // activity.
        LayoutInflater dialogInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = dialogInflater.inflate(R.layout.dialog_live_long_click, container, false);

        // Without context or activity the bare layout is returned, with no labels or listeners
        // set.
        if (getContext() == null || getActivity() == null) {
            return view;
        }

        Bundle bundle = getArguments();
        if(bundle != null && bundle.getString("SHOW_MODEL") != null) {
            show = ShowData.fromJson(bundle.getString("SHOW_MODEL"));
        }

        // Hide the favourite and startup options as this is only used for shows
        view.findViewById(R.id.favourite_textView).setVisibility(View.GONE);
        view.findViewById(R.id.startup_channel_textView).setVisibility(View.GONE);

        // The report row gets the same string the confirmation dialog uses as its title.
        TextView reportView = (TextView)view.findViewById(R.id.report_textView);
        reportView.setText(R.string.message_report_not_working_show);
        reportView.setOnClickListener(v -> onReportClick(v));

        // Share
        TextView tv = (TextView)view.findViewById(R.id.share_textView);
        tv.setOnClickListener(v -> onShareClick(v));

        // Upgrade
        tv = (TextView)view.findViewById(R.id.upgrade_textView);
        // Upgrade is offered only when billing is enabled in the config and BillingCache records
        // no purchase.
        if (SettingsHelper.getInstance(getContext()).getConfig().isBillingEnabled() && !BillingCache.hasPurchases(getContext())) {
            tv.setOnClickListener(v -> onUpgradeClick(v));
        } else {
            tv.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public Dialog q(Bundle savedInstanceState) {
        // super.q must return a com.google.android.material.bottomsheet.a for this cast; the show
        // listener is attached before the dialog is returned.
        com.google.android.material.bottomsheet.a dialog = (com.google.android.material.bottomsheet.a) super.q(savedInstanceState);

        // Expand the bottom sheet once it is shown
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // If the design_bottom_sheet frame is not found, the sheet keeps its default
                // state.
                FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.c0(bottomSheet);
                    bottomSheetBehavior.B0(true);
                    bottomSheetBehavior.C0(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }
}
