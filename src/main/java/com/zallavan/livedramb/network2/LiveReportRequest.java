package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import timber.log.Timber;

/**
 * Reports a live entry by id; no callback, so the outcome is never reported.
 */
public class LiveReportRequest {
    private final Context context;
    private String logTag = LiveReportRequest.class.getName();

    public LiveReportRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public void reportLive(String idLive) {
        Timber.d("Mira_test: Networking: %s: run ", logTag);
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getServerUrl()
                + "reportLive";
        JSONObject json = AppInfo.buildInfoJson(context);
        // A failed put is ignored, and the report is sent without id_live.
        try {
            json.put("id_live", idLive);
        } catch (JSONException ignore) {
        }

        final String payload = CryptoUtils.encrypt(json.toString());

        // 0 = GET, 1 = POST
        int methodType = 0;
        if (json.length() != 0) methodType = 1;

        // Null listeners mean the server reply is discarded.
        Request<String> request = new StringRequest(
                methodType,
                url,
                null,
                null
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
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
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                10,
                1.0F));
        request.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }
}
