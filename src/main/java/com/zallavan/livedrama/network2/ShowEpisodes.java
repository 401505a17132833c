/*
 * Requests the episode list for a show id from the "getShowEpisodes" endpoint and passes the
 * outcome to a callback. getShowEpisodes takes the JSONObject from DeviceInfo, adds the id,
 * encrypts the JSON text with AesCipher and queues a Volley StringRequest carrying that cipher
 * text. The reply is decrypted and read in onResponse, and both that listener and the error
 * listener finish by calling ResultCallback with "success" or "error".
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
 * Stores just the Context and a tag; each getShowEpisodes call creates its own request, so calls
 * on one instance are independent.
 */
public class ShowEpisodes {
    private final Context context;
    /**
     * Falls back to the class name, the value getClassName also returns, and is reused as the
     * Volley request tag.
     */
    private String logTag = ShowEpisodes.class.getName();

    /**
     * Only a tag that StringUtils.isEmpty does not treat as empty replaces the class-name default.
     */
    public ShowEpisodes(Context context, final String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return ShowEpisodes.class.getName();
    }

    /**
     * result is "success" or "error"; message holds the reply's "data" text on success or a
     * user-facing message otherwise.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * Returns before any network work; the answer comes through callback once the queue finishes
     * the request.
     */
    public void getShowEpisodes(final String id, final ResultCallback callback) {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        m.a.a.a("Mira_test: Networking: %s: run ", id);
        // The base URL from settings is concatenated as is, so it must already end with the
        // separator the endpoint needs.
        String url = SettingsHelper.getInstance(context).getSettings().getBaseUrl() + "getShowEpisodes";

        JSONObject requestBodyJsonObject = DeviceInfo.buildInfoJson(context);

        try {
            // Android JSONObject.put fails only on a null name or a non-finite number, so this
            // catch stays unused; a null id drops the "id" key.
            requestBodyJsonObject.put("id", id);
        } catch (JSONException ignored) {
        }

        // The whole JSON text is turned into cipher text before sending, so getBody never sees
        // plain JSON.
        final String requestBody = AesCipher.encrypt(requestBodyJsonObject.toString());

        final int method;
        // A non-empty object gives POST; an empty one, possible only when DeviceInfo has no keys
        // and id is null, gives GET.
        if (requestBodyJsonObject.length() != 0) {
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, AesCipher.decrypt(response));
                // An empty reply bypasses decryption and is reported as an error chosen by
                // connectivity.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        response = AesCipher.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // {"result":0,...} is success and "data" is read as text, nested JSON
                        // included; any other integer is an error carrying the server's message.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else {
                            // Arabic-language devices read the "ar" entry of "message"; all others
                            // read "en".
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Decryption, parsing or missing keys all throw into this catch and share
                        // the generic retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty reply while online gives the try-again text; while offline it gives
                    // the no-internet text.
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
                // Every Volley error, including timeouts and HTTP error codes, yields the generic
                // text without checking connectivity.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }


        }) {

            @Override
            public byte[] getBody() {
                try {
                    // The cipher text is encoded as UTF-8; a null from AesCipher.encrypt produces
                    // no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // The declared type is JSON, although the bytes are the AesCipher output of the
                // JSON text.
                return "application/json; charset=utf-8";
            }
        };


        // Exactly one attempt, with Volley's default timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));

        // With this tag, RequestQueue.cancelAll(logTag) can cancel the request along with any
        // others sharing the tag.
        stringRequest.setTag(logTag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }
}
