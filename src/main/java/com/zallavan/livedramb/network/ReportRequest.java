/*
 * Sends a report about one user by another to the server's "report" endpoint. The payload is
 * built, encrypted and queued the same way as the other network requests. No listener is attached,
 * so the caller learns nothing about success or failure.
 */
package com.zallavan.livedramb.network;

import android.content.Context;

import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;
import com.zallavan.livedramb.info.AppInfo;
import com.android.volley.DefaultRetryPolicy;

public class ReportRequest {

    private final Context context;
    /**
     * Used as the log prefix and as the tag for cancelling the request. A null or empty
     * constructor argument keeps the class name.
     */
    private String logTag = ReportRequest.class.getName();

    public ReportRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getDefaultTag() {
        return ReportRequest.class.getName();
    }

    public void report(final String from, final String to) {
        Timber.d("XMPP: Networking: %s: run ", logTag);
        // The endpoint is the stored server URL followed directly by "report".
        final String URL = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "report";

        JSONObject jsonObject = AppInfo.buildInfoJson(context);
        try {
            // from is sent as "reporter" and to as "reported". A JSONException is swallowed and
            // the partial object is still sent.
            jsonObject.put("reporter", from);
            jsonObject.put("reported", to);
        } catch (JSONException ignored) {
        }

        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        int requestMode;
        // 0 is Volley's GET and 1 is POST. Only a keyless object would be sent as GET.
        if (jsonObject.length() == 0) {
            requestMode = 0; // GET
        } else {
            requestMode = 1; // POST
        }

        // Both listeners are null, so the server's reply and any Volley error are dropped. The
        // request is fire-and-forget.
        Request<String> send = new StringRequest(requestMode, URL, null, null) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is the encrypted string encoded as UTF-8, or null when there is no
                    // body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // With zero retries, a single timeout ends the attempt silently.
        send.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        send.setTag(logTag);

        RequestManager.getInstance(context).addToRequestQueue(send, logTag);
    }

}
