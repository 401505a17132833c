package com.zallavan.livedramb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.NotificationTopic;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.models.data.settings.AppCountModel;
import com.zallavan.livedramb.models.data.settings.SettingsModel;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's settings, all in one SharedPreferences file: the server settings JSON (key "settings",
 * the copy in assets/default_settings.json until the server sends one), the local settings, the
 * activation state and type ("FG", "M3uUrl", "Xtream") with its Xtream or FG model, the selected
 * topic per live type, notification topics, hints shown, the current live and the app counts.
 */
public class SettingsStore {

    public static final String PREFS_NAME = "Eli";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static SettingsModel getSettings(Context context) {
        String json = get(context, "settings");
        if (json == null) {
            try (InputStream in = context.getAssets().open("default_settings.json")) {
                json = IOUtils.toString(in, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }
        return SettingsModel.fromJson(json);
    }

    public static void saveSettings(Context context, String json) {
        put(context, "settings", json);
    }

    public static LocalSettingsModel getLocalSettings(Context context) {
        String json = get(context, "KEY_LOCAL_SETTINGS");
        return LocalSettingsModel.fromJson(json != null ? json : LocalSettingsModel.createDefault());
    }

    public static void saveLocalSettings(Context context, LocalSettingsModel localSettings) {
        put(context, "KEY_LOCAL_SETTINGS", LocalSettingsModel.toJson(localSettings));
    }

    /**
     * The notifications setting (the local settings' flag SettingsFragment toggles); push messages
     * are handled only while it is on.
     */
    public static boolean isServiceEnabled(Context context) {
        return getLocalSettings(context).isNormalNotification();
    }

    public static boolean isActivated(Context context) {
        return prefs(context).getBoolean("KEY_ACTIVATED", false);
    }

    /**
     * "FG", "M3uUrl" or "Xtream"; "" before any activation, so callers may call equals on it.
     */
    public static String getActivationType(Context context) {
        return prefs(context).getString("KEY_ACTIVATED_TYPE", "");
    }

    public static void setActivationType(Context context, String type) {
        prefs(context).edit().putBoolean("KEY_ACTIVATED", true).putString("KEY_ACTIVATED_TYPE", type).apply();
    }

    /**
     * Drops the activation with its models and selected topics, before a new activation is saved.
     */
    public static void clear(Context context) {
        prefs(context).edit().remove("KEY_ACTIVATED").remove("KEY_ACTIVATED_TYPE").remove("KEY_XTREAM_SETTINGS")
                .remove("KEY_FIRSTLAUNCH_XTREAM").remove("KEY_FG_SETTINGS").remove("KEY_TV_TOPIC")
                .remove("KEY_RADIO_TOPIC").remove("KEY_XTREAM_TOPIC").apply();
    }

    public static XtreamModel getXtreamModel(Context context) {
        String json = get(context, "KEY_XTREAM_SETTINGS");
        return json == null ? null : XtreamModel.fromJson(json);
    }

    public static void saveXtreamModel(Context context, XtreamModel model) {
        put(context, "KEY_XTREAM_SETTINGS", XtreamModel.toJson(model));
    }

    /**
     * True on the first call after an activation, false after it: the activation has just loaded
     * the playlist, so Home does not load it again.
     */
    public static boolean isFirstLaunchXtream(Context context) {
        boolean first = prefs(context).getBoolean("KEY_FIRSTLAUNCH_XTREAM", true);
        prefs(context).edit().putBoolean("KEY_FIRSTLAUNCH_XTREAM", false).apply();
        return first;
    }

    public static FGModel getFgSettings(Context context) {
        String json = get(context, "KEY_FG_SETTINGS");
        return json == null ? null : FGModel.fromJson(json);
    }

    public static void saveFgModel(Context context, FGModel model) {
        put(context, "KEY_FG_SETTINGS", FGModel.toJson(model));
    }

    private static String topicKey(String type) {
        return "tv".equals(type) ? "KEY_TV_TOPIC" : "radio".equals(type) ? "KEY_RADIO_TOPIC" : "KEY_XTREAM_TOPIC";
    }

    /**
     * The topic chosen for a live type ("tv", "radio", or the playlist's "M3U_MODEL"); a topic with
     * empty fields when none was chosen.
     */
    public static TopicModel getSelectedTopic(Context context, String type) {
        return TopicModel.fromJson(get(context, topicKey(type)));
    }

    public static void setSelectedTopic(Context context, String type, TopicModel topic) {
        put(context, topicKey(type), TopicModel.toJson(topic));
    }

    public static ArrayList<NotificationTopic> getNotificationTopics(Context context) {
        String json = get(context, "KEY_NOTIFICATIONS_TOPICS");
        return json == null ? NotificationTopic.defaultTopics() : NotificationTopic.fromJsonList(json);
    }

    public static void saveNotificationTopics(Context context, ArrayList<NotificationTopic> topics) {
        put(context, "KEY_NOTIFICATIONS_TOPICS", NotificationTopic.toJson(topics));
    }

    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean("KEY_FIRST_LAUNCH", true);
    }

    public static void setFirstLaunchDone(Context context) {
        prefs(context).edit().putBoolean("KEY_FIRST_LAUNCH", false).apply();
    }

    public static boolean isHintShown(Context context, String hint) {
        return prefs(context).getBoolean("KEY_HINT_" + hint, false);
    }

    public static void markHintShown(Context context, String hint) {
        prefs(context).edit().putBoolean("KEY_HINT_" + hint, true).apply();
    }

    public static String getCurrentLiveId(Context context) {
        return prefs(context).getString("KEY_CURRENT_LIVE_ID", "");
    }

    public static void setCurrentLiveId(Context context, String id) {
        put(context, "KEY_CURRENT_LIVE_ID", id);
    }

    /**
     * The name of the channel playing, shown in the ongoing notification.
     */
    public static String getPlayingName(Context context) {
        return prefs(context).getString("KEY_PLAYING_NAME", "");
    }

    public static void setPlayingName(Context context, String name) {
        put(context, "KEY_PLAYING_NAME", name);
    }

    public static AppCountModel getAppCountModel(Context context) {
        String json = get(context, "KEY_APP_COUNT");
        return json == null ? new AppCountModel(0, 0, 0, 0) : AppCountModel.fromJson(json);
    }

    public static void saveAppCountModel(Context context, AppCountModel model) {
        put(context, "KEY_APP_COUNT", AppCountModel.toJson(model));
    }

    /**
     * An interstitial may show once the settings' time_int seconds have passed since the last one.
     */
    public static boolean shouldShowInterstitial(Context context) {
        SettingsModel settings = getSettings(context);
        long interval = settings == null || settings.getAdsModel() == null ? 0 : settings.getAdsModel().getTimeInt();
        return System.currentTimeMillis() - prefs(context).getLong("KEY_INTERSTITIAL_TIME", 0) >= interval * 1000;
    }

    public static void onInterstitialShown(Context context) {
        prefs(context).edit().putLong("KEY_INTERSTITIAL_TIME", System.currentTimeMillis()).apply();
        AppCountModel.incrementAdsShowed(context);
    }

    /**
     * "equal" ads mode: AdMob and Appnext take turns, starting with AdMob.
     */
    public static boolean isAdMobTurn(Context context) {
        boolean adMob = prefs(context).getBoolean("KEY_ADMOB_TURN", true);
        prefs(context).edit().putBoolean("KEY_ADMOB_TURN", !adMob).apply();
        return adMob;
    }
}
