/*
 * Presents a sign-in / sign-up form as a dialog fragment and validates it. It then sends a login
 * or registration request and, on success, stores the returned user, resets stored settings,
 * connects the chat service and moves on to the next screen. newInstance must be called first,
 * because it writes the static context and the dismissable and restore flags that onCreateDialog,
 * the requests and continueAfterAuth all read. A click on the action button runs validateForm,
 * which copies the field text into the email, password, name and gender fields that signIn or
 * signUp then send. The FCM token is fetched asynchronously when the dialog is built, and each
 * request sends whatever value has arrived by then.
 */
package com.zallavan.livedramb.auth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.network.LoginRequest;
import com.zallavan.livedramb.network.RegisterRequest;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.network2.SettingsRequest;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;

import timber.log.Timber;

public class AuthenticationDialog extends DialogFragment {

    /**
     * Static, so one value is shared by every instance; newInstance overwrites it and the two
     * flags below before each dialog is constructed.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * When false, the header is hidden and the dialog cannot be cancelled; when true and
     * restoreMode is false, a successful login restarts the current activity instead of opening
     * HomeActivity.
     */
    private static boolean dismissable;
    /**
     * When true, action_linearLayout is hidden, the header shows the restore message, and success
     * always leads to HomeActivity.
     */
    private static boolean restoreMode;
    private Button signInButton, signUpButton, actionButton;
    /**
     * Chooses which request onActionClick sends and whether validateForm also checks name and
     * gender; set by the two mode buttons.
     */
    private Boolean isSignIn = true;
    private EditText emailInput, passwordInput, nameInput;
    private TextInputLayout nameLayout, genderLayout;
    private LinearLayout genderContainer;
    private RadioGroup genderGroup;
    /**
     * Filled by validateForm and read by the request methods; encodedEmail and gender keep their
     * previous values when the email is invalid or the form is in sign-in mode.
     */
    private String email, encodedEmail, password, name, gender, fcmToken;
    private SweetAlertDialog progressDialog;
    /**
     * Elapsed-realtime milliseconds of the last accepted action click, used to drop clicks that
     * come less than one second apart.
     */
    private long lastClickTime = 0;
    private TextView resetPasswordText;
    private MyInfoModel myInfo;

    /**
     * The token arrives later on the listener, so fcmToken may still be null when a request is
     * sent.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onFcmTokenResult(task));
    }

    private void onFcmTokenResult(com.google.android.gms.tasks.Task<String> task) {
        // On failure fcmToken keeps its previous value and only a warning is logged.
        if (!task.isSuccessful()) {
            Timber.w(task.getException(), "xmpp: getInstanceId failed");
            return;
        }
        // Get new token
        fcmToken = task.getResult();
        Timber.d("xmpp: getInstanceId: token received");
    }

    /**
     * Called when the sign in button is clicked.
     * <p>
     * Setting the UI to login layout.
     *
     * @param v View
     */
    private void showSignInMode(View v) {
        // Clears all four error messages so errors from the other mode do not stay visible, then
        // sets isSignIn, which validateForm and onActionClick read.
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        genderLayout.setError(null);
        isSignIn = true;
        //Change background for selected mode
        signInButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_accent_no_shape, null));
        signInButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
        signInButton.setTextSize(16);
        //Change background for UNselected mode
        signUpButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_white_no_shape, null));
        signUpButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
        signUpButton.setTextSize(12);

        actionButton.setText(getResources().getString(R.string.button_login));

        // Name and gender are only sent when registering, so their inputs are hidden; the
        // reset-password link is offered only in sign-in mode.
        nameLayout.setVisibility(View.GONE);
        genderContainer.setVisibility(View.GONE);
        resetPasswordText.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the sign up button is clicked.
     * <p>
     * Setting the UI to register layout.
     *
     * @param v View
     */
    private void showSignUpMode(View v) {
        // Mirrors showSignInMode with opposite styles and visibility; isSignIn becomes false, so
        // validateForm also checks name and gender.
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        genderLayout.setError(null);
        isSignIn = false;
        //Change background for selected mode
        signUpButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_accent_no_shape, null));
        signUpButton.setTextColor(getResources().getColor(R.color.Primary_text_white));
        signUpButton.setTextSize(16);
        //Change background for UNselected mode
        signInButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_main_white_no_shape, null));
        signInButton.setTextColor(getResources().getColor(R.color.Secondary_text_dark));
        signInButton.setTextSize(12);

        actionButton.setText(getResources().getString(R.string.button_register));

        nameLayout.setVisibility(View.VISIBLE);
        genderContainer.setVisibility(View.VISIBLE);
        resetPasswordText.setVisibility(View.GONE);
    }

    /**
     * Called when the sign in/up button is clicked.
     *
     * @param v View
     */
    private void onActionClick(View v) {
        // Debounce: a click less than 1000 ms after the last accepted one is dropped and does not
        // move lastClickTime; e.g. accepted at 5000, ignored at 5600, accepted at 6100.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        // Validation runs before the network check, so field errors show even offline, and the
        // no-internet toast appears only for a valid form.
        if (validateForm()) {
            if (NetworkUtils.isOnline(getActivity())) {
                // The form is hidden, not dismissed, so the failure paths of signIn and signUp can
                // show it again with the entered text intact.
                if (getDialog() != null)
                    getDialog().hide();
                // progress style
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.getProgressHelper().setRimColor(R.color.black);
                progressDialog.setTitleText(getResources().getString(R.string.message_Verifying));
                progressDialog.setCancelable(false);

                // A failure while showing the progress dialog is only logged, and the request
                // below is still sent.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    try {
                        progressDialog.show();
                    } catch (Throwable t) {
                        Timber.d("dev_test: AuthenticationDialog: error = %s", t.getMessage());
                    }
                }
                if (isSignIn)
                    signIn();
                else
                    signUp();
            } else {
                Toast.makeText(context, getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs from the delayed handler in onAuthSuccess: it closes the success alert, then leaves
     * through continueAfterAuth.
     */
    private void dismissAndContinue(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        continueAfterAuth();
    }

    /**
     * Sends the encoded email and password with the device id, FCM token, version name and store;
     * the callback receives a result string, a message, the user JSON and an FG code.
     */
    private void signIn() {
        LoginRequest loginRequest = new LoginRequest(context, LoginRequest.getDefaultTag());
        loginRequest.sendLogin(encodedEmail, password, PrefManager.getDeviceId(context), fcmToken,
                DeviceUtils.getVersionName(), DeviceUtils.getStore(context), (result, msg, userInfo, fgCode) -> {
                    // On success the user is parsed and saved before onAuthSuccess, which logs
                    // myInfo's id, and the chat login then uses that user's id and password.
                    if (result.equals("success")) {
                        myInfo = MyInfoModel.fromJson(userInfo);
                        PrefManager.saveUserInfo(getActivity(), myInfo);
                        onAuthSuccess(fgCode);
                        ConnectXmpp.loginWithCredentials(context, myInfo.getId(), myInfo.getPassword(), dismissable);
                    } else {
                        // On failure a blank token is fetched again for the next attempt, the
                        // progress dialog is hidden, and the form reappears with the server
                        // message shown as a toast.
                        if (MiscUtils.isBlank(fcmToken))
                            fetchFcmToken();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        if (getDialog() != null) {
                            getDialog().show();
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Like signIn, but it also sends the raw email, name and gender from validateForm, and on
     * success it creates the chat account with the user's name instead of logging in.
     */
    private void signUp() {
        RegisterRequest registerRequest = new RegisterRequest(context, RegisterRequest.getDefaultTag());
        registerRequest.register(encodedEmail, email, name, password, gender, PrefManager.getDeviceId(context), fcmToken,
                DeviceUtils.getVersionName(), DeviceUtils.getStore(context), (result, msg, userInfo, fgCode) -> {
                    if (result.equals("success")) {
                        myInfo = MyInfoModel.fromJson(userInfo);
                        PrefManager.saveUserInfo(getActivity(), myInfo);
                        onAuthSuccess(fgCode);
                        ConnectXmpp.registerAccount(context, myInfo.getId(), myInfo.getName(), myInfo.getPassword());
                    } else {
                        if (MiscUtils.isBlank(fcmToken))
                            fetchFcmToken();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        if (getDialog() != null) {
                            getDialog().show();
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Stores the context and both flags in static fields before constructing the dialog, so every
     * open instance sees the newest values.
     */
    public static AuthenticationDialog newInstance(Context activity, boolean startupDismiss, boolean isRestoreMode) {
        context = activity;
        dismissable = startupDismiss;
        restoreMode = isRestoreMode;
        return new AuthenticationDialog();
    }

    /**
     * Shared success path for login and registration. It starts a settings fetch, resets stored
     * settings, records FG activation with the code, marks the user logged in with friends not yet
     * fetched, then shows a success alert for 2500 ms before continueAfterAuth runs.
     */
    private void onAuthSuccess(String fgCode) {
        SettingsRequest settingsRequest = new SettingsRequest(context, SettingsRequest.getClassName());
        settingsRequest.fetchSettings();

        // The stored activation is cleared after the fetch is started; clear keeps the fetched
        // settings, and the app type and FG code are written after the clear so they stay.
        SettingsStore.clear(context);

        SettingsStore.setActivationType(getContext(), "FG");

        // Save FG code
        SettingsStore.saveFgModel(getContext(), new FGModel(fgCode));

        PrefManager.setLoggedIn(getActivity(), true);
        PrefManager.setGotFriends(getActivity(), false);

        Timber.d("xmpp: AuthenticationDialog: myInfoModel: %s", myInfo.getId());

        KeyboardUtils.forceShowKeyboard(getActivity());

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }

        // The handler is bound to the main looper, so the delayed dismissal runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // success style
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.success_dialog_title));
        sweetAlertDialog.setContentText(getString(R.string.sign_up_dialog_message));
        sweetAlertDialog.hideConfirmButton();
        sweetAlertDialog.show();
        // The alert has no confirm button and cannot be cancelled, so the timed callback is the
        // only thing that closes it.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        handler.postDelayed(() -> dismissAndContinue(sweetAlertDialog), 2500);
    }

    /**
     * Does nothing once the fragment is detached. With dismissable true and restoreMode false, the
     * current activity is finished and restarted with its own intent; in every other case, e.g.
     * both flags true, HomeActivity is started and the current activity is finished.
     */
    private void continueAfterAuth() {
        if (getActivity() != null) {
            if (dismissable && !restoreMode) {
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            } else {
                Intent HomeIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(HomeIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Reads all three text fields in both modes and runs every check rather than stopping at the
     * first failure, so each invalid field gets its error in one pass; returns true only when all
     * checks pass.
     */
    public boolean validateForm() {
        boolean result = true;
        //Get values from EditText fields
        email = emailInput.getText().toString();
        name = nameInput.getText().toString();
        password = passwordInput.getText().toString();

        // Validate Email
        if (!MiscUtils.isValidEmail(email)) {
            emailInput.setError(getString(R.string.valid_email));
            result = false;
        } else {
            // Encode email
            encodedEmail = MiscUtils.toStorageKey(email);
            emailInput.setError(null);
        }

        // Validate Password
        if (password.isEmpty() || password.length() < 3 || password.length() > 32) {
            passwordInput.setError(getString(R.string.valid_password));
            result = false;
        } else {
            passwordInput.setError(null);
        }

        if (!isSignIn) {
            // Validate Name
            if (name.isEmpty() || name.length() < 3 || name.length() > 64) {
                nameInput.setError(getString(R.string.valid_username));
                result = false;
            } else {
                nameInput.setError(null);
            }

            // Validate Gender
            if (genderGroup.getCheckedRadioButtonId() == -1) {
                genderLayout.setError(getString(R.string.valid_gender));
                result = false;
            } else {
                genderLayout.setError(null);
                if (genderGroup.getCheckedRadioButtonId() == R.id.radioM)
                    gender = "m";
                else
                    gender = "f";
            }
        }
        return result;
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Whenever the fragment stops, asks RequestManager to cancel pending login and
        // registration requests by their tags.
        RequestManager.getInstance(context).cancelPendingRequests(LoginRequest.getDefaultTag());
        RequestManager.getInstance(context).cancelPendingRequests(RegisterRequest.getDefaultTag());
        //stop the dialog
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction
        super.onCreateDialog(savedInstanceState);
        // Every view field is assigned from this inflated layout, so every other method that
        // touches those fields depends on onCreateDialog having run.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //Pass null as the parent view because its going in the dialog layout
        View rootView = inflater.inflate(R.layout.dialog_authentication, null);

        //Get handlers
        signInButton = rootView.findViewById(R.id.signin_button);
        signUpButton = rootView.findViewById(R.id.signup_button);
        actionButton = rootView.findViewById(R.id.btn_action);
        emailInput = rootView.findViewById(R.id.input_email);
        passwordInput = rootView.findViewById(R.id.input_password);
        nameInput = rootView.findViewById(R.id.input_name);
        nameLayout = rootView.findViewById(R.id.inputLayoutName);
        genderLayout = rootView.findViewById(R.id.inputLayoutGender);

        genderContainer = rootView.findViewById(R.id.gender_layout);
        resetPasswordText = rootView.findViewById(R.id.reset_password_textview);
        genderGroup = rootView.findViewById(R.id.genderGroup);

        //Hide the header when the dialog can't be dismissed
        if (!dismissable) {
            rootView.findViewById(R.id.header_textview).setVisibility(View.GONE);
        }

        if (restoreMode) {
            rootView.findViewById(R.id.action_linearLayout).setVisibility(View.GONE);
            TextView header_textview = rootView.findViewById(R.id.header_textview);
            header_textview.setText(getText(R.string.message_login_restore_fg_code));
        } else {
            rootView.findViewById(R.id.action_linearLayout).setVisibility(View.VISIBLE);
        }

        // Started when the dialog is built; the first request sends whatever token has arrived by
        // then.
        fetchFcmToken();
        signInButton.setOnClickListener(view -> showSignInMode(view));
        signUpButton.setOnClickListener(view -> showSignUpMode(view));
        actionButton.setOnClickListener(view -> onActionClick(view));
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the errors and closes this dialog, then opens RestorePasswordDialog with
                // the same two flags so they carry through to the dialog that comes back.
                if (context != null) {
                    emailInput.setError(null);
                    nameInput.setError(null);
                    passwordInput.setError(null);
                    genderLayout.setError(null);
                    if (getDialog() != null) {
                        getDialog().hide();
                        getDialog().dismiss();
                        getDialog().cancel();
                    }
                    KeyboardUtils.forceShowKeyboard(getActivity());
                    //Launch forgot password dialog
                    RestorePasswordDialog.newInstance(context, dismissable, restoreMode).show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
                }
            }
        });

        //Set the Layout for the dialog
        builder.setCancelable(dismissable);
        setCancelable(dismissable);
        builder.setView(rootView);

        //Show the keyboard
        emailInput.requestFocus();
        KeyboardUtils.toggleKeyboard(getActivity());

        // Populate UI and return the dialog
        return builder.create();
    }
}
