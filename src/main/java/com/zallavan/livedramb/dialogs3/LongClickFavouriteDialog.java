/*
 * Bottom sheet opened by long-pressing a show, letting the user add the show to or remove it from
 * favourites, share the app, or open the premium offer. onCreateView decodes the show from the
 * "SHOW_MODEL" JSON argument. It picks the row label and heart icon by whether a "fav" row with
 * the show's name exists, then wires the clicks. onFavouriteClick repeats that lookup when clicked
 * and acts on the database state, not on the label. onCreateDialog opens the sheet fully expanded.
 * The show field is set only in onCreateView, so the favourite check and handler need that
 * argument to be present.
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
import com.zallavan.livedramb.fragments2.ShowsFragment;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;

public class LongClickFavouriteDialog extends BottomSheetDialogFragment {
    /**
     * Show decoded from the arguments; it stays null when "SHOW_MODEL" is absent, and the
     * favourite lookup and click handler read it.
     */
    private ShowData show;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the other long-click sheets, so rows this sheet does not use
        // are hidden below. requireActivity() throws if the fragment is not attached, before the
        // null guard is reached.
        View rootView = ((LayoutInflater) requireActivity().getSystemService("layout_inflater")).inflate(R.layout.dialog_live_long_click, container, false);
        if (getContext() == null || getActivity() == null) {
            return rootView;
        }

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("SHOW_MODEL") != null) {
            show = ShowData.fromJson(bundle.getString("SHOW_MODEL"));
        }

        TextView favourite = rootView.findViewById(R.id.favourite_textView);
        // Favourites are matched by type "fav" plus the show's name, not by id, so two shows with
        // the same name share one favourite state.
        if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("fav", show.getName())) {
            favourite.setText(getContext().getResources().getString(R.string.message_remove_from_favourite));

            Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_heart_black_24dp, null);
            if (drawable != null) {
                // setCompoundDrawables draws using the drawable's own bounds, so without this the
                // icon on the fallback path would have zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            // From API 17 the icon goes at the start edge, which flips in right-to-left layouts,
            // and its bounds are resolved from the resource id. Older devices get the bounded
            // drawable on the left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favourite.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_black_24dp, 0, 0, 0);
            } else {
                favourite.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            favourite.setText(getContext().getResources().getString(R.string.message_add_to_favourite));

            Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_heart_outline_black_24dp, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                favourite.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_heart_outline_black_24dp, 0, 0, 0);
            } else {
                favourite.setCompoundDrawables(drawable, null, null, null);
            }
        }
        favourite.setOnClickListener(v -> onFavouriteClick(v));

        // This sheet has no report or startup-channel action.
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

    private void onFavouriteClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The sheet closes first. The toggle below then decides between remove and add from a
        // fresh database query.
        dismiss();
        if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("fav", show.getName())) {
            ToastHelper.show(getContext().getResources().getString(R.string.message_removed_from_favourite),
                    getActivity(), -1);
            // The toast is shown before the row is deleted, so the message appears even though the
            // deletion happens afterwards.
            ShowDatabase.getInstance(getContext()).getShowDao().deleteByTypeAndName("fav", show.getName());

            // The shows screen is reached through a static instance, which may be null when that
            // screen is not alive. In that case only the database changes.
            if (ShowsFragment.getInstance() != null) {
                ShowsFragment.getInstance().removeSelectedItem();
            }
        } else {
            ToastHelper.show(getContext().getResources().getString(R.string.message_added_to_favourite),
                    getActivity(), -1);
            // The in-memory show is retagged as "fav" before insert, so the stored row is the one
            // the existsByTypeAndName("fav", ...) check finds next time.
            show.setType("fav");

            ShowDatabase.getInstance(getContext()).getShowDao().insert(show);
            // Only additions are tracked, keyed by the show id; removals send no event.
            EventTracker.track(getContext(), "FAVOURITE_SERIES", show.getId());
        }
    }

    private void onShareClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Shares the app itself rather than this show, then closes the sheet.
        AppUtils.shareApp(getContext());
        dismiss();
    }

    private void onUpgradeClick(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // The premium dialog is launched on the activity's fragment manager, so it outlives this
        // sheet, which is dismissed right after.
        PremiumDialogLauncher.show(getActivity(), getActivity().getSupportFragmentManager());
        dismiss();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface)  {
                // The Material sheet container can only be looked up once the dialog is showing,
                // which is why this runs in the show listener.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    // With skip-collapsed set, a downward drag hides the sheet instead of stopping
                    // at peek height. STATE_EXPANDED opens it at full height straight away.
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }
}
