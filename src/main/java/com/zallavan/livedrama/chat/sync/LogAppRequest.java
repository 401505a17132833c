/*
 * Sends one app log entry, a type and a value added to the device info JSON, to the log server and
 * gives nothing back to the caller. The JSON is encrypted with AesCipher and sent as the body of a
 * Volley StringRequest that has no listeners and is queued under the tag.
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

public class LogAppRequest {

    private final Context context;
    /**
     * Starts as the class name; a non-empty constructor argument replaces it, and the value tags
     * the request in the queue.
     */
    private String tag = LogAppRequest.class.getName();

    public LogAppRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public void logApp(final String type, final String value) {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);
        // Uses the log URL rather than the API URL, with logApp appended directly.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getLogUrl() + "logApp";

        JSONObject json = DeviceInfo.buildInfoJson(context);

        try {
            json.put("type", type);
            // A null value makes org.json remove the key instead of storing null, and a
            // JSONException is ignored, so an entry can go out without these keys.
            json.put("value", value);
        } catch (JSONException e) {
        }

        final String requestBody = AesCipher.encrypt(json.toString());
        int methodMode = Request.Method.POST;

        // GET is picked only when the JSON has no keys, which cannot happen once either type or
        // value is non-null.
        if (!(json.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        // With null listeners, success and failure both go unreported to the caller.
        StringRequest stringRequest = new StringRequest(methodMode, mUrl, null, null) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The UTF-8 bytes of the encrypted string form the whole body; a null string
                    // gives a null body.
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

        // Volley's default socket timeout, with up to 10 retries. A retried request may log the
        // same entry more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 10, 1.0F));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
