/*
 * Asks the server to start a password reset by sending user id and email, added to the app info
 * JSON, to the server URL plus "passwordResetRequest". The encrypted JSON is posted through the
 * shared Volley queue, and the decrypted reply's "result" 0 means success. The message comes from
 * the server in Arabic or English by device language, or from local resources when the reply is
 * empty, unreadable or the request fails. The callback is used without a null check, so callers
 * must pass one.
 */
package com.zallavan.livedramb.network;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.RequestManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import timber.log.Timber;

public class PasswordResetRequest {

    private final Context context;
    /**
     * Defaults to the class name and is replaced only by a non-empty constructor argument; it is
     * also the Volley tag.
     */
    private String logTag = PasswordResetRequest.class.getName();

    public PasswordResetRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    /**
     * Same value as the default tag.
     */
    public static String getDefaultTag() {
        return PasswordResetRequest.class.getName();
    }

    public void requestPasswordReset(String userId, String userEmail, PasswordResetCallback callback) {
        Timber.d("XMPP: Networking: %s: run ", logTag);

        String method = "passwordResetRequest";
        // The method name is appended to the base URL with no separator added.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + method;
        // Id and email go on top of the app info JSON, replacing any equal keys.
        JSONObject nData = AppInfo.buildInfoJson(context);
        try {
            nData.put("id", userId);
            nData.put("email", userEmail);

        } catch (JSONException e) {
        }
        // The JSON is encrypted into one string, sent as UTF-8 by getBody.
        final String requestBody = CryptoUtils.encrypt(nData.toString());
        // GET when there is nothing to send, else POST
        int requestMethod = (nData.length() == 0) ? 0 : 1;
        Request<String> stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the decrypted reply before it is checked for emptiness.
                Timber.d("XMPP: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(response));
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jObj = new JSONObject(CryptoUtils.decrypt(response));
                        // Success depends on "result" alone; no "data" field is read.
                        if (jObj.getInt("result") == 0) {
                            // Only the "ar" language uses message.ar; every other locale falls
                            // back to message.en.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("success", jObj.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("success", jObj.getJSONObject("message").getString("en"));
                            }
                        } else {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jObj.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult("error", jObj.getJSONObject("message").getString("en"));
                            }
                        }
                    } catch (Exception e) {
                        Timber.d("XMPP: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Any decrypt or parse failure, or a missing key, reports the generic
                        // retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // For an empty reply, connectivity picks "try again" or "no internet".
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
                // Every transport error, such as a timeout or an HTTP error status, is reported as
                // "try again".
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                Timber.d("XMPP: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null encrypted body means no body is sent.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // The JSON content type is declared for the encrypted string body.
                return "application/json; charset=utf-8";
            }
        };
        // Volley's default timeout with no retries, so a reset request is never sent twice automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));


        // The tag groups this request with others of the same logTag in the queue.
        stringRequest.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    /**
     * result is "success" or "error", and message is the text to display.
     */
    public interface PasswordResetCallback {
        void onResult(String result, String message);
    }
}
