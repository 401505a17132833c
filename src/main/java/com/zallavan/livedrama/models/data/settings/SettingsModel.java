/*
 * Top-level settings object that nests the ad, version, mod and server settings, a list of social
 * links and the fg_active flag. It converts the whole tree to and from JSON text through the
 * object the code names gson, with one call in each direction.
 */
package com.zallavan.livedrama.models.data.settings;

import e.e.c.f_2;

import java.util.List;

public class SettingsModel {

    private AdsModel adsModel;
    private AppVersionModel appVersionModel;
    private boolean fg_active;
    private ModModel modModel;
    private ServerSettingsModel serverSettingsModel;
    private List<SocialModel> socialModelArraylist;

    /**
     * Nothing in the class sets its fields, so the nested models and the list come only from this
     * conversion.
     */
    public static SettingsModel fromJson(String jsonString) {
        f_2 gson = new f_2();
        return gson.i(jsonString, SettingsModel.class);
    }

    public static String toJson(SettingsModel model) {
        f_2 gson = new f_2();
        return gson.r(model);
    }

    public AdsModel getAdsModel() {
        return adsModel;
    }

    public AppVersionModel getAppVersionModel() {
        return appVersionModel;
    }

    public ModModel getModModel() {
        return modModel;
    }

    public ServerSettingsModel getServerSettingsModel() {
        return serverSettingsModel;
    }

    public List<SocialModel> getSocialModelArraylist() {
        return socialModelArraylist;
    }

    public boolean isFgActive() {
        return fg_active;
    }
}
