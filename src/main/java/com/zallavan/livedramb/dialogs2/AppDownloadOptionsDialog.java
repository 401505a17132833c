/*
 * Shows a bottom sheet offering up to three download links for an app, taken from an AppModel
 * passed as JSON under the "KEY_DATA" argument. onCreateView parses the model. It hides each text
 * row whose link is blank and wires the other rows to click handlers. Each handler closes the
 * sheet and passes its own link to Navigator.openUrl. onCreateDialog makes the sheet open fully
 * expanded.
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
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.models.data.AppModel;

public class AppDownloadOptionsDialog extends BottomSheetDialogFragment {
  /**
   * Set only in onCreateView from the arguments; the three click handlers read it later, so they
   * rely on that parse having run.
   */
  private AppModel appModel;

  private void onPlayStoreClicked(View view) {
    // A tap that arrives once the fragment has no context or activity does nothing; otherwise the
    // sheet is dismissed first and the link opened after.
    if (getContext() == null || getActivity() == null) return;
    this.dismiss();

    Navigator.openUrl(getContext(), appModel.getUrl());
  }

  private void onAptoideClicked(View view) {
    if (getContext() == null || getActivity() == null) return;
    this.dismiss();

    Navigator.openUrl(getContext(), appModel.getAptoide());
  }

  private void onApkPureClicked(View view) {
    if (getContext() == null || getActivity() == null) return;
    this.dismiss();

    Navigator.openUrl(getContext(), appModel.getApkpure());
  }

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View view = mInflater.inflate(R.layout.dialog_app_download_options, container, false);

    Bundle arguments = this.getArguments();
    // If the arguments or "KEY_DATA" are absent, appModel keeps whatever it already held.
    if (arguments != null) {
      if (arguments.getString("KEY_DATA") != null) {
        appModel = AppModel.fromJson(arguments.getString("KEY_DATA"));
      }
    }

    // All three rows follow the same rule: GONE, taking no space, when MiscUtils.isBlank reports
    // the link blank, otherwise clickable. For example, a model with only getUrl filled shows a
    // single row.
    if (MiscUtils.isBlank(appModel.getUrl())) {
      view.findViewById(R.id.play_textView).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.play_textView).setOnClickListener(this::onPlayStoreClicked);
    }

    if (MiscUtils.isBlank(appModel.getAptoide())) {
      view.findViewById(R.id.aptoide_textView).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.aptoide_textView).setOnClickListener(this::onAptoideClicked);
    }

    if (MiscUtils.isBlank(appModel.getApkpure())) {
      view.findViewById(R.id.apkpure_textView).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.apkpure_textView).setOnClickListener(this::onApkPureClicked);
    }

    return view;
  }

  @Override public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // The library's design_bottom_sheet container is looked up once the dialog is shown. Expanding
    // it and skipping the collapsed state makes the sheet open at full height and go straight to
    // hidden when dragged down.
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
}
