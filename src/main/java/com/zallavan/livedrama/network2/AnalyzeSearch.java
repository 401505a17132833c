/*
 * Sends one request to the "analyzeSearchObject" endpoint for an id and reports the outcome
 * through a two-string callback. analyzeSearch merges the id into the JSONObject from DeviceInfo,
 * encrypts its text with AesCipher, and queues a Volley StringRequest whose getBody sends those
 * bytes. The reply is decrypted and parsed in onResponse, and every path, network failures
 * included, ends in a ResultCallback call with "success" or "error".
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
 * Holds only the Context and a tag; each analyzeSearch call builds and queues its own request, so
 * one instance can issue several.
 */
public class AnalyzeSearch {
    private final Context context;
    /**
     * Defaults to the fully qualified class name, the same value getClassName returns, and doubles
     * as the Volley request tag.
     */
    private String logTag = AnalyzeSearch.class.getName();

    /**
     * A logTag that StringUtils.isEmpty reports as empty leaves the class-name default in place.
     */
    public AnalyzeSearch(Context context, final String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return AnalyzeSearch.class.getName();
    }

    /**
     * result is "success" or "error"; message is the server's "data" text on success, or text for
     * the user on error.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * Returns at once; the outcome reaches callback later, once the queue has run the request.
     */
    public void analyzeSearch(final String id, final ResultCallback callback) {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        // The endpoint name is appended with no separator, so the configured base URL must already
        // end with the separator the path needs.
        String url = SettingsHelper.getInstance(context).getSettings().getBaseUrl() + "analyzeSearchObject";

        JSONObject requestBodyJsonObject = DeviceInfo.buildInfoJson(context);

        try {
            // Android's JSONObject.put throws only for a null key or a non-finite number, so this
            // catch does not fire here; a null id removes the "id" key instead of storing null.
            requestBodyJsonObject.put("id", id);
        } catch (JSONException ignored) {
        }

        // The whole JSON text is encrypted, so the body carries cipher text rather than readable
        // JSON.
        final String requestBody = AesCipher.encrypt(requestBodyJsonObject.toString());

        final int method;
        // POST whenever the object has at least one key; GET only when it is empty, for example
        // when DeviceInfo gave no keys and id was null.
        if (requestBodyJsonObject.length() != 0) {
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, AesCipher.decrypt(response));
                // An empty reply skips decryption and parsing and becomes an error whose text
                // depends on connectivity.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        response = AesCipher.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply such as {"result":0,"data":...} succeeds; any other integer
                        // counts as a server error. getString turns a nested object or number in
                        // "data" into text.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else {
                            // Only the "ar" language code selects the Arabic entry; every other
                            // locale reads "en" from the "message" object.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Reached when decryption, parsing or a missing key ("result", "data",
                        // "message" or its language entry) throws; all get the same generic text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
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
                // Timeouts, HTTP error statuses and connection failures all map to the generic
                // text, without the offline check used for empty replies.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }


        }) {

            @Override
            public byte[] getBody() {
                try {
                    // A null from AesCipher.encrypt becomes a null body; otherwise the cipher text
                    // goes out as UTF-8 bytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // The header names JSON even though the bytes are the AesCipher form of the JSON
                // text.
                return "application/json; charset=utf-8";
            }
        };


        // Volley's default timeout with 0 retries gives exactly one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));

        // The tag lets RequestQueue.cancelAll(logTag) drop this request together with any others
        // sharing it.
        stringRequest.setTag(logTag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }
}
