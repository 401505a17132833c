/*
 * Fetches one page of shows for an id from the "getShowsPage" endpoint and reports the result
 * through a callback. getShowsPage adds the id and page number to the JSONObject from DeviceInfo,
 * encrypts the JSON text with AesCipher and queues a Volley StringRequest whose body is that
 * cipher text. onResponse decrypts and parses the reply, the error listener covers transport
 * failures, and each ends in a ResultCallback call with "success" or "error".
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
 * Holds the Context and a tag only; each getShowsPage call, for example one per page, builds its
 * own request.
 */
public class ShowsPage {
    private final Context context;
    /**
     * Set to the class name unless the constructor gets a non-empty tag; getClassName returns the
     * same default and the value is reused as the Volley tag.
     */
    private String logTag = ShowsPage.class.getName();

    /**
     * StringUtils.isEmpty decides whether the supplied tag replaces the default.
     */
    public ShowsPage(Context context, final String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return ShowsPage.class.getName();
    }

    /**
     * result is "success" or "error"; message is the "data" text of the page or a message for the
     * user.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * Only queues the request; the page arrives through callback afterwards. page is sent as a
     * JSON number with no range check, so 0 or negative values reach the server unchanged.
     */
    public void getShowsPage(final String id, final int page, final ResultCallback callback) {
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        // Concatenated directly, so the base URL must already end with any separator the endpoint
        // needs.
        String url = SettingsHelper.getInstance(context).getSettings().getBaseUrl() + "getShowsPage";

        JSONObject requestBodyJsonObject = DeviceInfo.buildInfoJson(context);

        try {
            // On Android, put fails only for a null name or a non-finite number, and an int is
            // always finite, so the catch does not fire; a null id omits the "id" key.
            requestBodyJsonObject.put("id", id);
            requestBodyJsonObject.put("page", page);

        } catch (JSONException ignored) {
        }

        // The server receives this cipher text, not the plain JSON.
        final String requestBody = AesCipher.encrypt(requestBodyJsonObject.toString());

        final int method;
        // Since "page" is always added, the object is never empty here, so this always selects
        // POST.
        if (requestBodyJsonObject.length() != 0) {
            method = Request.Method.POST;
        } else {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, AesCipher.decrypt(response));
                // An empty reply is not decrypted and turns into a connectivity-dependent error.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        response = AesCipher.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A 0 in "result" forwards "data" as text, nested JSON included; any other
                        // integer is an error carrying the server's message.
                        if (jsonObject.getInt("result") == 0) {
                            callback.onResult("success", jsonObject.getString("data"));
                        } else {
                            // Devices set to Arabic get the "ar" entry of "message"; all others
                            // get "en".
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Thrown decryption, parsing or missing-key errors all produce the same
                        // generic retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // When the reply is empty, online devices see try-again and offline ones see
                    // no-internet.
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
                // All Volley failures, timeouts and HTTP errors included, give the generic retry
                // text without an offline check.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }


        }) {

            @Override
            public byte[] getBody() {
                try {
                    // The cipher string is sent as UTF-8 bytes; a null cipher string means no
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
                // Declares JSON though the bytes are the AesCipher form of the JSON text.
                return "application/json; charset=utf-8";
            }
        };


        // A single attempt with Volley's default timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));

        // RequestQueue.cancelAll(logTag) can drop this request along with others that share the
        // tag.
        stringRequest.setTag(logTag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }
}
