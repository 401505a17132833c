/*
 * Shows a bottom sheet with one text field and a confirm button that stores the entered text as
 * the agent of the saved XtreamModel. onCreateView sets the hint from a string resource, focuses
 * the field and calls KeyboardUtils.toggleKeyboard. The button loads the stored model from
 * SettingsStore, replaces its agent, saves it back and dismisses. onDismiss hides the keyboard
 * again, and onCreateDialog opens the sheet fully expanded.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.SettingsStore;

public class MoreDialog extends BottomSheetDialogFragment {
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View view = mInflater.inflate(R.layout.dialog_coupon, container, false);
    // Without a context or activity the bare layout is returned, with no hint, listener or focus
    // set.
    if (getContext() == null || getActivity() == null) return view;

    EditText editText_coupon = view.findViewById(R.id.edittext_coupon);
    editText_coupon.setHint(getContext().getResources().getText(R.string.message_xtream_agent_2));
    ImageButton button_ok = view.findViewById(R.id.button_activate_coupon);
    button_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getContext() == null || getActivity() == null) return;

        // Empty input leaves the sheet open and saves nothing; text of only spaces is not empty,
        // so " " would be stored as the agent.
        if (editText_coupon.getText().toString().isEmpty()) {
          return;
        }

        // Read, change, write: the model is loaded fresh at tap time, so only the agent changes
        // and every other field keeps its saved value.
        XtreamModel xtreamModel = SettingsStore.getXtreamModel(getContext());
        xtreamModel.setAgent(editText_coupon.getText().toString());
        SettingsStore.saveXtreamModel(getContext(), xtreamModel);
        dismiss();
      }
    });
    // The field takes focus before the keyboard call, so it is the focused view when
    // KeyboardUtils.toggleKeyboard runs.
    editText_coupon.requestFocus();
    KeyboardUtils.toggleKeyboard(getActivity());
    return view;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    // Hides the keyboard for the screen underneath, whether the sheet was closed by OK or otherwise.
    if (getActivity() != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // Runs on show, when the design_bottom_sheet container can be found; skipping the collapsed
    // state makes a downward drag hide the sheet instead of collapsing it.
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
