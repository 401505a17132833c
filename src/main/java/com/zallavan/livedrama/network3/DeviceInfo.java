/*
 * Collects identity, version, locale, activation, store, purchase, coupon, ad and app-count state
 * into one JSONObject, which ActivateRequest encrypts and sends. Missing ids fall back to the
 * string "empty".
 */
package com.zallavan.livedrama.network3;

import android.content.Context;
import android.os.Build;

import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.billing.BillingCache;
import com.zallavan.livedrama.chat.model.MyInfoModel;
import com.zallavan.livedrama.helper.AppInfo;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.settings.AppCountModel;
import com.zallavan.livedrama.util.PrefManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static JSONObject buildInfoJson(Context context) {
        JSONObject deviceInfo = new JSONObject();
        String user_id = "empty";
        String device_id = "empty";

        // The stored values replace "empty" only when PrefManager returns non-null. If getId
        // itself returns null, put with a null value stores no user_id key.
        if (PrefManager.getUserInfo(context) != null) {
            user_id = PrefManager.getUserInfo(context).getId();
        }

        if (PrefManager.getDeviceId(context) != null) {
            device_id = PrefManager.getDeviceId(context);
        }

        // Stays at this default unless an activation exists and its type matches one of the three
        // cases. For FG, the type from the FG info is sent instead of the label.
        String activte_type = "KEY_ACTIVATED";

        if (context != null && SettingsHelper.isActivated(context)) {
            switch (SettingsHelper.getActivatedType(context)) {
                case "Xtream":
                    activte_type = "Xtream";
                    break;
                case "FG":
                    activte_type = SettingsHelper.getFgInfo(context).getType();
                    break;
                case "M3uUrl":
                    activte_type = "M3uUrl";
                    break;
            }
        }

        // Only JSONException is caught, and it ends the sequence. Keys put before the failing one
        // remain, and the partial object is still returned.
        try {
            deviceInfo.put("user_id", user_id);
            deviceInfo.put("device_id", device_id);
            // Sent as a string, so SDK level 33 becomes "33".
            deviceInfo.put("device_api", Integer.toString(Build.VERSION.SDK_INT));
            deviceInfo.put("version_name", AppInfo.getVersionName());
            deviceInfo.put("language", Locale.getDefault().getLanguage());
            deviceInfo.put("KEY_ACTIVATED_TYPE", activte_type);
            deviceInfo.put("store", AppInfo.getStore(context));
            deviceInfo.put("isStoreVersion", AppInfo.isStoreVersion(context));
            deviceInfo.put("isPremium", BillingCache.hasPurchases(context));
            deviceInfo.put("isCoupon_active", SettingsHelper.getSettings(context).getCoupon().isActive());
            deviceInfo.put("hideAds", AdManager.shouldSkipAd(context, ""));
            deviceInfo.put("appCount", AppCountModel.toJson(SettingsHelper.getAppCount(context)));
        } catch (JSONException ignored) {

        }

        return deviceInfo;
    }
}
