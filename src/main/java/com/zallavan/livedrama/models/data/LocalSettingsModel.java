/*
 * Holds the user's local preferences and converts them to and from JSON with Gson. These cover
 * notifications, background, language, channel layout, video quality, auto server check, the
 * chosen drawer item and a stored channel. createDefault returns the JSON of a fresh settings
 * object rather than the object itself, so callers store that string and parse it later with
 * fromJson.
 */
package com.zallavan.livedrama.models.data;

import com.google.gson.Gson;
import com.zallavan.livedramb.R;

import java.util.Locale;

import com.zallavan.livedrama.helper.AppConstants;

public class LocalSettingsModel {

    private boolean normalNotification;
    private boolean messageNotification;
    private String background;
    /**
     * Has no setter or getter here; only createDefault and Gson fill it.
     */
    private String language;
    private String channelsView;
    private String videoQuality;
    private boolean autoServerCheck;
    /**
     * Holds a resource id from R.id, which createDefault sets to R.id.tv.
     */
    private int selectedDrawerItem;
    /**
     * Gson writes this channel as nested JSON inside the settings string, and by default leaves
     * the key out while it is null.
     */
    private LiveModel liveModel;

    /**
     * Gson returns null for a null or empty string, so callers must check the result before use.
     */
    public static LocalSettingsModel fromJson(String json) {
        return new Gson ().fromJson (json, LocalSettingsModel.class);
    }

    public static String toJson(LocalSettingsModel userModel) {
        return new Gson ().toJson (userModel);
    }

    /**
     * Notifications and auto server check start on, quality uses AppConstants.qualityAuto, and the
     * background is an empty string. The channels view starts as "grid". language is set directly
     * to the device locale's language code, for example "en".
     */
    public static String createDefault() {
        LocalSettingsModel permissionModel = new LocalSettingsModel ();
        permissionModel.setNormalNotification (true);
        permissionModel.setMessageNotification (true);
        permissionModel.setVideoQuality (AppConstants.qualityAuto);
        permissionModel.setAutoServerCheck (true);
        permissionModel.setBackground ("");
        permissionModel.language = Locale.getDefault ().getLanguage ();
        permissionModel.setChannelsView ("grid");
        permissionModel.setSelectedDrawerItem (R.id.tv);
        permissionModel.setLiveModel (null);

        return toJson (permissionModel);
    }

    public String getBackground() {
        return background;
    }

    public String getChannelsView() {
        return channelsView;
    }

    public LiveModel getLiveModel() {
        return liveModel;
    }

    public int getSelectedDrawerItem() {
        return selectedDrawerItem;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public boolean isAutoServerCheck() {
        return autoServerCheck;
    }

    public boolean isMessageNotification() {
        return messageNotification;
    }

    public boolean isNormalNotification() {
        return normalNotification;
    }

    public void setAutoServerCheck(boolean autoServerCheck) {
        this.autoServerCheck = autoServerCheck;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setChannelsView(String channelsView) {
        this.channelsView = channelsView;
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    public void setMessageNotification(boolean messageNotification) {
        this.messageNotification = messageNotification;
    }

    public void setNormalNotification(boolean normalNotification) {
        this.normalNotification = normalNotification;
    }

    public void setSelectedDrawerItem(int selectedDrawerItem) {
        this.selectedDrawerItem = selectedDrawerItem;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }
}
