/*
 * Shows a fixed layout in a bottom sheet whose ok_button calls l() through onOkClicked.
 * onCreateDialog adjusts the sheet's BottomSheetBehavior once the dialog is shown. setupDialog
 * sets a separately inflated copy of the same layout as the dialog content, with a transparent
 * parent.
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
import com.zallavan.livedramb.R;

public class VersionFeatureDialog extends BottomSheetDialogFragment {

    public VersionFeatureDialog() {
    }

    private void onOkClicked(View view) {
        // A click that arrives after the fragment has lost its context or activity is ignored.
        if ((getContext() != null) && (getActivity() != null)) {
            l();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater baseInflater = (LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View view = baseInflater.inflate(R.layout.dialog_version_feature, container, false);

        // The button is wired only when both a context and an activity exist; otherwise the view
        // is returned without a click handler.
        if ((getContext() != null) && (getActivity() != null)) {
            view.findViewById(R.id.ok_button).setOnClickListener(view1 -> {
                onOkClicked(view1);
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
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // At show time the sheet frame is looked up by design_bottom_sheet; if found, its behavior
        // gets B0 with true and C0 with STATE_EXPANDED.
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

    @Override
    public void setupDialog(@androidx.annotation.NonNull Dialog dialog, int i) {
        // Builds a second copy of the layout, separate from the view onCreateView returns, and
        // sets it as the dialog's content.
        final View contentView = View.inflate(getContext(), R.layout.dialog_version_feature, null);

        dialog.setContentView(contentView);
        // The container around that content gets a transparent background.
        View parent = (View)contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

    }
}
