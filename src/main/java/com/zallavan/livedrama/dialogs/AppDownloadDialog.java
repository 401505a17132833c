/*
 * Shows a bottom sheet with up to three download links for one app, taken from an AppModel that
 * onCreateView parses from the "KEY_DATA" JSON argument. Each link's row is hidden when its URL is
 * empty. Otherwise the row is wired to a handler that calls l() and then opens that URL through
 * Navigator. onCreateDialog adds a show listener that adjusts the sheet's BottomSheetBehavior once
 * the dialog is displayed.
 */
package com.zallavan.livedrama.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.models.data.AppModel;
import com.zallavan.livedrama.util.AppUtils;
import com.zallavan.livedramb.R;

public class AppDownloadDialog extends BottomSheetDialogFragment {
    /**
     * Set only in onCreateView from the "KEY_DATA" argument; the three click handlers read their
     * URLs from it afterwards.
     */
    private AppModel model;

    public AppDownloadDialog() {
    }

    private void onPlayClicked(View view) {
        // getContext() and getActivity() both return null once the fragment is detached, so a
        // click arriving after that does nothing; the other two handlers use the same guard.
        if ((getContext() != null) && (getActivity() != null)) {
            l();
            Navigator.openLink(getContext(), model.getUrl());
        }
    }

    private void onAptoideClicked(View view) {
        if ((getContext() != null) && (getActivity() != null)) {
            l();
            Navigator.openLink(getContext(), model.getAptoide());
        }
    }

    private void onApkPureClicked(View view) {
        if ((getContext() != null) && (getActivity() != null)) {
            l();
            Navigator.openLink(getContext(), model.getApkpure());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the activity's LAYOUT_INFLATER_SERVICE rather than the
        // inflater passed in; container supplies only layout parameters, since attachToRoot is
        // false.
        final LayoutInflater baseInflater = (LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View view = baseInflater.inflate(R.layout.dialog_app_download_options, container, false);

        final Bundle args = getArguments();
        // A null Bundle or a missing "KEY_DATA" entry skips the parse.
        if ((args != null) && (args.getString("KEY_DATA") != null)) {
            model = AppModel.fromJson(args.getString("KEY_DATA"));
        }

        // All three rows follow one rule: if AppUtils.isEmpty reports an empty URL, the row is set
        // to GONE so it takes no space; otherwise it gets its click handler. For example, a model
        // with only an Aptoide link shows just aptoide_textView.
        if (AppUtils.isEmpty(model.getUrl())) {
            view.findViewById(R.id.play_textView).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.play_textView).setOnClickListener(view1 -> {
                onPlayClicked(view1);
            });
        }

        if (AppUtils.isEmpty(model.getAptoide())) {
            view.findViewById(R.id.aptoide_textView).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.aptoide_textView).setOnClickListener(view1 -> {
                onAptoideClicked(view1);
            });
        }

        if (AppUtils.isEmpty(model.getApkpure())) {
            view.findViewById(R.id.apkpure_textView).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.apkpure_textView).setOnClickListener(view1 -> {
                onApkPureClicked(view1);
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The sheet frame is looked up inside the show listener, when the dialog's content is in
        // place. A null result skips the BottomSheetBehavior calls: B0 with true, then C0 with
        // STATE_EXPANDED.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.B0(true);
                behavior.C0(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }
}
