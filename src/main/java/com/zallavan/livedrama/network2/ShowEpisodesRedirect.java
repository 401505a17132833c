/*
 * Requests show episodes from the "getShowEpisodesByDoubleRedirect" endpoint using an id and a raw
 * data string, and reports the result through a callback. getShowEpisodesByDoubleRedirect adds
 * both values to the JSONObject from DeviceInfo, encrypts the JSON text with AesCipher and queues
 * a Volley StringRequest that sends the cipher text. onResponse decrypts and reads the reply while
 * the error listener handles transport failures, and both end by calling ResultCallback with
 * "success" or "error".
 */
package com.zallavan.livedrama.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries only the Context and a tag, so one instance may launch several independent requests.
 */
public class ShowEpisodesRedirect {
    private final Context context;
    /**
     * Defaults to the class name, identical to getClassName's value, and also serves as the Volley
     * tag.
     */
    private String logTag = ShowEpisodesRedirect.class.getName();

    /**
     * The class-name default survives any tag StringUtils.isEmpty considers empty, null included.
     */
    public ShowEpisodesRedirect(Context context, final String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return ShowEpisodesRedirect.class.getName();
    }

    /**
     * The first string is "success" or "error"; the second is the "data" text or a message meant
     * for the user.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * Non-blocking: the method only queues the request, and callback runs later with the outcome.
     */
    public void getShowEpisodesByDoubleRedirect(final String id, final String rawData, final ResultCallback callback) {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        // Joined without a separator, so the settings base URL must already end with whatever the
        // path requires.
        String url = SettingsHelper.getInstance(context).getSettings().getBaseUrl() + "getShowEpisodesByDoubleRedirect";

        JSONObject requestBodyJsonObject = DeviceInfo.buildInfoJson(context);

        try {
            // Android's put throws only for a null name or non-finite number, so these calls do
            // not reach the catch; null values simply leave their keys out.
            requestBodyJsonObject.put("id", id);
            requestBodyJsonObject.put("raw_data", rawData);

        } catch (JSONException ignored) {
        }

        // Encrypting the serialized JSON means the transmitted body is cipher text.
        final String requestBody = AesCipher.encrypt(requestBodyJsonObject.toString());

        final int method;
        // POST is used for any object with keys; GET only if DeviceInfo's object was empty and
        // both added values were null.
        if (requestBodyJsonObject.length() != 0) {
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, AesCipher.decrypt(response));
                // Empty replies are not decrypted; they become an error chosen by connectivity.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        response = AesCipher.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A "result" of 0 passes "data" on as text, even when it is nested JSON;
                        // any other integer is an error carrying the server's message.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else {
                            // The Arabic entry of "message" is used only when the device language
                            // is "ar"; otherwise the "en" entry is used.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Failed decryption, bad JSON or an absent key all arrive here and give
                        // the user the generic retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // For empty replies, connectivity picks the message: online means try again,
                    // offline means no internet.
                    if (NetworkUtils.isOnline(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, timeout or HTTP status alike, maps to the generic retry text
                // with no connectivity check.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }


        }) {

            @Override
            public byte[] getBody() {
                try {
                    // The encrypted string becomes UTF-8 bytes; a null result from encryption
                    // means the request has no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // JSON is declared as the type even though the body holds the AesCipher form of
                // the JSON text.
                return "application/json; charset=utf-8";
            }
        };


        // A single attempt with no retries and Volley's default timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));

        // Sharing logTag as the tag lets RequestQueue.cancelAll(logTag) cancel this request with
        // others of the same tag.
        stringRequest.setTag(logTag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }
}
