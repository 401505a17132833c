/*
 * Requests the list of show topics from the "getShowsTopics" endpoint and reports it through a
 * callback. Unlike requests that take an id, getShowsTopics sends only the JSONObject from
 * DeviceInfo, encrypted with AesCipher, in a queued Volley StringRequest. onResponse decrypts and
 * parses the reply, the error listener handles transport failures, and each path calls
 * ResultCallback with "success" or "error".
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

import org.json.JSONObject;

/**
 * Keeps the Context and a tag only; each getShowsTopics call queues a fresh request.
 */
public class ShowsTopics {
    private final Context context;
    /**
     * The class name is the default, equal to getClassName's value, and the field also serves as
     * the Volley request tag.
     */
    private String logTag = ShowsTopics.class.getName();

    /**
     * Only a tag StringUtils.isEmpty treats as non-empty replaces the default.
     */
    public ShowsTopics(Context context, final String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return ShowsTopics.class.getName();
    }

    /**
     * result is "success" or "error"; message is the topics "data" text or a message for the user.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * Takes no input beyond the callback; the request carries only what DeviceInfo provides, and
     * the answer arrives asynchronously.
     */
    public void getShowsTopics(final ResultCallback callback) {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        // The endpoint name is appended directly, so the base URL must already end with the needed
        // separator.
        String url = SettingsHelper.getInstance(context).getSettings().getBaseUrl() + "getShowsTopics";

        JSONObject requestBodyJsonObject = DeviceInfo.buildInfoJson(context);

        // Nothing is added here, so the encrypted body holds only the DeviceInfo fields.
        final String requestBody = AesCipher.encrypt(requestBodyJsonObject.toString());

        final int method;
        // With no keys of its own, the method here depends entirely on DeviceInfo: any key gives
        // POST, an empty object gives GET.
        if (requestBodyJsonObject.length() != 0) {
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, AesCipher.decrypt(response));
                // An empty reply is not decrypted and yields an error chosen by connectivity.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        response = AesCipher.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // result 0 passes "data" on as text, nested JSON included; any other
                        // integer is an error carrying the server's message.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else {
                            // Arabic devices get the "ar" text from "message"; all others get the
                            // "en" text.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Any throw from decryption, parsing or a missing key ends here with the
                        // generic retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty reply means try-again when online and no-internet when offline.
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
                // Volley errors of every kind give the generic retry text, with no connectivity
                // check.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }


        }) {

            @Override
            public byte[] getBody() {
                try {
                    // Sends the cipher text as UTF-8 bytes, or no body when encryption returned
                    // null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // The type says JSON, though the body is the AesCipher form of the JSON text.
                return "application/json; charset=utf-8";
            }
        };


        // One attempt, no retries, and Volley's default timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));

        // The shared tag lets RequestQueue.cancelAll(logTag) cancel this request with any others
        // carrying it.
        stringRequest.setTag(logTag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }
}
