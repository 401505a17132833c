/*
 * Reports one live item by id to the API server's reportLive endpoint, putting the id inside the
 * encrypted device info JSON. No listener is attached, so the caller learns nothing of the
 * outcome, and the request is queued under the tag.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;

import e.a.a.v;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLiveRequest {

    private final Context context;
    /**
     * Starts as the class name, replaced only by a non-empty constructor argument, and tags the
     * queued request.
     */
    private String tag = ReportLiveRequest.class.getName();

    public ReportLiveRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public void reportLive(final String idLive) {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);
        // reportLive is appended directly to the configured API URL.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getApiUrl() + "reportLive";

        JSONObject json = DeviceInfo.buildInfoJson(context);

        try {
            // A null idLive makes org.json remove the key rather than store null, and a
            // JSONException is ignored, so a report can go out without an id.
            json.put("id_live", idLive);
        } catch (JSONException e) {
        }

        final String requestBody = AesCipher.encrypt(json.toString());
        int methodMode = Request.Method.POST;

        // GET only when the JSON has no keys, which a non-null idLive rules out.
        if (!(json.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        // Both listeners are null, so success and failure are not reported back.
        StringRequest stringRequest = new StringRequest(methodMode, mUrl, null, null) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is the UTF-8 bytes of the encrypted JSON, or null when that string
                    // is null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };

        // Volley's default socket timeout, with up to 10 retries, so the same report can reach
        // the server more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 10, 1.0F));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
