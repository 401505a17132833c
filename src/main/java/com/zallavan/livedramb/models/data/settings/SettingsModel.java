/*
 * Forms the root of the settings JSON. Gson parses one document into this model and its nested
 * server, version, social, ads and mod models, and writes it back out the same way. Each nested
 * object maps to the JSON key with the same name as its field.
 */
package com.zallavan.livedramb.models.data.settings;

import com.google.gson.Gson;

import java.util.List;

public class SettingsModel {

    private ServerSettingsModel serverSettingsModel;

    private AppVersionModel appVersionModel;

    private List<SocialModel> socialModelArraylist;
    private AdsModel adsModel;
    private ModModel modModel;

    private boolean fg_active;

    public SettingsModel() {
    }

    /**
     * If a nested key is missing, its getter returns null. fg_active defaults to false.
     */
    public static SettingsModel fromJson(String json) {
        return new Gson().fromJson(json, SettingsModel.class);
    }

    public static String toJson(SettingsModel bo) {
        return new Gson().toJson(bo);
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

    public boolean isFgActive() {
        return fg_active;
    }

    public List<SocialModel> getSocialModels() {
        return socialModelArraylist;
    }
}
