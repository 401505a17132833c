/*
 * Bottom sheet opened by long-pressing a watched show. It reuses the long-click layout, turning
 * the favourite row into a "remove from history" action with a delete icon. onCreateView decodes
 * the show from the "SHOW_MODEL" JSON argument and wires the remove, share and upgrade rows.
 * onRemoveFromHistoryClick deletes the show's "his" entry and refreshes the live history screen.
 * onCreateDialog opens the sheet fully expanded. The show field is set only in onCreateView, so
 * the remove handler needs that argument to be present.
 */
package com.zallavan.livedramb.dialogs3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;
import com.zallavan.livedramb.fragments2.HistoryFragment;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;

public class LongClickHistoryDialog extends BottomSheetDialogFragment {
    /**
     * Null when the "SHOW_MODEL" argument is missing; only the remove handler reads it.
     */
    private ShowData show;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null guard that follows can only see a detached fragment after requireActivity() has
        // already succeeded.
        View rootView = ((LayoutInflater) requireActivity().getSystemService("layout_inflater")).inflate(R.layout.dialog_live_long_click, container, false);
        if (getContext() == null || getActivity() == null) {
            return rootView;
        }

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("SHOW_MODEL") != null) {
            show = ShowData.fromJson(bundle.getString("SHOW_MODEL"));
        }

        // The favourite_textView row is reused for removal; only its text, icon and listener
        // change.
        TextView remove = rootView.findViewById(R.id.favourite_textView);

        remove.setText(getContext().getResources().getString(R.string.message_remove_from_history));

        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_delete_black_24dp, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // From API 17 the icon sits at the start edge and flips for right-to-left layouts. Older
        // devices use the drawable with its bounds set above, which setCompoundDrawables requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            remove.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete_black_24dp, 0, 0, 0);
        } else {
            remove.setCompoundDrawables(drawable, null, null, null);
        }
        remove.setOnClickListener(v -> onRemoveFromHistoryClick(v));

        // Report and startup-channel actions do not apply to history entries.
        rootView.findViewById(R.id.report_textView).setVisibility(View.GONE);
        rootView.findViewById(R.id.startup_channel_textView).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.share_textView)).setOnClickListener(v -> onShareClick(v));

        // The upgrade row gets a click listener only when it stays visible.
        TextView upgradeView = rootView.findViewById(R.id.upgrade_textView);
        // The upgrade row is shown only when the settings offer billing and the user is not subscribed.
        if (!SettingsStore.getSettings(getContext()).getAdsModel().isBillingAvailable() || PremiumUtils.isSubscribed(getContext())) {
            upgradeView.setVisibility(View.GONE);
        } else {
            upgradeView.setOnClickListener(v -> onUpgradeClick(v));
        }

        return rootView;
    }

    private void onRemoveFromHistoryClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The sheet closes whatever happens next. If no "his" row with this name remains, for
        // example because it was already removed, nothing else happens and no toast is shown.
        dismiss();
        if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("his", show.getName())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_history),
                    getActivity(), -1);
            // History entries are matched by type "his" and the show's name, not by id.
            ShowDatabase.getInstance(getContext()).getShowDao().deleteByTypeAndName("his", show.getName());

            // HistoryFragment's static instance may be null when that screen is gone; then only
            // the database row is deleted.
            if (HistoryFragment.getInstance() != null) {
                HistoryFragment.getInstance().removeSelectedItem();
            }
        }
    }

    private void onShareClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Shares the app rather than the show, then closes the sheet.
        AppUtils.shareApp(getContext());
        dismiss();
    }

    private void onUpgradeClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The premium dialog is attached to the activity's fragment manager, so dismissing this
        // sheet right after does not close it.
        PremiumDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface)  {
                // The Material container id can only be looked up once the dialog has been shown,
                // hence the show listener.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    // Skip-collapsed makes a downward drag hide the sheet rather than stop at peek
                    // height. The expanded state opens it fully at once.
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }
}
