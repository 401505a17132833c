/*
 * Downloads the app settings from the base server and saves them when they differ from the stored
 * copy. fetchSettings sends the encrypted device info JSON in a Volley StringRequest with no
 * listeners, so all handling happens in parseNetworkResponse on Volley's worker thread. On result
 * 0 the stored and received settings are both serialized with SettingsModel.toJson and compared as
 * strings. Only a difference leads to SettingsHelper.saveSettings and a RefreshSettings object.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.settings.SettingsModel;
import com.zallavan.livedrama.models.event.RefreshSettings;

import e.a.a.v;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SettingsRequest {

    private final Context context;
    /**
     * Starts as the class name and is replaced only by a non-empty constructor argument; it tags
     * the queued request.
     */
    private String tag = SettingsRequest.class.getName();
    public SettingsRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName(){
        // Returns the same string the tag field starts with.
        return SettingsRequest.class.getName();
    }

    public void fetchSettings() {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);

        // The URL is read from the currently stored settings, with getSettings appended directly
        // to the base URL.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getBaseUrl() + "getSettings";
        JSONObject mInfo = DeviceInfo.buildInfoJson(context);
        // The body is the device info JSON, encrypted with AesCipher as one string.
        final String requestBody = AesCipher.encrypt(mInfo.toString());
        int methodMode = Request.Method.POST;

        // GET only if buildInfoJson returned an object with no keys.
        if (!(mInfo.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        // Null listeners mean the caller gets no result; changes surface only through the saved
        // settings and the RefreshSettings object.
        StringRequest stringRequest = new StringRequest(methodMode, mUrl, null, null) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The UTF-8 bytes of the encrypted JSON form the body, or null when that
                    // string is null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }

            // Stores the server settings only when they differ from the saved ones.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Volley runs this on a worker thread, so the settings comparison and save
                    // happen off the main thread.
                    String body = new String(response.data, "UTF-8");
                    m.a.a.a("Mira_test: %s: result = %s", tag, AesCipher.decrypt(body));

                    // An empty body skips the comparison but is still returned as success.
                    if (!StringUtils.isEmpty(body)) {
                        try {

                            String jsonString = AesCipher.decrypt(body);
                            JSONObject json = new JSONObject(jsonString);
                            // Only result 0 is acted on; any other code leaves the stored settings
                            // as they are.
                            if (json.getInt("result") == 0) {

                                String oldSettings = SettingsModel.toJson
                                        (SettingsHelper.getSettings(context));
                                // The received settings pass through fromJson and then toJson, so
                                // both strings come from the same serializer and can be compared
                                // directly.
                                String newSettings = SettingsModel.toJson(
                                        SettingsModel.fromJson(json.getJSONObject("settings").toString()));

                                if (!newSettings.equals(oldSettings)) {

                                    // What gets saved is the re-serialized string, not the raw
                                    // settings object from the server.
                                    SettingsHelper.saveSettings(context, newSettings);

                                    // RefreshSettings carries no data and is built only after the
                                    // save.
                                    org.greenrobot.eventbus.c_2.c().n(new RefreshSettings());
                                }
                                m.a.a.a(
                                        "Mira_test: Networking: %s: New Data = %s",
                                        tag,
                                        !newSettings.equals(oldSettings));
                            }
                        } catch (Exception e) {
                            // Decrypt, parse or save failures are swallowed here, and the body is
                            // still returned as success.
                            m.a.a.a(
                                    "Mira_test: Networking: %s: onResponse Exception = %s",
                                    tag,
                                    e.getMessage());
                        }
                    }

                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));

                } catch (final UnsupportedEncodingException e) {

                    m.a.a.a(
                            "Mira_test: Networking: %s: onErrorResponse = %s",
                            tag,
                            e.getMessage());

                    // Only a failure to decode the raw bytes as UTF-8 is reported to Volley as a
                    // ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Volley's default timeout and retry count, so a stalled connection ends in an error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0F));
        // Volley's RequestQueue.cancelAll(tag) can find this request by the same tag.
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
