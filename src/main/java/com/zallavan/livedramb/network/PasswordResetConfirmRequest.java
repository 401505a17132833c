/*
 * Confirms a password reset by sending user id, email, the reset code and the new password, added
 * to the app info JSON, to the server URL plus "passwordResetResponse". The body is the encrypted
 * JSON, and the encrypted reply is decrypted and parsed. "result" 0 means success with no data
 * required, and the message is chosen by device language. Every failure becomes "error" with a
 * message. The callback is called without a null check, so callers must supply one.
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

public class PasswordResetConfirmRequest {

    private final Context context;
    /**
     * Defaults to the class name and is replaced only by a non-empty constructor argument; it is
     * also the queue tag.
     */
    private String logTag = PasswordResetConfirmRequest.class.getName();

    public PasswordResetConfirmRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    /**
     * Same value as the default tag.
     */
    public static String getDefaultTag() {
        return PasswordResetConfirmRequest.class.getName();
    }

    public void confirmPasswordReset(String userId, String userEmail, String code, String password, PasswordResetConfirmCallback callback) {
        Timber.d("XMPP: Networking: %s: run ", logTag);

        String method = "passwordResetResponse";
        // Base URL and method are joined directly, so the base must end with the path separator.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + method;
        // Reset fields are added to the app info JSON; equal keys are overwritten.
        JSONObject nData = AppInfo.buildInfoJson(context);
        try {
            nData.put("id", userId);
            nData.put("email", userEmail);
            nData.put("code", code);
            nData.put("password", password);

        } catch (JSONException e) {
        }
        // The whole payload, new password included, is encrypted as one string.
        final String requestBody = CryptoUtils.encrypt(nData.toString());
        // GET when there is nothing to send, else POST
        int requestMethod = (nData.length() == 0) ? 0 : 1;
        Request<String> stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the decrypted reply on every response.
                Timber.d("XMPP: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(response));
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jObj = new JSONObject(CryptoUtils.decrypt(response));
                        // Only "result" is checked; any value other than 0 is an error carrying
                        // the server's message.
                        if (jObj.getInt("result") == 0) {
                            // "ar" devices get message.ar, all others message.en.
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
                        // Decrypt failures, invalid JSON and missing "result" or "message" keys
                        // all give the generic retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty reply is told apart by connectivity: online gives "try again",
                    // offline "no internet".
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
                // Transport errors always report "try again", whatever the connectivity.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                Timber.d("XMPP: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the encrypted string; null encryption output sends no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declared as JSON even though the body is the encrypted string.
                return "application/json; charset=utf-8";
            }
        };
        // Default timeout with no retries, so a confirmation is never resent automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));


        // Tags the request with logTag inside the shared queue.
        stringRequest.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    /**
     * result is "success" or "error"; message is ready to show to the user.
     */
    public interface PasswordResetConfirmCallback {
        void onResult(String result, String message);
    }
}
