/*
 * Bottom sheet where the user types a coupon code and activates it. Tapping activate checks that
 * the code is non-empty and the device is online, then shows a blocking progress dialog and passes
 * the code to CouponValidator. The callback shows the returned message and removes the progress
 * dialog. On success it also starts a settings fetch and closes the sheet. The progress dialog
 * sits in a field shared by the click handler and the callback. Validator requests are tagged with
 * its class name, so onDismiss can cancel any still pending. The keyboard is toggled when the view
 * is created and hidden on dismiss.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.network2.CouponValidator;
import com.zallavan.livedramb.network2.SettingsRequest;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;

import timber.log.Timber;

public class CouponDialog extends BottomSheetDialogFragment {
    /**
     * Non-null only while a verification is running. It is reset to null once a result tears it
     * down, so the next attempt builds a fresh one.
     */
    private SweetAlertDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialog_coupon, container, false);
        final EditText couponField = layout.findViewById(R.id.edittext_coupon);
        ImageButton activateButton = layout.findViewById(R.id.button_activate_coupon);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null && getActivity() != null) {
                    // An empty field does nothing and shows no message. Text made only of spaces
                    // is not empty here and is sent as is.
                    if (couponField.getText().toString().isEmpty()) {
                        return;
                    }

                    if (!NetworkUtils.isOnline(getContext())) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The progress dialog is built only when none exists. It is not cancelable, so
                    // while it shows it blocks further taps until a result arrives.
                    if (progressDialog == null) {
                        try {
                            progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                            progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                            progressDialog.getProgressHelper().setRimColor(R.color.black);
                            progressDialog.setTitleText(getContext().getResources().getString(R.string.message_Verifying));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Throwable e) {
                            Timber.d("jane_test: ActivateFragment: error = %s", e.getMessage());
                        }
                    }

                    // The class name passed here is the same tag that onDismiss uses to cancel
                    // this validator's pending requests.
                    CouponValidator couponValidator = new CouponValidator(getContext(), CouponValidator.getClassName());
                    couponValidator.validate(couponField.getText().toString(), new CouponValidator.ResultCallback() {
                        @Override
                        public void onResult(String result, String message, String subscriptionDate) {
                            // If the callback arrives after the sheet has detached, these checks
                            // skip all handling, including clearing progressDialog.
                            if (getContext() != null && getActivity() != null) {
                                // Only the exact string "success" counts as activation. Any other
                                // result shows its message and leaves the sheet open for another
                                // try.
                                if (result.equals("success")) {
                                    // Reload the settings after a successful activation
                                    SettingsRequest settingsRequest = new SettingsRequest(getContext(), SettingsRequest.getClassName());
                                    settingsRequest.fetchSettings();
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    // The dialog is torn down only if it is still showing; hide,
                                    // dismiss and clearing the field happen together so a later
                                    // tap starts clean.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.hide();
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    dismiss();
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.hide();
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }

                            }
                        }
                    });
                }
            }
        });

        // Focus goes to the code field before the keyboard is toggled, so typed input lands in it.
        couponField.requestFocus();
        KeyboardUtils.toggleKeyboard(getActivity());
        return layout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Asks RequestManager to drop pending requests under the validator's tag, so an activation
        // still in flight is not left running for a closed sheet.
        RequestManager.getInstance(getContext()).cancelPendingRequests(CouponValidator.getClassName());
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
        // Same expand-on-show setup as the other sheets: fully expanded, no collapsed step.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                behaviour.setSkipCollapsed(true);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }
}
