/*
 * Sets up the app process. It enables vector drawables from resources, starts ACRA crash reporting
 * that posts JSON reports over HTTP, and keeps a few process-wide static flags. On start it
 * registers with the default EventBus and copies the file server URL from stored settings into
 * userAgent, then refreshes that value whenever a RefreshSettings event arrives.
 */
package com.zallavan.livedramb;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.util.SettingsStore;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.multidex.MultiDexApplication;

@AcraCore(
        buildConfigClass = BuildConfig.class,
        reportFormat = StringFormat.JSON
)
@AcraHttpSender(
    httpMethod = HttpSender.Method.POST,
        basicAuthLogin = "*****",
        basicAuthPassword = "*****",
        uri = "https://collector.tracepot.com/APP_ID_PLACEHOLDER")
public class MyApplication extends MultiDexApplication {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static boolean adsEnabled = true;
    public static boolean interstitialShown = false;
    public static String downloadedPlaylist;
    public static String userAgent = "";
    public static boolean refreshPending = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is initialized here, before onCreate runs, so crashes in later startup code can
        // still be reported.
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Each link of the settings chain is checked for null, so missing settings leave userAgent
        // at its empty default.
        if (SettingsStore.getSettings(getApplicationContext()) != null && SettingsStore.getSettings(getApplicationContext()).getServerSettingsModel() != null && SettingsStore.getSettings(getApplicationContext()).getServerSettingsModel().getFileServerUrl() != null) {
            userAgent = SettingsStore.getSettings(getApplicationContext()).getServerSettingsModel().getFileServerUrl();
        }
    }

    /**
     * Runs for each RefreshSettings posted to the default bus; the registration in onCreate is
     * what lets it receive events.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings settings) {
        userAgent = SettingsStore.getSettings(getApplicationContext()).getServerSettingsModel().getFileServerUrl();
    }

}
