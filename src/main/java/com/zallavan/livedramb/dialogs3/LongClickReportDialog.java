/*
 * Bottom sheet opened by long-pressing a show, offering to report the show as not working, share
 * the app, or open the premium offer. It reuses the long-click layout and decodes the show from
 * the "SHOW_MODEL" JSON argument. Tapping report opens a confirmation alert while the sheet stays
 * open. Confirming thanks the user, sends the show to ReportShowRequest and closes the sheet.
 * Cancelling only closes it. The show field is set only in onCreateView, so confirming needs that
 * argument to be present.
 */
package com.zallavan.livedramb.dialogs3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.network3.ReportShowRequest;
import com.zallavan.livedramb.shows.db.ShowData;

public class LongClickReportDialog extends BottomSheetDialogFragment {
    /**
     * Null when the "SHOW_MODEL" argument is missing; read only when a report is confirmed.
     */
    private ShowData show;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity() throws if the fragment is detached, before the guard below runs.
        View rootView = ((LayoutInflater) requireActivity().getSystemService("layout_inflater")).inflate(R.layout.dialog_live_long_click, container, false);
        if (getContext() == null || getActivity() == null) {
            return rootView;
        }

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("SHOW_MODEL") != null) {
            show = ShowData.fromJson(bundle.getString("SHOW_MODEL"));
        }
        // Favourite and startup-channel rows belong to other long-click sheets and are hidden
        // here.
        rootView.findViewById(R.id.favourite_textView).setVisibility(View.GONE);
        rootView.findViewById(R.id.startup_channel_textView).setVisibility(View.GONE);

        TextView reportView = rootView.findViewById(R.id.report_textView);
        reportView.setText(R.string.message_report_not_working_show);
        reportView.setOnClickListener(v -> onReportClick(v));

        ((TextView) rootView.findViewById(R.id.share_textView)).setOnClickListener(v -> onShareClick(v));

        TextView upgradeView = rootView.findViewById(R.id.upgrade_textView);
        // The upgrade row is shown only when the settings offer billing and the user is not subscribed.
        // Otherwise it is hidden.
        if (!SettingsStore.getSettings(getContext()).getAdsModel().isBillingAvailable() || PremiumUtils.isSubscribed(getContext())) {
            upgradeView.setVisibility(View.GONE);
        } else {
            upgradeView.setOnClickListener(v -> onUpgradeClick(v));
        }

        return rootView;
    }

    private void onShareClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Shares the app itself, not the show, and closes the sheet.
        AppUtils.shareApp(getContext());
        dismiss();
    }

    private void onReportClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The alert is built on the fragment's context and shown over the sheet; the sheet is
        // dismissed only from the button handlers.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(R.string.message_report_not_working_show);
        alertDialog.setMessage(R.string.message_report_not_working_show_2);
        // Both buttons dismiss this sheet. Dismissing the alert another way, such as tapping
        // outside it, leaves the sheet open.
        alertDialog.setPositiveButton(R.string.message_ok, (dialog, i) -> onReportConfirm(dialog, i))
                .setNegativeButton(R.string.message_cancel, (dialog, i) -> onReportCancel(dialog, i))
                .show();
    }

    private void onUpgradeClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The premium dialog lives on the activity's fragment manager, so it survives the
        // dismissal that follows.
        PremiumDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    private void onReportConfirm(DialogInterface dialog, int i) {
        // The thank-you toast appears before the report is sent and does not wait for any server
        // reply.
        ToastHelper.show(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);

        // The report carries the show id in the request and the whole show serialised as JSON.
        ReportShowRequest reportShowRequest = new ReportShowRequest(getContext(), show.getId());
        reportShowRequest.reportEpisode(ShowData.toJson(show));

        dismiss();
    }

    private void onReportCancel(DialogInterface dialog, int i) {
        dismiss();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The Material sheet container exists only once the dialog is shown, hence the
                // show listener.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    // With skip-collapsed set, a downward drag hides the sheet instead of stopping
                    // at peek height. The state change opens it fully at once.
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }
}
