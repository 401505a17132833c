/*
 * Static helpers that screens call for device and session tasks. They size views by the screen's
 * dp size, hand the current stream to an external casting app, open a screen-mirroring settings
 * page, check for sensors, activity state and TV mode, share the app link, and log out. The
 * methods share no state and read what they need from the passed Context. logout reaches the most
 * of the app: it stops the chat connection and the shared Volley queue, then wipes stored
 * preferences and local database tables.
 */
package com.zallavan.livedramb.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.storage.ChatDatabaseHelper;
import com.zallavan.livedramb.core.helpers.PrefsHelper;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.shows.db.ShowDatabase;

import java.util.Iterator;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Converts the screen's pixel size to dp, takes the short side when size is 1 and the long
     * side for any other value, then divides by factor and truncates. Example: 1080x1920 px at
     * density 3 is 360x640 dp, so size 1 with factor 120 returns 3, and size 0 returns 5 (640/120
     * = 5.33). A factor of 0 gives an infinite float, whose int cast is Integer.MAX_VALUE.
     */
    public static int getScaledScreenSize(final Context c, float factor, int size) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();

        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        float finalSize;
        if (size == 1) {
            finalSize = Math.min(dpWidth, dpHeight);
        } else {
            finalSize = Math.max(dpWidth, dpHeight);
        }
        return (int) (finalSize / factor);
    }

    /**
     * Builds an ACTION_VIEW intent for one external casting app, picked by package name, carrying
     * the stream URL, its title and a Bundle of HTTP headers, then pauses local playback and
     * starts it. A null context or activity does nothing. Each other failure ends in a toast: the
     * app is not installed, the model lacks a url or agent, or no activity receives the intent.
     * The outer catch logs any other Throwable.
     */
    public static void castToWebCaster(Context context, Activity activity, LiveModel liveModel) {
        try {
            if (context != null && activity != null) {
                if (Navigator.isPackageInstalled(context, "com.instantbits.cast.webvideo")) {
                    if (liveModel != null &&
                            !StringUtils.isEmpty(liveModel.getUrl()) &&
                            !StringUtils.isEmpty(liveModel.getAgent())) {

                        String userAgent = liveModel.getAgent();
                        String url = liveModel.getUrl();

                        // The agents redirect and double_redirect stop here with a wait message,
                        // and no intent is sent.
                        if (userAgent.equals("redirect") || userAgent.equals("double_redirect")) {
                            Toast.makeText(context,
                                    activity.getText(R.string.message_please_wait_load_stream),
                                    Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        Bundle headers = new Bundle();
                        // In advanced mode the model's url field holds JSON, not a URL. Example:
                        // {"url":"u1","agent":"A","headers":{"Referer":"r"}} sets url to u1 and
                        // puts User-Agent=A and Referer=r in the bundle. A missing url key or a
                        // headers value that is not an object throws JSONException, which is only
                        // logged. The intent then carries whatever url and headers were set before
                        // the throw.
                        if (userAgent.equals("advanced")) {
                            try {
                                JSONObject settings = new JSONObject(url);
                                if (!StringUtils.isEmpty(settings.getString("url"))) {
                                    url = settings.getString("url");
                                }
                                if (!StringUtils.isEmpty(settings.optString("agent"))) {
                                    headers.putString("User-Agent", settings.getString("agent"));
                                }
                                if (!StringUtils.isEmpty(settings.optString("headers"))) {
                                    JSONObject headersOb = settings.getJSONObject("headers");
                                    Iterator<String> jSonKeys = headersOb.keys();
                                    while (jSonKeys.hasNext()) {
                                        String key = jSonKeys.next();
                                        headers.putString(key, headersOb.getString(key));
                                    }
                                }
                            } catch (JSONException e) {
                                Timber.d("Mira_test: enableWebCaster: JSONException = %s", e.getMessage());
                            }
                        } else {
                            // Any other agent value is sent as-is as the User-Agent header.
                            headers.putString("User-Agent", userAgent);
                        }

                        if (!StringUtils.isEmpty(liveModel.getName())) {
                            intent.putExtra("title", liveModel.getName());
                        }
                        intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headers);
                        intent.putExtra("secure_uri", true);
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        intent.setPackage("com.instantbits.cast.webvideo");

                        try {
                            // LiveActivity's playback is paused, when an instance exists, before
                            // the external app is started.
                            if (LiveActivity.getInstance() != null) {
                                LiveActivity.getInstance().pausePlayback();
                            }
                            // startActivity is called on the activity rather than the context, so
                            // no NEW_TASK flag is needed.
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context,
                                    activity.getText(R.string.message_web_caster_error),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(context,
                                activity.getText(R.string.message_video_can_not_be_casted),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(context,
                            activity.getText(R.string.message_web_caster_not_installed),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (Throwable e) {
            Timber.d("mira_test: enableWebCaster: error = %s", e.getMessage());
        }
    }

    /**
     * Tries four settings actions in turn: the platform cast settings, two vendor-specific display
     * pickers, then the older Wi-Fi display settings. It moves on only when startActivity throws,
     * for example ActivityNotFoundException when nothing handles the action. A toast appears only
     * after all four fail. One Intent object is reused, so each step just replaces its action.
     */
    public static void openWifiDisplaySettings(Context context, Activity activity) {
        try {
            if (context != null && activity != null) {
                Intent intent = new Intent();
                // NEW_TASK is required because startActivity is called on context, which may be a
                // non-Activity Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    intent.setAction("android.settings.CAST_SETTINGS");
                    context.startActivity(intent);
                } catch (Throwable ex) {
                    Timber.d("Mira_test: CAST_SETTINGS error = %s", ex.getMessage());
                    try {
                        intent.setAction("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL");
                        context.startActivity(intent);
                    } catch (Throwable ex2) {
                        Timber.d("Mira_test: open WiFi display settings in HTC error = %s", ex2.getMessage());
                        try {
                            intent.setAction("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG");
                            context.startActivity(intent);
                        } catch (Throwable ex3) {
                            Timber.d("Mira_test: open WiFi display settings in Samsung error = %s", ex3.getMessage());
                            try {
                                intent.setAction("android.settings.WIFI_DISPLAY_SETTINGS");
                                context.startActivity(intent);
                            } catch (Throwable ex4) {
                                Timber.d("Mira_test: WIFI_DISPLAY_SETTINGS error = %s", ex4.getMessage());
                                Toast.makeText(context,
                                        activity.getString(R.string.message_can_not_performed),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Timber.d("mira_test: enablingWiFiDisplay: error = %s", e.getMessage());
        }
    }

    public static boolean hasAccelerometer(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no accelerometer.
        return (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
    }

    /**
     * A null context returns false. An Activity counts as alive while it is not finishing and, on
     * API 17+ where isDestroyed exists, not destroyed. Any other Context, such as an application
     * context, counts as alive.
     */
    public static boolean isActivityAlive(Context c) {
        boolean isValidActivity = false;
        if (c == null) {
            return isValidActivity;
        }

        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            isValidActivity = !activity.isFinishing();
            if (Build.VERSION.SDK_INT >= 17) {
                isValidActivity = isValidActivity && !activity.isDestroyed();
            }
        } else {
            isValidActivity = true;
        }
        return isValidActivity;
    }

    /**
     * Ends the session in this order: disconnect the chat connection, cancel every request in the
     * shared Volley queue, remove the login, chat and settings keys from two preference files,
     * delete the chat database, then clear the topic, live and show tables. Only the last step is
     * inside a try; an error there is logged after everything before it has already run.
     */
    public static void logout(Context context) {
        ConnectXmpp.disconnectConnection(context);
        // The application context is passed so that, if this call creates the RequestManager
        // singleton, the singleton keeps no activity. The predicate returning true matches every
        // queued request.
        RequestManager.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(request -> true);

        SharedPreferences preferencesToDelete = context.getSharedPreferences("XMPP_USER_PREF",
                PrefsHelper.PREFS_MODE);
        // Each remove uses its own editor and apply, so each key is written asynchronously as a
        // separate commit. Keys not listed here stay in the file.
        preferencesToDelete.edit().remove("KEY_LOGGED_IN").apply();
        preferencesToDelete.edit().remove("KEY_GOT_FRIENDS").apply();
        preferencesToDelete.edit().remove("KEY_USER_INFO").apply();
        preferencesToDelete.edit().remove("KEY_MESSAGES_QUEUE").apply();
        preferencesToDelete.edit().remove("KEY_BLOCK_LIST").apply();

        SharedPreferences sharedPreferencesApp = context.getSharedPreferences("Eli", Context.MODE_PRIVATE);

        sharedPreferencesApp.edit().remove("KEY_ACTIVATED").apply();
        sharedPreferencesApp.edit().remove("settings").apply();
        sharedPreferencesApp.edit().remove("KEY_LOCAL_SETTINGS").apply();
        sharedPreferencesApp.edit().remove("KEY_NOTIFICATIONS_TOPICS").apply();

        sharedPreferencesApp.edit().remove("KEY_XTREAM_SETTINGS").apply();
        sharedPreferencesApp.edit().remove("KEY_FIRSTLAUNCH_XTREAM").apply();
        sharedPreferencesApp.edit().remove("KEY_FG_SETTINGS").apply();

        sharedPreferencesApp.edit().remove("KEY_TV_TOPIC").apply();
        sharedPreferencesApp.edit().remove("KEY_RADIO_TOPIC").apply();
        sharedPreferencesApp.edit().remove("KEY_XTREAM_TOPIC").apply();

        ChatDatabaseHelper db = new ChatDatabaseHelper(context);
        db.deleteDatabase();

        try {
            LiveDatabase.getInstance(context).getTopicDao().deleteAll();
            LiveDatabase.getInstance(context).getLiveDao().deleteAll();
            ShowDatabase.getInstance(context).getShowDao().clearAll();
        } catch (Exception error) {
            Timber.d("mira_test: Helper: logout: error = %s", error.getMessage());
        }
    }

    /**
     * Shares plain text made of the share message plus the update URL from the stored settings,
     * through a system chooser titled with the app name. NEW_TASK goes on the chooser intent
     * because context may be a non-Activity. The stored settings' app version model is read
     * directly, so it has to be present before this runs.
     */
    public static void shareApp(final Context context) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.message_share)
                +
                " " +
                SettingsStore.getSettings(context).getAppVersionModel().getUpdateUrl());
        share.setType("text/plain");
        share = Intent.createChooser(share, context.getResources().getString(R.string.app_name));
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(share);
    }

    /**
     * Returns true only when the UiModeManager reports mode type 4. A null context or a missing
     * service falls through to false. Every call logs its outcome.
     */
    public static boolean isTvDevice(Context c) {
        if (c != null) {
            UiModeManager uiModeManager = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == 4) {
                Timber.d("Mira_test: Running on a TV Device");
                return true;
            }
        }
        Timber.d("Mira_test: Running on a non-TV Device");
        return false;
    }
}
