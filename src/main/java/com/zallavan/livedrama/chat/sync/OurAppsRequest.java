/*
 * Fetches data from the base server's getOurApps endpoint and reports it through an
 * OurAppsCallback as a status string and a message. Unlike the other requests in this package it
 * adds no device info: the JSON is a new empty object, so the request always goes out as GET. The
 * response listener decrypts the reply and passes the data field on result 0. Otherwise it reports
 * an error with the server's localized message or a string resource, and transport errors give the
 * retry message.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONObject;

public class OurAppsRequest {

    private final Context context;
    /**
     * Starts as the class name and is replaced only by a non-empty constructor argument; it tags
     * the queued request.
     */
    private String tag = OurAppsRequest.class.getName();

    public OurAppsRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName(){
        // Returns the same string the tag field starts with.
        return OurAppsRequest.class.getName();
    }

    public void fetchOurApps(final OurAppsCallback callback) {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);
        // Uses the base URL with getOurApps appended directly.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getBaseUrl() + "getOurApps";

        // A new empty object, so nothing about the device is included.
        JSONObject json = new JSONObject();

        final String requestBody = AesCipher.encrypt(json.toString());
        int methodMode = Request.Method.POST;

        // The object has no keys, so this branch always runs and the method is GET.
        if (!(json.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(methodMode, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        m.a.a.a("Mira_test: Networking: %s: result = %s", tag, AesCipher.decrypt(response));
                        // A non-empty reply is decrypted and parsed, and an empty one goes to the
                        // connectivity check below.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                String decoded = AesCipher.decrypt(response);
                                JSONObject json = new JSONObject(decoded);
                                // Result 0 passes the data field on as an unparsed string with
                                // status "success".
                                if (json.getInt("result") == 0) {
                                    callback.onResult("success", json.getString("data"));
                                } else {
                                    // Any other result is an error carrying the server's ar
                                    // message in Arabic locales and its en message otherwise.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", json.getJSONObject(
                                                "message").getString("ar"));
                                    } else {
                                        callback.onResult("error", json.getJSONObject(
                                                "message").getString("en"));
                                    }
                                }
                            } catch (Exception e) {
                                // Decryption, JSON or missing-key failures all collapse into
                                // message_try_again for the caller.
                                m.a.a.a(
                                        "Mira_test: Networking: %s: Exception = %s",
                                        tag,
                                        e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // An empty reply is reported as message_try_again when
                            // NetworkUtils.isOnline is true and message_no_internet when it is
                            // false.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and HTTP error statuses reach this listener and always produce
                        // message_try_again.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        m.a.a.a(
                                "Mira_test: Networking: %s: onErrorResponse = %s",
                                tag,
                                error.getMessage());
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The UTF-8 bytes of the encrypted empty object form the body.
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

        // Volley's default socket timeout, with up to 10 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 10, 1.0F));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    /**
     * Here res is "success" or "error"; msg is the data string on success and a display message on
     * error.
     */
    public interface OurAppsCallback {
        void onResult(String res, String msg);
    }
}
