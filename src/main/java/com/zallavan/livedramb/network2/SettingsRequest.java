package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.models.data.settings.SettingsModel;
import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Fetches server settings and stores them only when they differ from the saved copy.
 */
public class SettingsRequest {
    private final Context context;
    private String logTag = SettingsRequest.class.getName();

    public SettingsRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return SettingsRequest.class.getName();
    }

    public void fetchSettings() {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getApiUrl()
                + "getSettings";
        JSONObject json = AppInfo.buildInfoJson(context);

        final String payload = CryptoUtils.encrypt(json.toString());

        // 0 = GET, 1 = POST
        int methodType = 0;
        if (json.length() != 0) methodType = 1;

        e.a.a.n<String> request = new e.a.a.x.o(
                methodType,
                url,
                null,
                null
        ) {
            @Override
            protected e.a.a.p<String> H(e.a.a.k_2 response) {
                try {
                    String result = new String(response.b, "UTF-8");
                    m.a.a.a("Mira_test: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(result)));
                            if (object.getInt("result") == 0) {
                                // Both sides go through toJson so the string compare ignores field
                                // order and formatting of the raw response.
                                String oldSettings = SettingsModel.toJson(SettingsStore.getSettings(context));
                                String newSettings = SettingsModel.toJson(SettingsModel.fromJson(object.getJSONObject("settings").toString()));
                                if (!newSettings.equals(oldSettings)) {
                                    // Saving before posting RefreshSettings lets subscribers read
                                    // the new values from SettingsStore.
                                    SettingsStore.saveSettings(context, newSettings);
                                    org.greenrobot.eventbus.c_2.c().n(new RefreshSettings());
                                }
                                m.a.a.a("Mira_test: Networking: %s: New Data = %s", logTag, !newSettings.equals(oldSettings));
                            }
                        } catch (Exception e) {
                            m.a.a.a("Mira_test: Networking: %s: onResponse Exception = %s", logTag, e.getMessage());
                        }
                    }

                    // The undecrypted body is returned regardless of whether the settings changed.
                    return e.a.a.p.c(
                            result,
                            e.a.a.x.g_2.e(response));
                } catch (UnsupportedEncodingException ex) {
                    m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, ex.getMessage());
                    return e.a.a.p.a(new e.a.a.m_2(ex));
                }
            }

            @Override
            public byte[] j() {
                try {
                    return payload == null ? null : payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s", payload, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }
        };
        request.M(new e.a.a.e_2(
                0,
                1000,
                1.0F));
        request.O(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }
}
