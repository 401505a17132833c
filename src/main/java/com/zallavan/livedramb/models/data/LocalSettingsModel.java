/*
 * Holds local preferences as one object that is kept as a single JSON string through Gson. They
 * cover notifications, video quality, automatic server checking, background, language, drawer
 * selection, channel layout and a saved channel. createDefault produces the starting JSON, and
 * fromJson and toJson convert between that string and the object. Field names become JSON keys, so
 * renaming one loses the value already saved under the old key.
 */
package com.zallavan.livedramb.models.data;

import com.google.gson.Gson;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.util.AppConstants;

import java.util.Locale;

public class LocalSettingsModel {
    private boolean normalNotification;
    private boolean messageNotification;

    private String videoQuality;
    private boolean autoServerCheck;

    private String background;
    private String language;

    private int selectedDrawerItem;

    private String channelsView;

    /**
     * The saved channel is nested as a full LiveModel object inside the same JSON.
     */
    private LiveModel liveModel;

    public static LocalSettingsModel fromJson(String jsonModel) {
        Gson gson = new Gson();

        return gson.fromJson(jsonModel, LocalSettingsModel.class);
    }

    public static String toJson(LocalSettingsModel localSettingsModel) {
        Gson gson = new Gson();

        return gson.toJson(localSettingsModel);
    }

    /**
     * Returns JSON text rather than an object, so a caller needs fromJson to work with the
     * defaults.
     */
    public static String createDefault() {
        LocalSettingsModel localSettings = new LocalSettingsModel();

        localSettings.normalNotification = true;
        localSettings.messageNotification = true;

        localSettings.videoQuality = AppConstants.qualityAuto;
        localSettings.autoServerCheck = true;

        localSettings.background = "";
        // The language code comes from the device locale at the moment the defaults are built, for
        // example "en" on an English device. No getter or setter here reads or changes it.
        localSettings.language = Locale.getDefault().getLanguage();

        localSettings.channelsView = "grid";

        // Stores the int resource id of the tv drawer item, which getSelectedDrawerItem hands
        // back.
        localSettings.selectedDrawerItem = R.id.tv;

        // Gson leaves null fields out of its output by default, so the default JSON has no
        // liveModel key and fromJson yields null for it.
        localSettings.liveModel = null;

        return toJson(localSettings);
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
