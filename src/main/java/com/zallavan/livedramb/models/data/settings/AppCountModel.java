/*
 * Keeps four usage counters, runs plus ads loaded, showed and failed, and persists them as JSON
 * through SettingsStore. Each static increment method loads the stored model, raises one counter
 * and saves the whole model back. The constructor takes adsLoaded before adsShowed, which is not
 * the order in which the fields are declared.
 */
package com.zallavan.livedramb.models.data.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.zallavan.livedramb.util.SettingsStore;

public class AppCountModel {

    private int runCount;
    private int adsShowed;
    private int adsFailed;
    private int adsLoaded;

    public AppCountModel(int runCount, int adsLoaded, int adsShowed, int adsFailed) {
        this.runCount = runCount;
        this.adsLoaded = adsLoaded;
        this.adsShowed = adsShowed;
        this.adsFailed = adsFailed;
    }

    /**
     * Gson returns null for null input, so callers get no model back if nothing was stored.
     */
    public static AppCountModel fromJson(String json) {
        return new Gson().fromJson(json, AppCountModel.class);
    }

    public static String toJson(AppCountModel bo) {
        return new Gson().toJson(bo);
    }

    /**
     * Relies on SettingsStore.getAppCountModel returning a model, because a null there would throw
     * on the next line. The whole model is saved, so all four counters are written back together.
     */
    public static void incrementAdsFailed(Context context) {
        AppCountModel appCountModel = SettingsStore.getAppCountModel(context);
        appCountModel.setAdsFailed(appCountModel.getAdsFailed() + 1);
        SettingsStore.saveAppCountModel(context, appCountModel);
    }

    /**
     * Uses the same load, raise and save sequence as incrementAdsFailed, applied to the loaded
     * counter. For example, a stored 7 is saved back as 8.
     */
    public static void incrementAdsLoaded(Context context) {
        AppCountModel appCountModel = SettingsStore.getAppCountModel(context);
        appCountModel.setAdsLoaded(appCountModel.getAdsLoaded() + 1);
        SettingsStore.saveAppCountModel(context, appCountModel);
    }

    /**
     * Uses the same load, raise and save sequence, applied to the showed counter. The other three
     * values are written back unchanged.
     */
    public static void incrementAdsShowed(Context context) {
        AppCountModel appCountModel = SettingsStore.getAppCountModel(context);
        appCountModel.setAdsShowed(appCountModel.getAdsShowed() + 1);
        SettingsStore.saveAppCountModel(context, appCountModel);
    }

    /**
     * Example: a stored runCount of 3 is saved as 4, while adsLoaded, adsShowed and adsFailed keep
     * their stored values.
     */
    public static void incrementRunCount(Context context) {
        AppCountModel appCountModel = SettingsStore.getAppCountModel(context);
        appCountModel.setRunCount(appCountModel.getRunCount() + 1);
        SettingsStore.saveAppCountModel(context, appCountModel);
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
