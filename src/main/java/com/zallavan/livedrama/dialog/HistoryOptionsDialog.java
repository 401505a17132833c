/*
 * Shows the long-press options sheet for a show in the watch history, reusing the shared options
 * layout with the favourite row relabelled as remove-from-history. onCreateView decodes the show
 * from the SHOW_MODEL JSON argument into the field the remove handler reads, so it must run before
 * any click. Removing deletes the show's "his" entry by name and asks the HistoryFragment
 * singleton, when one exists, to drop the item from its list. Share and upgrade work as in the
 * other option sheets, and q opens the sheet expanded.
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

import androidx.core.content.d.f_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.b;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.billing.dialog.UpgradeDialogLauncher;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.fragments2.HistoryFragment;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

public class HistoryOptionsDialog extends b {

    /**
     * Decoded from the SHOW_MODEL argument in onCreateView; stays null if that argument is
     * missing.
     */
    private ShowData show;

    /**
     * Deletes only when a "his" entry exists under the show's name; with no entry, no toast is
     * shown and the list is left as it is.
     */
    private void onRemoveFromHistoryClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        l();
        if (ShowDatabase.getInstance(getContext()).showDao().exists("his", show.getName())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_history), getActivity(), -1);
            ShowDatabase.getInstance(getContext()).showDao().delete("his", show.getName());
            // The database delete has already happened whether or not the fragment singleton
            // exists.
            if (HistoryFragment.getInstance() != null) {
                HistoryFragment.getInstance().removeItemFromListView();
            }
        }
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

        // Remove from history
        TextView tv = (TextView)view.findViewById(R.id.favourite_textView);
        // The favourite row becomes the remove entry, with a fixed label and delete icon that do
        // not depend on database state.
        tv.setText(getContext().getResources().getString(R.string.message_remove_from_history));
        Drawable icon = f_2.e(getContext().getResources(), R.drawable.ic_delete_black_24dp, null);
        if (icon != null) {
            // setCompoundDrawables needs bounds already set on the drawable, so the intrinsic size
            // is applied first.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        // From API 17 the icon goes at the start edge, which flips in right-to-left layouts; older
        // versions use the left-edge setter.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete_black_24dp,0,0,0);
        } else  {
            tv.setCompoundDrawables(icon,null,null,null);
        }
        tv.setOnClickListener(v -> onRemoveFromHistoryClick(v));

        // Hide the report and startup options
        view.findViewById(R.id.report_textView).setVisibility(View.GONE);
        view.findViewById(R.id.startup_channel_textView).setVisibility(View.GONE);

        // Share
        tv = (TextView)view.findViewById(R.id.share_textView);
        tv.setOnClickListener(v -> onShareClick(v));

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
