/*
 * Asks the redirect server's getLiveByRedirect endpoint to resolve a stream for an id, url and
 * agent, and reports back through ResultCallback. sendRequest extends the app-info JSON from
 * AppInfo with those three values and encrypts it with CryptoUtils. It then queues a
 * single-attempt Volley request with the encrypted text as the body. The response listener
 * decrypts the reply and maps its result code to either the data field or a localized server
 * message. Transport errors and parsing failures give a generic retry text.
 */
package com.zallavan.livedramb.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class RedirectRequest {

    /**
     * Used for logs, as the Volley tag and as the queue key; a non-empty instance string given to
     * the constructor replaces it.
     */
    private String logTag = RedirectRequest.class.getName();

    private final Context context;

    /**
     * result is "success" or "error". message holds the server's data field, the server's
     * localized message, or an app error text.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    public RedirectRequest(Context context, String instance) {
        this.context = context;
        if (StringUtils.isEmpty(instance) == false) {
            this.logTag = instance;
        }
    }

    public static String getClassName() {
        return RedirectRequest.class.getName();
    }

    public void sendRequest(final String id, final String url, final String agent, final ResultCallback callback) {

        Timber.d("Lana_test: Networking: %s: run ", logTag);

        // The endpoint name is appended directly to the stored redirect base URL, so that base
        // must end with a path separator.
        String url_server = SettingsStore.getSettings(context).getServerSettingsModel().getRedirectUrl() + "getLiveByRedirect";

        JSONObject jsonParam = AppInfo.buildInfoJson(context);
        try {
            jsonParam.put("id", id);
            jsonParam.put("url", url);
            jsonParam.put("agent", agent);
        } catch (JSONException ignore) {
        }
        // The whole JSON payload is encrypted as one string, and that ciphertext is the body.
        final String requestBody = CryptoUtils.encrypt(jsonParam.toString());

        final int method;
        // GET is chosen only when the object has no keys at all; otherwise the encrypted body goes
        // out by POST.
        if (jsonParam.length() == 0) {
            method = Request.Method.GET;
        } else {
            method = Request.Method.POST;
        }

        StringRequest stringRequest = new StringRequest(method, url_server, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This log line decrypts the reply on its own; the reply is decrypted again below
                // for parsing.
                Timber.d("Lana_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(response));

                if (StringUtils.isEmpty(response) == false) {
                    try {

                        // A failure to decrypt, parse, or read result, data or message is caught
                        // below and becomes the generic retry message.
                        response = CryptoUtils.decrypt(response);
                        JSONObject jsonObject = new JSONObject(response);

                        // 0 = Success

                        if (jsonObject.getInt("result") == 0) {

                            // Success
                            callback.onResult("success", jsonObject.getString("data"));

                        } else {
                            // The message object is expected to hold "ar" and "en" strings. The
                            // Arabic text is chosen for an Arabic device language, and English
                            // otherwise.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                            }
                        }

                    } catch (Exception e) {
                        Timber.d("Lana_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty reply is a failure, reported as the no-internet message when
                    // offline and the retry message otherwise.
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
                // Every timeout, connection failure and HTTP error status yields the same retry
                // message.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                Timber.d("Lana_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is the UTF-8 encoding of the encrypted string.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Volley's default timeout with 0 retries and a backoff multiplier of 1 gives exactly one
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));

        stringRequest.setTag(logTag);

        RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);

    }

}
