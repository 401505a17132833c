package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.models.data.settings.SettingsModel;
import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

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
        Timber.d("Mira_test: Networking: %s: run ", logTag);
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getServerUrl()
                + "getSettings";
        JSONObject json = AppInfo.buildInfoJson(context);

        final String payload = CryptoUtils.encrypt(json.toString());

        // 0 = GET, 1 = POST
        int methodType = 0;
        if (json.length() != 0) methodType = 1;

        Request<String> request = new StringRequest(
                methodType,
                url,
                null,
                null
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String result = new String(response.data, "UTF-8");
                    Timber.d("Mira_test: %s: result = %s", logTag, CryptoUtils.decrypt(result));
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
                                    EventBus.getDefault().post(new RefreshSettings());
                                }
                                Timber.d("Mira_test: Networking: %s: New Data = %s", logTag, !newSettings.equals(oldSettings));
                            }
                        } catch (Exception e) {
                            Timber.d("Mira_test: Networking: %s: onResponse Exception = %s", logTag, e.getMessage());
                        }
                    }

                    // The undecrypted body is returned regardless of whether the settings changed.
                    return Response.success(
                            result,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException ex) {
                    Timber.d("Mira_test: Networking: %s: onErrorResponse = %s", logTag, ex.getMessage());
                    return Response.error(new ParseError(ex));
                }
            }

            @Override
            public byte[] getBody() {
                try {
                    return payload == null ? null : payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", payload, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0F));
        request.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }
}
