/*
 * Assembles a JSON snapshot of the app's install and account state: user and device ids, SDK
 * level, version, locale language, activation type, store, premium and ad flags, and app counts.
 * Values come from static helpers that read stored preferences and settings. The object is
 * returned even if a put fails, and then holds only the keys written before that point.
 */
package com.zallavan.livedramb.info;

import android.content.Context;
import android.os.Build;

import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.models.data.settings.AppCountModel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    public static JSONObject buildInfoJson(Context context) {
        JSONObject jsonInfo = new JSONObject();
        // Both ids default to "empty", so their keys are written even when nothing is stored.
        String user_id = "empty";
        String device_id = "empty";
        if (PrefManager.getUserInfo(context) != null) {
            user_id = PrefManager.getUserInfo(context).getId();
        }
        if (PrefManager.getDeviceId(context) != null) {
            device_id = PrefManager.getDeviceId(context);
        }
        // Stays "KEY_ACTIVATED" unless the app is activated. When activated, M3uUrl and Xtream are
        // reported by name, FG reports the code from the FG settings, and any other type keeps the
        // default.
        String KEY_ACTIVATED_TYPE = "KEY_ACTIVATED";
        if (context != null && SettingsStore.isActivated(context)) {
            switch (SettingsStore.getActivationType(context)) {
                case "M3uUrl":
                    KEY_ACTIVATED_TYPE = "M3uUrl";
                    break;
                case "Xtream":
                    KEY_ACTIVATED_TYPE = "Xtream";
                    break;
                case "FG":
                    KEY_ACTIVATED_TYPE = SettingsStore.getFgSettings(context).getCode();
                    break;
                default:
                    KEY_ACTIVATED_TYPE = "KEY_ACTIVATED";
                    break;
            }

        }

        // A JSONException stops the remaining puts, and keys added before it stay in the returned
        // object.
        try {
            jsonInfo.put("user_id", user_id);
            jsonInfo.put("device_id", device_id);
            // The SDK level is sent as a string, e.g. "33" rather than the number 33.
            jsonInfo.put("device_api", Integer.toString(Build.VERSION.SDK_INT));
            jsonInfo.put("version_name", DeviceUtils.getVersionName());
            jsonInfo.put("language", Locale.getDefault().getLanguage());
            jsonInfo.put("KEY_ACTIVATED_TYPE", KEY_ACTIVATED_TYPE);
            jsonInfo.put("store", DeviceUtils.getStore(context));
            jsonInfo.put("isStoreVersion", DeviceUtils.isStoreVersion(context));
            jsonInfo.put("isPremium", PremiumUtils.isPremium(context));
            jsonInfo.put("isCoupon_active", SettingsStore.getSettings(context).getAdsModel().isCouponActive());
            jsonInfo.put("hideAds", AdHelper.canShowAds(context, ""));
            jsonInfo.put("appCount", AppCountModel.toJson(SettingsStore.getAppCountModel(context)));
        } catch (JSONException ignored) {
        }

        return jsonInfo;
    }
}
