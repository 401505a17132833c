/*
 * Sends the login call to the server URL plus "login" through the app's shared Volley queue. The
 * reply is decrypted and parsed; "result" 0 with a non-empty "data" is a success, and the Arabic
 * or English server message is picked by the device language. Every other outcome, including parse
 * failures, empty replies and transport errors, reaches the callback as "error" with a message.
 * Each callback call is guarded, so a null callback just means the result is dropped.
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

/**
 * Sends the login call; the app info JSON is merged with the credentials, encoded with
 * CryptoUtils, and the reply is given to LoginCallback.
 */
public class LoginRequest {

    private final Context context;
    /**
     * Defaults to the class name and is replaced only by a non-empty constructor argument; it
     * prefixes log lines and tags the request in the Volley queue.
     */
    private String logTag = LoginRequest.class.getName();

    public LoginRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    /**
     * Same value as the default tag, for callers that do not pick their own.
     */
    public static String getDefaultTag() {
        return LoginRequest.class.getName();
    }

    public void sendLogin(String userId, String userPassword, String oneSignalId, String fcmId, String versionName, String store, LoginCallback callback) {
        Timber.d("XMPP: Networking: %s: run ", logTag);

        String method = "login";
        // The method name is appended directly, so a base URL ending in "/" yields base + "login".
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + method;
        // Credentials are added on top of the app info JSON; put replaces any app info key with
        // the same name.
        JSONObject nData = AppInfo.buildInfoJson(context);
        // A failing put leaves the fields added so far, and the request is still sent.
        try {
            nData.put("id", userId);
            nData.put("password", userPassword);
            nData.put("device_id", oneSignalId);
            nData.put("fcm_id", fcmId);
            nData.put("version_name", versionName);
            nData.put("store", store);

        } catch (JSONException e) {
        }
        // The whole JSON is encrypted into a single string, which getBody sends as UTF-8 bytes.
        final String requestBody = CryptoUtils.encrypt(nData.toString());
        // GET when there is nothing to send, else POST
        int requestMethod = (nData.length() == 0) ? 0 : 1;
        Request<String> stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the decrypted reply, credentials response included.
                Timber.d("XMPP: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(response));
                // An empty reply counts as failure; the online check picks "try again" or "no
                // internet" as the message.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jObj = new JSONObject(CryptoUtils.decrypt(response));
                        // Success needs both result 0 and non-empty data; result 0 with empty data
                        // takes the error branch and shows the server's message.
                        if (jObj.getInt("result") == 0 && jObj.has("data") && !StringUtils.isEmpty(jObj.getString("data"))) {
                            // Only the "ar" language uses message.ar; every other locale uses
                            // message.en.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (callback != null) {
                                    // userData is the raw "data" string and authCode is "code"; a
                                    // missing "code" throws into the catch and turns the reply
                                    // into a generic error.
                                    callback.onResult("success", jObj.getJSONObject("message").getString("ar"), jObj.getString("data"), jObj.getString("code"));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult("success", jObj.getJSONObject("message").getString("en"), jObj.getString("data"), jObj.getString("code"));
                                }
                            }
                        } else {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (callback != null) {
                                    // Errors pass empty strings, never null, for userData and
                                    // authCode.
                                    callback.onResult("error", jObj.getJSONObject("message").getString("ar"), "", "");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult("error", jObj.getJSONObject("message").getString("en"), "", "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Decrypt or parse failures and missing keys such as "result" or "message"
                        // all end here.
                        Timber.d("XMPP: Networking: %s: Exception = %s", logTag, e.getMessage());
                        if (callback != null) {
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                        }
                    }
                } else {
                    if (NetworkUtils.isOnline(context)) {
                        if (callback != null) {
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "", "");
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP error statuses all give "try again", without the online check
                // used for empty replies.
                if (callback != null) {
                    callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                }
                Timber.d("XMPP: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null encrypted body sends no body at all.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // The header declares JSON, while the body is the encrypted string built above.
                return "application/json; charset=utf-8";
            }
        };
        // Volley's default timeout, no retries, backoff 1: a login is never sent twice automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));


        // Tagging with logTag lets the queue find all requests of this sender by tag.
        stringRequest.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    /**
     * result is "success" or "error"; message is the text to show; userData and authCode are empty
     * on error.
     */
    public interface LoginCallback {
        void onResult(String result, String message, String userData, String authCode);
    }
}
