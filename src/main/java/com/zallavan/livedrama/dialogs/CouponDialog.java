/*
 * Bottom sheet where the user types a coupon code and activates it. A click on the activate button
 * checks that the fragment is attached, that the code is not empty and that the device is online.
 * It then shows a non-cancelable progress dialog and passes the code to CouponValidator. The async
 * callback closes the progress dialog; on a "success" result it also starts a SettingsRequest
 * fetch and calls l(). Requests use CouponValidator.getDefaultTag(), so onDismiss can cancel
 * pending ones through RequestQueueManager. onDismiss also hides the keyboard that onCreateView
 * forces open.
 */
package com.zallavan.livedrama.dialogs;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.chat.sync.CouponValidator;
import com.zallavan.livedrama.chat.sync.SettingsRequest;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedramb.R;

import cn.pedant.SweetAlert.SweetAlertDialog;
import m.a.a;

public class CouponDialog extends BottomSheetDialogFragment {

    /**
     * Non-null only while a validation is running: it is built in the click handler and cleared in
     * the callback. A second click while it exists starts another validation without a second
     * progress dialog.
     */
    private SweetAlertDialog activationDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_coupon, container, false);
        EditText couponET = view.findViewById(R.id.edittext_coupon);

        ImageButton applyCouponButton = view.findViewById(R.id.button_activate_coupon);
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getContext() == null || getActivity() == null) {
                    return;
                }

                // The raw text is tested, so a code made only of spaces passes this check and is
                // sent as typed.
                if (couponET.getText().toString().isEmpty()) {
                    return;
                }

                if (!NetworkUtils.isOnline(getContext())) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
                    return;
                }

                if (activationDialog == null) {
                    // Any Throwable from building or showing the progress dialog is logged and
                    // swallowed, so validation goes ahead even without a progress dialog.
                    try {
                        activationDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                        activationDialog.getProgressHelper().a(R.color.colorPrimary);
                        activationDialog.getProgressHelper().c(R.color.black);
                        activationDialog.t(getContext().getResources().getString(R.string.message_Verifying));
                        activationDialog.setCancelable(false);
                        activationDialog.show();
                    } catch (Throwable throwable) {
                        a.a("kira_test: ActivateFragment: error = %s", throwable.getMessage());
                    }
                }

                new CouponValidator(getContext(), CouponValidator.getDefaultTag()).validate(couponET.getText().toString(), (result, message, coupon) -> {
                    // The callback can arrive after the sheet has been dismissed, so it does
                    // nothing once the fragment is no longer attached.
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }
                    // Only the exact string "success" counts. Any other result, including the same
                    // word in a different case, takes the branch that shows the message without
                    // calling l().
                    if (result.equals("success")) {

                        // If the coupon was valid then we need to fetch the settings
                        new SettingsRequest(getContext(), SettingsRequest.getClassName()).fetchSettings();

                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                        // Cleared only while it is still showing; resetting the field to null lets
                        // the next click build a fresh progress dialog.
                        if (activationDialog != null && activationDialog.isShowing()) {
                            activationDialog.hide();
                            activationDialog.dismiss();
                            activationDialog = null;
                        }
                        l();
                    } else {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        if (activationDialog != null && activationDialog.isShowing()) {
                            activationDialog.hide();
                            activationDialog.dismiss();
                            activationDialog = null;
                        }
                    }
                });

            }
        });

        couponET.requestFocus();
        KeyboardUtils.forceShowKeyboard(getActivity());

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any request still queued under the validator's tag is cancelled, so a late result is not
        // delivered after dismissal.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(CouponValidator.getDefaultTag());
        // Hides the keyboard for the screen underneath.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // Same sheet setup as the other dialogs: B0(true) and C0(3) are applied to the
                // container's behavior when the sheet is shown.
                FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.B0(true);
                    behavior.C0(3);

                }
            }
        });
        return dialog;
    }

}
