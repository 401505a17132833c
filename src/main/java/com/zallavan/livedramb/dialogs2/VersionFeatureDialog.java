/*
 * Shows the dialog_version_feature layout as a bottom sheet whose OK button closes it.
 * onCreateView wires the button when the fragment has a context and an activity. onCreateDialog
 * opens the sheet fully expanded, and setupDialog sets a transparent container behind the layout.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;

public class VersionFeatureDialog extends BottomSheetDialogFragment {

  private void onOkClicked(View view) {
    // A tap that arrives with no context or activity attached is ignored.
    if (getContext() == null || getActivity() == null) return;
    this.dismiss();
  }

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View view = mInflater.inflate(R.layout.dialog_version_feature, container, false);

    // Without a context or activity the layout is returned with the OK button left unwired.
    if (getContext() == null || getActivity() == null) return view;

    view.findViewById(R.id.ok_button).setOnClickListener(this::onOkClicked);

    return view;
  }

  @Override public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // Once shown, the sheet is expanded to full height, and skipping the collapsed state makes a
    // drag down hide it.
    bottomSheetDialog.setOnShowListener(dialog -> {
      FrameLayout bottomSheet =
          bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
      if (bottomSheet != null) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });

    return bottomSheetDialog;
  }

  /**
   * Inflates the same layout as content and makes its parent transparent, so only the layout's own
   * background is drawn.
   */
  @Override public void setupDialog(@NonNull Dialog dialog, int style) {
    // For custom bottomsheet layouts
    View view = View.inflate(getContext(), R.layout.dialog_version_feature, null);
    dialog.setContentView(view);
    ((View) view.getParent()).setBackgroundColor(
        getResources().getColor(android.R.color.transparent));
  }
}
