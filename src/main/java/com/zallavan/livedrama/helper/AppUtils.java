/*
 * Static helpers for screen sizing, device checks, casting, sharing and logout. Casting hands a
 * stream to an external web-video caster app through an ACTION_VIEW intent carrying request
 * headers. The Wi-Fi display helper tries a chain of settings actions until one opens. Logout
 * tears down session state in order: the chat connection, every queued request, stored preference
 * keys, then the local databases. Several helpers return quietly on a null context and catch their
 * own errors rather than throwing.
 */
package com.zallavan.livedrama.helper;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;
import com.zallavan.livedrama.util.ChatDatabaseHelper;
import com.zallavan.livedrama.util.XmppPreferences;

import java.util.Iterator;

import m.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {



    /**
     * calculate the size of a screen items
     */
    public static int getScreenSizeInUnits(Context context, float wantedSize, int portView) {
        // Converts pixels to density-independent units and returns how many items of wantedSize
        // fit, truncated. Portrait uses the shorter side and any other value uses the longer one.
        // For example, 1080x1920 px at density 3 gives 360x640 dp, and with wantedSize 120 that is
        // 3 in portrait or 5 (from 5.33) otherwise. A zero wantedSize gives a float infinity,
        // which the cast turns into Integer.MAX_VALUE.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float dpHeight = dm.heightPixels / dm.density;
        float dpWidth = dm.widthPixels / dm.density;

        if (portView == Configuration.ORIENTATION_PORTRAIT)
            return (int) (Math.min(dpWidth, dpHeight) / wantedSize);

        return (int) (Math.max(dpWidth, dpHeight) / wantedSize);
    }

    /**
     * Shows a toast and returns if the caster app is missing, the model lacks a URL or agent, or
     * the agent is a redirect type. Otherwise the agent decides the headers: "advanced" means the
     * URL field holds JSON with url, agent and headers, and any other agent becomes the User-Agent
     * header. Any unexpected Throwable is caught at the end, so callers never see an exception.
     */
    public static void castVideoToWebCaster(Context context, Activity activity, LiveModel liveModel) {
        if (context == null || activity == null)
            return;

        try {
            if (!AppInfo.isAppInstalled(context, "com.instantbits.cast.webvideo")) {
                Toast.makeText(context, activity.getText(R.string.message_web_caster_not_installed), Toast.LENGTH_LONG).show();
                return;
            }

            if (liveModel == null || StringUtils.isEmpty(liveModel.getUrl()) || StringUtils.isEmpty(liveModel.getAgent())) {
                Toast.makeText(context, activity.getText(R.string.message_video_can_not_be_casted), Toast.LENGTH_LONG).show();
                return;
            }


            String agent = liveModel.getAgent();
            String videoUrl = liveModel.getUrl();
            Bundle headers = new Bundle();

            // Redirect agents name a stream whose final address is not yet in the model, so
            // casting is refused with a please-wait message.
            if (agent.equals("redirect") || agent.equals("double_redirect")) {
                Toast.makeText(context, activity.getText(R.string.message_please_wait_load_stream), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (agent.equals("advanced")) {
                try {
                    // Expected shape: {"url": ..., "agent": ..., "headers": {...}}. Each headers
                    // entry becomes one Bundle entry stored after User-Agent, so a "User-Agent"
                    // key inside headers overwrites it. getString throws when "url" is missing,
                    // and parsing stops at the first JSONException, keeping only the values
                    // already read.
                    JSONObject advanced = new JSONObject(videoUrl);

                    if (!StringUtils.isEmpty(advanced.getString("url")))
                        videoUrl = advanced.getString("url");

                    if (!StringUtils.isEmpty(advanced.optString("agent")))
                        headers.putString("User-Agent", advanced.getString("agent"));

                    if (!StringUtils.isEmpty(advanced.optString("headers"))) {
                        JSONObject jsonObject = advanced.getJSONObject("headers");
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String current = keys.next();
                            headers.putString(current, jsonObject.getString(current));
                        }
                    }

                } catch (JSONException e) {
                    a.a("Nora_test: enableWebCaster: JSONException = %s", e.getMessage());
                }
            } else
                headers.putString("User-Agent", agent);

            if (!StringUtils.isEmpty(liveModel.getName()))
                intent.putExtra("title", liveModel.getName());

            // The headers travel under the media HTTP headers extra as a Bundle of name-to-value
            // strings.
            intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headers);
            intent.putExtra("secure_uri", true);
            intent.setDataAndType(Uri.parse(videoUrl), "video/*");
            // Pinning the package means only the caster can receive the intent, so
            // ActivityNotFoundException below means it could not be resolved there.
            intent.setPackage("com.instantbits.cast.webvideo");
            try {

                // The local player is paused before the hand-off; getInstance() is checked for
                // null first.
                if (LiveActivity.getInstance() != null)
                    LiveActivity.getInstance().pausePlayer();

                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, activity.getText(R.string.message_web_caster_error), Toast.LENGTH_LONG).show();
            }

        } catch (Throwable e) {
            a.a("nora_test: enableWebCaster: error = %s", e.getMessage());
        }
    }

    /**
     * Tries four actions in turn on one reused intent, moving on only when startActivity throws:
     * generic cast settings, two vendor-specific Wi-Fi display screens, then Wi-Fi display
     * settings. A toast appears only if all four fail. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start them.
     */
    public static void openWifiDisplaySettings(Context context, Activity activity) {
        if (context == null || activity == null)
            return;

        try {

            Intent intent = new Intent();
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                intent.setAction("android.settings.CAST_SETTINGS");
                context.startActivity(intent);
            } catch (Throwable e) {
                a.a("Nora_test: CAST_SETTINGS error = %s", e.getMessage());

                try {
                    intent.setAction("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL");
                    context.startActivity(intent);
                } catch (Throwable e2) {
                    a.a("Nora_test: open WiFi display settings in HTC error = %s", e2.getMessage());

                    try {
                        intent.setAction("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG");
                        context.startActivity(intent);
                    } catch (Throwable e3) {
                        a.a("Nora_test: open WiFi display settings in Samsung error = %s", e3.getMessage());

                        try {
                            intent.setAction("android.settings.WIFI_DISPLAY_SETTINGS");
                            context.startActivity(intent);
                        } catch (Throwable e4) {
                            a.a("Nora_test: WIFI_DISPLAY_SETTINGS error = %s", e4.getMessage());
                            Toast.makeText(context, activity.getString(R.string.message_can_not_performed), Toast.LENGTH_SHORT).show();                        }
                    }
                }

            }
        } catch (Throwable throwable) {
            a.a("nora_test: enablingWiFiDisplay: error = %s", throwable.getMessage());
        }
    }

    public static boolean hasAccelerometer(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /**
     * Null counts as dead and any non-Activity context as alive. An Activity is dead once
     * finishing, and from API 17, where isDestroyed first exists, also once destroyed.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null)
            return false;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.isFinishing())
                return false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                return !activity.isDestroyed();

            return true;
        }

        return true;
    }

    public static void logout(Context context) {
        ConnectXmpp.disconnectConnection(context);

        // The filter returns true, so every pending request in the shared queue is cancelled, not
        // only this screen's.
        RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });

        // Each key is removed in its own edit and asynchronous apply. Keys not listed here stay in
        // both preference files.
        SharedPreferences sharedPreferences = context.getSharedPreferences("XMPP_USER_PREF", XmppPreferences.PREFERENCES_MODE);
        sharedPreferences.edit().remove("KEY_LOGGED_IN").apply();
        sharedPreferences.edit().remove("KEY_GOT_FRIENDS").apply();
        sharedPreferences.edit().remove("KEY_USER_INFO").apply();
        sharedPreferences.edit().remove("KEY_MESSAGES_QUEUE").apply();
        sharedPreferences.edit().remove("KEY_BLOCK_LIST").apply();

        sharedPreferences = context.getSharedPreferences("Mika", 0);
        sharedPreferences.edit().remove("KEY_ACTIVATED").apply();
        sharedPreferences.edit().remove("settings").apply();
        sharedPreferences.edit().remove("KEY_LOCAL_SETTINGS").apply();
        sharedPreferences.edit().remove("KEY_NOTIFICATIONS_TOPICS").apply();
        sharedPreferences.edit().remove("KEY_XTREAM_SETTINGS").apply();
        sharedPreferences.edit().remove("KEY_FIRSTLAUNCH_XTREAM").apply();
        sharedPreferences.edit().remove("KEY_FG_SETTINGS").apply();
        sharedPreferences.edit().remove("KEY_TV_TOPIC").apply();
        sharedPreferences.edit().remove("KEY_RADIO_TOPIC").apply();
        sharedPreferences.edit().remove("KEY_XTREAM_TOPIC").apply();

        // Chat database deletion is outside the try below, so its failure reaches the caller.
        // Failures clearing the topic, live and show tables are caught and not rethrown.
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
        chatDatabaseHelper.deleteDatabase();

        try {
            LiveDatabase.getInstance(context).getTopicDao().deleteAll();
            LiveDatabase.getInstance(context).getLiveDao().deleteAll();
            ShowDatabase.getInstance(context).showDao().deleteAll();
        } catch (Exception e) {
            a.a("nora_test: Helper: logout: error = %s", e.getMessage());
        }

    }

    public static void shareApp(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is message_share, a space, then the app link from SettingsHelper
        // settings.
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.message_share) + " " + SettingsHelper.getInstance(context).getSettings().getAppLink());
        shareIntent.setType("text/plain");

        Intent chooser = Intent.createChooser(shareIntent, context.getResources().getString(com.wang.avi.R.string.app_name));
        // NEW_TASK lets the chooser start from a context that is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * A null context or a missing UiModeManager gives false; only the television UI mode type
     * counts as a TV.
     */
    public static boolean isTvDevice(Context context) {
        if (context != null) {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                a.a("Nora_test: Running on a TV Device");
                return true;
            }
        }
        a.a("Nora_test: Running on a non-TV Device");
        return false;
    }
}
