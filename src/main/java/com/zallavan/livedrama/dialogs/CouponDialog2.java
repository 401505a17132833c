/*
 * Collects an agent code in a bottom sheet and stores it in the saved XtreamModel. onCreateView
 * sets the text field's hint, focuses the field and forces the keyboard open. The activate button
 * reads the field, writes the text into the model through setAgent, saves the model through
 * SettingsHelper and calls l(). onDismiss hides the keyboard again, and onCreateDialog adjusts the
 * sheet's BottomSheetBehavior when the dialog is shown.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.M3uPlayer.model.XtreamModel;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedramb.R;

public class CouponDialog2 extends BottomSheetDialogFragment {

    public CouponDialog2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater baseInflater = (LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View view = baseInflater.inflate(R.layout.dialog_coupon, container, false);

        // Without a host context and activity, the view is returned with no hint, no click handler
        // and no keyboard.
        if ((getContext() != null) && (getActivity() != null)) {
            final EditText couponEditText = view.findViewById(R.id.edittext_coupon);
            couponEditText.setHint(getContext().getResources().getText(R.string.message_xtream_agent_2));

            final ImageButton couponButton = view.findViewById(R.id.button_activate_coupon);

            couponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((getContext() != null) && (getActivity() != null)) {
                        // Only a zero-length entry is rejected; a run of spaces is not empty, so "
                        // " is saved as the agent unchanged.
                        if (couponEditText.getText().toString().isEmpty()) {
                            return;
                        }

                        // The model is read again on each click; only its agent is changed before
                        // the object returned by getXtreamModel is handed back to saveXtreamModel.
                        final XtreamModel model = SettingsHelper.getXtreamModel(getContext());
                        model.setAgent(couponEditText.getText().toString());

                        SettingsHelper.saveXtreamModel(getContext(), model);
                        l();
                    }
                }
            });

            // Focus moves to the field before the keyboard is forced open, so typed text goes into
            // the coupon field.
            couponEditText.requestFocus();
            KeyboardUtils.forceShowKeyboard(getActivity());
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides the keyboard for the screen underneath.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet frame is looked up when the dialog is shown; if the id is not found, the B0
        // and C0 calls are skipped.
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
