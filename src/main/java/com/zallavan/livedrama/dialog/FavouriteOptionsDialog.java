/*
 * Shows the long-press options sheet for a saved show: toggle favourite, share the app, and an
 * upgrade entry. onCreateView must run first: it decodes the show from the SHOW_MODEL JSON
 * argument into the field the favourite handler reads, and sets the favourite row's label from the
 * database state at that moment. The toggle writes to ShowDatabase under the "fav" type and, on
 * removal, asks the ShowsFragment singleton to drop its current item. q makes the sheet open fully
 * expanded.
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
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.fragments2.ShowsFragment;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

public class FavouriteOptionsDialog extends b {


    /**
     * Decoded from the SHOW_MODEL argument in onCreateView; stays null if that argument is
     * missing.
     */
    private ShowData show;

    /**
     * Toggles by name: an existing "fav" entry is deleted, otherwise the show is inserted as "fav"
     * and a FAVOURITE_SERIES event is logged with its id. In both cases the toast is shown before
     * the database write.
     */
    private void onFavouriteClick(View view) {
        // A click can arrive after the fragment has lost its context or activity; the handler then
        // does nothing.
        if (getContext() == null || getActivity() == null) {
            return;
        }

        l();
        if (ShowDatabase.getInstance(getContext()).showDao().exists("fav", show.getName())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_favourite), getActivity(), -1);
            ShowDatabase.getInstance(getContext()).showDao().delete("fav", show.getName());
            // This is used to update the list view properly
            if (ShowsFragment.getInstance() != null)
                ShowsFragment.getInstance().removeCurrentItem();
        } else {
            ToastHelper.show(getContext().getResources().getString(R.string.message_added_to_favourite), getActivity(), -1);
            // Changes the type on this show object before insert, so the new row carries the same
            // "fav" string that exists and delete are called with here.
            show.setType("fav");
            ShowDatabase.getInstance(getContext()).showDao().insert(show);
            EventTracker.logEvent(getContext(), "FAVOURITE_SERIES", show.getId());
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

        TextView tv = (TextView)view.findViewById(R.id.favourite_textView);
        // Already under "fav" gives the filled heart and the remove text; otherwise the outline
        // heart and the add text.
        if (ShowDatabase.getInstance(getContext()).showDao().exists("fav", show.getName())) {
            tv.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));
            Drawable icon = f_2.e(getContext().getResources(), R.drawable.ic_heart_black_24dp, null);
            if (icon != null) {
                // setCompoundDrawables draws a drawable only within bounds already set on it, so
                // the intrinsic size is applied first.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            // From API 17 the relative setter puts the icon at the start edge, which flips in
            // right-to-left layouts; older versions use the left-edge setter with the prepared
            // drawable.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp,0,0,0);
            } else  {
                tv.setCompoundDrawables(icon,null,null,null);
            }
        }
        else{
            tv.setText(getContext().getResources().getString(R.string.message_add_to_favourite));
            Drawable icon = f_2.e(getContext().getResources(), R.drawable.ic_heart_outline_black_24dp, null);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp,0,0,0);
            } else  {
                tv.setCompoundDrawables(icon,null,null,null);
            }
        }
        tv.setOnClickListener(v -> onFavouriteClick(v));

        // The shared layout also holds report and startup-channel rows, which this sheet does not
        // offer.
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
                // The sheet's frame is found by the design_bottom_sheet id; if it is not found the
                // sheet keeps its default state.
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
