/*
 * Reports an episode page address to the server's reportShow endpoint through Volley, without
 * waiting for a result. The body is the app info JSON plus the episode, encrypted by CryptoUtils.
 * No listeners are attached, so the reply and any error are ignored. The retry policy allows up to
 * 10 retries, and Volley adds the current timeout times the multiplier on each retry, so with 1.0
 * the timeout doubles per attempt.
 */
package com.zallavan.livedramb.network3;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class ReportShowRequest {
    /**
     * Defaults to the class name. A non-empty tag passed to the constructor replaces it, and it
     * labels both the logs and the queued request.
     */
    private String tag = ReportShowRequest.class.getName();
    private final Context context;

    public ReportShowRequest(Context context, String tag) {
        this.context = context;

        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public void reportEpisode(String urlPage) {
        Timber.d("Nora_test: Networking: %s: run ", tag);

        // General Server
        String server_url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "reportShow";

        // Parameters
        JSONObject jsonBody = AppInfo.buildInfoJson(context);

        try {
            // org.json's put with a null value removes the key, so a null urlPage leaves only the
            // info fields.
            jsonBody.put("episode", urlPage);
        } catch (JSONException e) {
        }

        // The method is GET only when the JSON has no keys, for example a null urlPage with empty
        // info JSON. Otherwise it is POST with this encrypted text as the body.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());

        // Send the request
        StringRequest stringRequest = new StringRequest(
                jsonBody.length() == 0 ? Request.Method.GET : Request.Method.POST, server_url,
                null,
                /* errorListener */ null
        ) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // Sends the encrypted text as UTF-8 bytes. A null result from encrypt sends no
                    // body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };

        //set request timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                10,
                1.0f));

        // The same tag lets Volley's cancelAll(tag) drop this request while it is queued.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
