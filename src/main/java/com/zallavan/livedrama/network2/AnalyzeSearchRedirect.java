/*
 * Sends one request to the "analyzeSearchObjectByDoubleRedirect" endpoint with an id and a raw
 * data string, and hands the result to a callback. analyzeSearchByDoubleRedirect adds both values
 * to the JSONObject from DeviceInfo, encrypts the JSON text with AesCipher and queues a Volley
 * StringRequest that posts the cipher text. onResponse decrypts and parses the reply, and the
 * error listener covers transport failures, so each route ends in a ResultCallback call with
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
 * Keeps no per-request state beyond the Context and tag, so repeated calls on one instance each
 * build an independent request.
 */
public class AnalyzeSearchRedirect {
    private final Context context;
    /**
     * Starts as the class name, matching getClassName, and is both the Volley tag and the text
     * passed with each m.a.a.a call.
     */
    private String logTag = AnalyzeSearchRedirect.class.getName();

    /**
     * An empty or null tag, as StringUtils.isEmpty judges it, keeps the class-name default.
     */
    public AnalyzeSearchRedirect(Context context, final String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return AnalyzeSearchRedirect.class.getName();
    }

    /**
     * The first argument is "success" or "error"; the second is the reply's "data" text or a
     * message for the user.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * Asynchronous: nothing is returned, and callback fires once the queue delivers a reply or an
     * error.
     */
    public void analyzeSearchByDoubleRedirect(final String id, final String rawData, final ResultCallback callback) {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        // Plain concatenation, so the base URL from settings must already end with any separator
        // the endpoint path needs.
        String url = SettingsHelper.getInstance(context).getSettings().getBaseUrl() + "analyzeSearchObjectByDoubleRedirect";

        JSONObject requestBodyJsonObject = DeviceInfo.buildInfoJson(context);

        try {
            // JSONObject.put on Android throws only for a null name or a non-finite number, so
            // these puts do not reach the catch; a null id or rawData just leaves that key out.
            requestBodyJsonObject.put("id", id);
            requestBodyJsonObject.put("raw_data", rawData);

        } catch (JSONException ignored) {
        }

        // Encrypting the full JSON text means the server receives cipher text, not plain JSON.
        final String requestBody = AesCipher.encrypt(requestBodyJsonObject.toString());

        final int method;
        // Any key at all selects POST; GET would follow only if DeviceInfo returned an empty
        // object and both id and rawData were null.
        if (requestBodyJsonObject.length() != 0) {
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, AesCipher.decrypt(response));
                // An empty string skips decryption entirely and is answered with a
                // connectivity-dependent error.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        response = AesCipher.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // result 0 means success and the "data" value is passed on as text; any
                        // other integer is an error carrying the server's own message.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else {
                            // The device language "ar" picks the Arabic entry of "message"; every
                            // other language uses its "en" entry.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Any throw from decryption, JSON parsing or a missing key lands here, so
                        // the user sees the generic retry text instead of a crash.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // For an empty reply, being online yields the try-again text; being offline
                    // yields the no-internet text.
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
                // Every Volley failure, timeout or HTTP error status alike, gets the generic retry
                // text, with no offline check.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }


        }) {

            @Override
            public byte[] getBody() {
                try {
                    // Sends the encrypted string as UTF-8 bytes; a null cipher result means no
                    // body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares JSON with UTF-8, though the bytes are the AesCipher form of the JSON
                // text.
                return "application/json; charset=utf-8";
            }
        };


        // Volley's default timeout and 0 retries mean a single attempt with a time limit.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));

        // Tagging with logTag allows RequestQueue.cancelAll(logTag) to cancel this request along
        // with others using the same tag.
        stringRequest.setTag(logTag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }
}
