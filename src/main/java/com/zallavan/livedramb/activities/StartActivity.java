/*
 * Launch screen that decides where the app goes next. On first launch it removes the stored
 * "settings" entry, marks the launch done and checks whether any package from
 * AppConstants.knownPackages is installed. If one is, the old-versions dialog is shown; otherwise
 * navigateToNextScreen runs at once. navigateToNextScreen counts the run, starts a settings fetch,
 * sets up ads and topics, then shows a forced-update dialog, opens the intro, asks for
 * registration, or goes to HomeActivity. Results for request code 12 re-enter this flow through
 * onActivityResult.
 */
package com.zallavan.livedramb.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.auth.AuthenticationDialog;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.network2.SettingsRequest;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.AppConstants;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.util.LicenseChecker;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.models.data.settings.AppCountModel;
import timber.log.Timber;

public class StartActivity extends AppCompatActivity {
    /**
     * Latest created StartActivity, set in onCreate; null before the first onCreate.
     */
    private static StartActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowFlags();
        setContentView(R.layout.activity_start);
        instance = this;

        checkStartupState();

    }

    private void checkStartupState() {
        if (SettingsStore.isFirstLaunch(getApplicationContext())) {
            // Because setFirstLaunchDone follows, this removal happens only on the first launch.
            getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).edit().remove("settings").apply();
            SettingsStore.setFirstLaunchDone(getApplicationContext());
            checkPermissions();
        } else {
            navigateToNextScreen();
        }
    }

    private void checkPermissions() {
        boolean isOldVersionInstalled = false;
        // The loop stops at the first installed package, so at most one dialog is shown, and
        // navigation is not started while it is open.
        for (String knownPackage : AppConstants.knownPackages) {
            if (Navigator.isPackageInstalled(this, knownPackage)) {
                isOldVersionInstalled = true;
                DialogLauncher.showOldVersionsDialog(this, knownPackage, getSupportFragmentManager());
                break;
            }
        }
        if (!isOldVersionInstalled) {
            navigateToNextScreen();
        }
    }

    public static StartActivity getInstance() {
        return instance;
    }

    /**
     * nextActivityClass is a raw Class and must name an Activity subclass for the intent to
     * resolve.
     */
    private void startNextActivity(Class nextActivityClass) {
        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(getApplicationContext(), nextActivityClass);
        // Extras are forwarded if the "message", "LIVE_MODEL" or "tab" extra is not blank.
        if (!MiscUtils.isBlank(getIntent().getStringExtra("message")) || !StringUtils.isNullOrBlank(getIntent().getStringExtra("LIVE_MODEL")) || !StringUtils.isNullOrBlank(getIntent().getStringExtra("tab"))) {
            Timber.d("dev_test: Start: testt: " + "Intent LIVE_MODEL Extra: %s  %n Intent KEY_MESSAGE Extra: %s  %n Intent KEY_TAB Extra: %s  %n", getIntent().getStringExtra("LIVE_MODEL"), getIntent().getStringExtra("message"), getIntent().getStringExtra("tab"));
            // extras is non-null here because at least one string extra passed the check above.
            intent.putExtras(extras);
            // Clear the forwarded extras so they are not handled again.
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }
        startActivity(intent);
        // Finishing removes the start screen from the back stack.
        finish();
    }

    private void setupWindowFlags() {
        Window window = getWindow();
        // These flags let the window show over the lock screen and turn the screen on; they are
        // added before the layout is inflated.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private boolean isUpdateAvailable() {
        try {
            // True only when the installed version name differs from the server's and force update
            // is set; e.g. "1.2" installed against "1.3" without force update gives false. Any
            // exception, such as missing settings, is logged and counted as no update.
            if (!DeviceUtils.getVersionName().equals(SettingsStore.getSettings(getApplicationContext()).getAppVersionModel().getAndroidAppVersion()) && SettingsStore.getSettings(getApplicationContext()).getAppVersionModel().isForceUpdate()) {
                return true;
            }
        } catch (Throwable t) {
            Timber.d("dev_test: Start :checkUpdate: error = %s", t.getMessage());
        }
        return false;
    }

    private void subscribeToTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("Global_Topic");
        FirebaseMessaging.getInstance().subscribeToTopic("FG_Topic");
    }

    public void navigateToNextScreen() {
        // Runs on every call, including each call from onActivityResult, so the counter, settings
        // fetch, ads and topic subscriptions repeat too.
        AppCountModel.incrementRunCount(getApplicationContext());
        SettingsRequest request = new SettingsRequest(getApplicationContext(), SettingsRequest.getClassName());
        request.fetchSettings();
        AdHelper.setupAds(this, this);
        subscribeToTopics();

        // isUpdateAvailable reads whatever settings are stored at this point.
        if (isUpdateAvailable()) {
            DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        } else {
            // Checks run in order: not activated opens the intro; for "FG" a logged-in user comes
            // first, then registration, then an active license; any other case goes straight to
            // HomeActivity.
            if (!SettingsStore.isActivated(getApplicationContext())) {
                Navigator.openIntro(this, this);
            } else if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
                if (PrefManager.isLoggedIn(getApplicationContext())) {
                    ConnectXmpp.loginSavedAccount(getApplicationContext());
                    startNextActivity(HomeActivity.class);
                } else if (LicenseChecker.isRegistrationRequired(getApplicationContext())) {
                    // This branch shows the authentication dialog and does not start the next
                    // activity.
                    AuthenticationDialog.newInstance(getApplicationContext(), false, false).show(getSupportFragmentManager(), getClass().getSimpleName());
                } else if (LicenseChecker.isActive(getApplicationContext())) {
                    // A random suffix makes a placeholder identity: the email is the suffix plus a
                    // fixed domain, the name fields are the suffix, and the id is the storage key
                    // of the email.
                    String suffix = MiscUtils.generateRandomSuffix();
                    String email = suffix + "@notloggedin.com";
                    MyInfoModel model = new MyInfoModel(MiscUtils.toStorageKey(email), email, suffix, suffix, "", "", "");
                    PrefManager.saveUserInfo(getApplicationContext(), model);
                    Timber.d("dev_test: Start: myInfoModel: %s", MyInfoModel.toJson(model));

                    // The new account is registered with the same id, email and name just saved
                    // locally.
                    ConnectXmpp.registerAccount(getApplicationContext(), model.getId(), model.getEmail(), model.getName());
                    startNextActivity(HomeActivity.class);
                } else {
                    startNextActivity(HomeActivity.class);
                }
            } else {
                startNextActivity(HomeActivity.class);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 is handled; other codes pass through super alone.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("dev_test: Start :onActivityResult: user accepted the (un)install");
                // Checking again may find another known package and show the dialog again; every
                // other result moves on to the next screen.
                checkPermissions();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.d("dev_test: Start :onActivityResult: user canceled the (un)install");
                navigateToNextScreen();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Timber.d("dev_test: Start :onActivityResult: failed to (un)install");
                navigateToNextScreen();
            } else {
                navigateToNextScreen();
            }
        }
    }
}
