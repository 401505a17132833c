/*
 * Runs a two-step password reset in a dialog fragment that cannot be cancelled. In the first step
 * only the email is validated and sent, and a successful reply sets tokenSent and reveals the
 * token and new-password inputs. The second step sends the email, token and new password and, on
 * success, reopens AuthenticationDialog. newInstance must be called first, because it sets the
 * static context and flags, which are passed on unchanged whenever AuthenticationDialog is opened
 * again.
 */
package com.zallavan.livedramb.auth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.network.PasswordResetConfirmRequest;
import com.zallavan.livedramb.network.PasswordResetRequest;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;

public class RestorePasswordDialog extends DialogFragment {

    /**
     * Static fields written by newInstance and shared by all instances; this dialog never reads
     * the two flags itself and only forwards them to AuthenticationDialog.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static boolean dismissable;
    private static boolean restoreMode;
    /**
     * Stays false until the server accepts the reset request; it picks the step in onVerifyClick
     * and in validateInputs.
     */
    private Boolean tokenSent = false;
    private EditText emailInput, passwordInput, tokenInput;
    private TextInputLayout emailLayout, passwordLayout, tokenLayout;
    /**
     * Filled by validateInputs and sent by both requests; encodedEmail keeps its previous value
     * when the email is invalid.
     */
    private String email, encodedEmail, token, newPassword;
    private SweetAlertDialog progressDialog;
    private long lastClickTime = 0;
    private TextView infoText;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction
        super.onCreateDialog(savedInstanceState);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //Pass null as the parent view because its going in the dialog layout
        View rootView = inflater.inflate(R.layout.dialog_restore_password, null);

        Button actionButton = rootView.findViewById(R.id.btn_action),
                cancelButton = rootView.findViewById(R.id.cancel_button);
        emailInput = rootView.findViewById(R.id.input_email);
        tokenInput = rootView.findViewById(R.id.input_token);
        passwordInput = rootView.findViewById(R.id.input_password);

        emailLayout = rootView.findViewById(R.id.inputLayoutEmail);
        tokenLayout = rootView.findViewById(R.id.inputLayoutToken);
        passwordLayout = rootView.findViewById(R.id.inputLayoutPassword);

        infoText = rootView.findViewById(R.id.info_textView);

        actionButton.setOnClickListener(view -> onVerifyClick(view));
        cancelButton.setOnClickListener(view -> onBackToLogin(view));

        // The dialog closes only through the cancel button or a successful password change.
        builder.setCancelable(false);
        setCancelable(false);
        //Set the Layout for the dialog
        builder.setView(rootView);

        //Show the keyboard
        emailInput.requestFocus();
        KeyboardUtils.toggleKeyboard(getActivity());

        // Populate UI and return the dialog
        return builder.create();
    }

    private void onVerifyClick(View view) {
        // One-second debounce; dropped clicks do not update lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        // Here the network check comes first, so an offline click shows the toast without
        // validating the form.
        if (NetworkUtils.isOnline(getActivity())) {
            if (validateInputs()) {
                // The form is hidden rather than dismissed, so both failure paths and the first
                // step's success can show it again.
                if (getDialog() != null)
                    getDialog().hide();
                // progress style
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.getProgressHelper().setRimColor(R.color.black);
                progressDialog.setTitleText(getResources().getString(R.string.message_Verifying));
                progressDialog.setCancelable(false);

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

                // After the first step has succeeded, a click submits the new password; before
                // that it sends the reset request.
                if (tokenSent)
                    submitNewPassword();
                else
                    verifyToken();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the errors, closes this dialog and opens AuthenticationDialog with the forwarded
     * flags; does nothing when no context is stored.
     */
    private void onBackToLogin(View view) {
        if (context != null) {
            emailInput.setError(null);
            tokenInput.setError(null);
            passwordInput.setError(null);
            if (getDialog() != null) {
                getDialog().hide();
                getDialog().dismiss();
                getDialog().cancel();
            }
            KeyboardUtils.forceShowKeyboard(getActivity());
            //Launch login dialog
            AuthenticationDialog.newInstance(context, dismissable, restoreMode).show(getActivity().getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    public static RestorePasswordDialog newInstance(Context activity, boolean isDismissable, boolean isRestoreMode) {
        context = activity;
        dismissable = isDismissable;
        restoreMode = isRestoreMode;
        return new RestorePasswordDialog();
    }

    /**
     * Sends the first-step request with the encoded and raw email; no token is sent.
     */
    private void verifyToken() {
        PasswordResetRequest resetRequest = new PasswordResetRequest(context, PasswordResetRequest.getDefaultTag());
        resetRequest.requestPasswordReset(encodedEmail, email, (result, msg) -> {
            if (result.equals("success")) {
                //success
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                if (getDialog() != null)
                    getDialog().show();
                // Moves to the second step: the email input is hidden but keeps its text, which
                // validateInputs still reads and checks on the next click.
                tokenSent = true;
                infoText.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                tokenLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                //error
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                if (getDialog() != null)
                    getDialog().show();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void submitNewPassword() {
        // Sends the email, token and new password read by the latest validateInputs call.
        PasswordResetConfirmRequest resetConfirmRequest = new PasswordResetConfirmRequest(context, PasswordResetConfirmRequest.getDefaultTag());
        resetConfirmRequest.confirmPasswordReset(encodedEmail, email, token, newPassword, new PasswordResetConfirmRequest.PasswordResetConfirmCallback() {
            @Override
            public void onResult(String result, String msg) {
                // On success the form closes and AuthenticationDialog opens for signing in with
                // the new password; on failure the form returns with the server message.
                if (result.equals("success")) {
                    //success
                    Toast.makeText(context, getResources().getString(R.string.message_update_password_success), Toast.LENGTH_LONG).show();
                    emailInput.setError(null);
                    tokenInput.setError(null);
                    passwordInput.setError(null);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    if (getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }
                    //Launch login dialog
                    AuthenticationDialog.newInstance(context, dismissable, restoreMode).show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
                } else {
                    //error
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    if (getDialog() != null)
                        getDialog().show();
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads all three fields on every call. In the first step only the email is checked; in the
     * second, the token and password are checked too, and every check runs so all errors show at
     * once.
     */
    public boolean validateInputs() {
        boolean valid = true;
        //Get values from EditText fields
        email = emailInput.getText().toString();
        token = tokenInput.getText().toString();
        newPassword = passwordInput.getText().toString();

        // Validate Email
        if (!MiscUtils.isValidEmail(email)) {
            emailInput.setError(getString(R.string.valid_email));
            valid = false;
        } else {
            // Encode email
            encodedEmail = MiscUtils.toStorageKey(email);
            emailInput.setError(null);
        }

        if (tokenSent) {
            // Validate Password
            if (newPassword.isEmpty() || newPassword.length() < 3 || newPassword.length() > 32) {
                passwordInput.setError(getString(R.string.valid_password));
                valid = false;
            } else {
                passwordInput.setError(null);
            }

            // Validate Token
            if (token.isEmpty() || token.length() < 3 || token.length() > 64) {
                tokenInput.setError(getString(R.string.valid_username));
                valid = false;
            } else {
                tokenInput.setError(null);
            }
        }
        return valid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Whenever the fragment stops, asks RequestManager to cancel pending requests of both
        // steps by their tags.
        RequestManager.getInstance(context).cancelPendingRequests(PasswordResetRequest.getDefaultTag());
        RequestManager.getInstance(context).cancelPendingRequests(PasswordResetConfirmRequest.getDefaultTag());
        //stop the dialog
        super.onStop();
    }
}
