/*
 * Sends an account registration to the server's "register" endpoint and reports the outcome to a
 * callback. register builds a JSON object from the app info plus the user's fields, encrypts it
 * with CryptoUtils and posts it through the shared Volley queue. The reply is decrypted and
 * parsed, and the outcome is passed to RegisterCallback. The message shown to the user is picked
 * by the device language. Failed parsing, an empty body or a Volley error all reach the callback
 * as an "error" with a localized retry or offline message.
 */
package com.zallavan.livedramb.network;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class RegisterRequest {

    /**
     * Serves as the log prefix, the Volley request tag and the queue tag. The constructor replaces
     * it only when a non-empty tag is passed, so a null or empty argument keeps the class name.
     */
    private String logTag = RegisterRequest.class.getName();
    private final Context context;

    public RegisterRequest(Context context, String logTag) {
        this.context = context;
        if(!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    /**
     * Returns the same string as the default logTag, so callers can find or cancel requests made
     * without a custom tag.
     */
    public static String getDefaultTag() {
        return RegisterRequest.class.getName();
    }

    public void register(final String id,
                         final String email,
                         final String username,
                         final String password,
                         final String gender,
                         final String os,
                         final String token,
                         final String version_name,
                         final String store,
                         final RegisterCallback callback) {

        Timber.d("XMPP: Networking: %s: run ", logTag);
        // The endpoint is the configured server URL with "register" appended directly, so the
        // stored URL must already end with a path separator.
        final String URL = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "register";

        // The parameter named os is sent under the key device_id, and token is sent under fcm_id.
        // A JSONException from put is ignored, and the request is still sent with whatever keys
        // were added.
        JSONObject jsonObject = AppInfo.buildInfoJson(context);
        try {
            jsonObject.put("id", id);
            jsonObject.put("email", email);
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("gender", gender);
            jsonObject.put("device_id", os);
            jsonObject.put("fcm_id", token);
            jsonObject.put("version_name", version_name);
            jsonObject.put("store", store);
        } catch (JSONException ignored) {
        }

        // The whole JSON text is encrypted into one string, and getBody sends that string as the
        // body. The content type still says JSON.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());
        Timber.d("XMPP: Networking: %s: jsonObject ", logTag);
        int requestMode;
        // 0 and 1 are Volley's Request.Method.GET and POST. Only an object with no keys at all
        // falls back to GET.
        if (jsonObject.length() == 0) {
            requestMode = 0; // GET
        } else {
            requestMode = 1; // POST
        }
        Request<String> send = new StringRequest(requestMode, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                Timber.d("XMPP: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));

                // An empty body never reaches the parser. It goes to the connectivity check below
                // instead.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        // requireNonNull turns a null decrypt into an exception. That exception, a
                        // JSON syntax error or a missing "result", "message", "data" or "code" key
                        // all end in the catch, which reports a generic retry.
                        JSONObject jsonObj = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(result)));
                        if (jsonObj.getInt("result") == 0) {
                            // The language check picks message.ar for Arabic locales and
                            // message.en for every other language. For example, on a French device
                            // the English text is shown.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("success", jsonObj.getJSONObject("message").getString("ar"), jsonObj.getString("data"), jsonObj.getString("code"));
                            } else {
                                callback.onResult("success", jsonObj.getJSONObject("message").getString("en"), jsonObj.getString("data"), jsonObj.getString("code"));
                            }
                        } else {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                // A non-zero result is passed on as an "error" carrying the
                                // server's localized text. The data and code arguments are empty
                                // strings here.
                                callback.onResult("error", jsonObj.getJSONObject("message").getString("ar"), "", "");
                            } else {
                                callback.onResult("error", jsonObj.getJSONObject("message").getString("en"), "", "");
                            }
                        }
                    } catch (Exception e) {
                        Timber.d("XMPP: Networking: %s: Exception = %s", logTag, e.getMessage());
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                    }
                } else {
                    // An empty reply is told apart by NetworkUtils.isOnline. An online device gets
                    // the retry message, and an offline device gets the no-internet message.
                    if (NetworkUtils.isOnline(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "", "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an HTTP error, reaches the caller as
                // the same generic retry message. The error detail is only logged.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                Timber.d("XMPP: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The encrypted body is encoded as UTF-8. It yields null only if requestBody
                    // is null or UTF-8 is unsupported, and Volley then sends no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Zero retries means a timeout fails at once to the error listener, so one tap never
        // registers twice.
        send.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        send.setTag(logTag);

        RequestManager.getInstance(context).addToRequestQueue(send, logTag);
    }

    /**
     * result is "success" or "error". On error, data and code are empty strings, so callers should
     * read them only after a success.
     */
    public interface RegisterCallback {
        void onResult(String result, String message, String data, String code);
    }

}
