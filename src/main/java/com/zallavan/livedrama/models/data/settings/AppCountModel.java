/*
 * Tracks four counters: app runs, and ads loaded, shown and failed. Each static increment method
 * reads the current model with SettingsHelper.getAppCount, adds one to a single counter and saves
 * the whole model back with saveAppCount, so every call is a full read, change and save. fromJson
 * and toJson convert the model to and from JSON text through the object the code names gson.
 */
package com.zallavan.livedrama.models.data.settings;

import android.content.Context;

import com.zallavan.livedrama.helper.SettingsHelper;

import e.e.c.f_2;

public class AppCountModel {

    /**
     * Plain int counters; nothing here resets them or caps them.
     */
    private int runCount;
    private int adsLoaded;
    private int adsShowed;
    private int adsFailed;

    public AppCountModel(int runCount, int adsLoaded, int adsShowed, int adsFailed) {
        this.runCount = runCount;
        this.adsLoaded = adsLoaded;
        this.adsShowed = adsShowed;
        this.adsFailed = adsFailed;
    }


    public static AppCountModel fromJson(String jsonString) {
        f_2 gson = new f_2();
        return gson.i(jsonString, AppCountModel.class);
    }

    public static String toJson(AppCountModel model) {
        f_2 gson = new f_2();
        return gson.r(model);
    }

    public static void incrementAdsFailed(Context context) {
        AppCountModel model = SettingsHelper.getAppCount(context);
        // Example: a stored adsFailed of 3 is saved as 4, and the other three counters are saved
        // back as they were read.
        model.setAdsFailed(model.getAdsFailed() + 1);
        SettingsHelper.saveAppCount(context, model);
    }

    public static void incrementAdsLoaded(Context context) {
        AppCountModel model = SettingsHelper.getAppCount(context);
        model.setAdsLoaded(model.getAdsLoaded() + 1);
        SettingsHelper.saveAppCount(context, model);
    }

    public static void incrementAdsShowed(Context context) {
        AppCountModel model = SettingsHelper.getAppCount(context);
        model.setAdsShowed(model.getAdsShowed() + 1);
        SettingsHelper.saveAppCount(context, model);
    }

    public static void incrementRunCount(Context context) {
        AppCountModel model = SettingsHelper.getAppCount(context);
        // Uses the same read, add one and save cycle as the ad counters, applied to runCount.
        model.setRunCount(model.getRunCount() + 1);
        SettingsHelper.saveAppCount(context, model);
    }

    public int getAdsFailed() {
        return adsFailed;
    }

    public int getAdsLoaded() {
        return adsLoaded;
    }

    public int getAdsShowed() {
        return adsShowed;
    }

    public int getRunCount() {
        return runCount;
    }

    public void setAdsFailed(int adsFailed) {
        this.adsFailed = adsFailed;
    }

    public void setAdsLoaded(int adsLoaded) {
        this.adsLoaded = adsLoaded;
    }

    public void setAdsShowed(int adsShowed) {
        this.adsShowed = adsShowed;
    }

    public void setRunCount(int runCount) {
        this.runCount = runCount;
    }

}
