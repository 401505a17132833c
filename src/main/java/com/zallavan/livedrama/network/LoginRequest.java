/*
 * Sends a login call to the configured API and reports the outcome through a LoginCallback. login
 * starts from the device-info JSON, adds the credential, device, fcm_id, version and store fields,
 * encrypts the whole body with AesCipher, and queues it through RequestQueueManager under logTag.
 * A decrypted reply counts as success only when result is 0 and data is non-empty. The message
 * text comes from the "ar" or "en" entry, chosen by device language. Empty replies, parse
 * failures, missing keys and transport errors all reach a non-null callback as "error" with a
 * local resource string.
 */
package com.zallavan.livedrama.network;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import e.a.a.n;
import e.a.a.u;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
    /**
     * Defaults to the class name. The constructor swaps in any non-empty tag, and the same value
     * is attached to the queued request.
     */
    private String logTag = LoginRequest.class.getName();
    private final Context context;

    public LoginRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return LoginRequest.class.getName();
    }

    public void login(
            final String UserId,
            final String UserPassword,
            final String deviceId,
            final String fbId,
            final String versionName,
            final String store,
            final LoginCallback callback
    ) {

        m.a.a.a("XMPP: Networking: %s: run ",
                logTag
        );

        // No separator is added between the API base and "login", so the configured base must
        // already end with one.
        String url = SettingsHelper.getInstance(context).getSettings().getApiUrl() + "login";

        JSONObject jsonBody = DeviceInfo.buildInfoJson(context);

        // A JSONException is swallowed, and the request still goes out with whatever keys were
        // added.
        try {
            jsonBody.put("id", UserId);
            jsonBody.put("password", UserPassword);
            jsonBody.put("device_id", deviceId);
            jsonBody.put("fcm_id", fbId);
            jsonBody.put("version_name", versionName);
            jsonBody.put("store", store);
        } catch (JSONException e) {
        }

        // The JSON text is encrypted into one string, and that string is what j() returns as the
        // request body.
        final String requestBody = AesCipher.encrypt(jsonBody.toString());
        int requestMethod;

        // GET without a body, POST otherwise
        if (jsonBody.length() == 0) {
            requestMethod = 0;
        } else {
            requestMethod = 1;
        }


        n<String> stringRequest = new o(requestMethod, url, new e.a.a.p.b<String>() {
            @Override
            public void a(String response) {
                m.a.a.a("XMPP: Networking: %s: result = %s",
                        logTag,
                        AesCipher.decrypt(response));

                // An empty reply is never parsed. The connectivity check chooses between
                // message_try_again and message_no_internet.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject resultObj = new JSONObject(AesCipher.decrypt(response));

                        // Success needs result 0 and a non-empty data value. For example,
                        // {"result":0,"data":""} takes the else branch, and the callback gets
                        // "error" with the server's message. A missing result, message or code key
                        // throws and lands in the catch.
                        if (resultObj.getInt("result") == 0 && resultObj.has("data") && !StringUtils.isEmpty(resultObj.getString("data"))) {
                            // Only a default locale language of "ar" picks message.ar; every other
                            // language, such as "fr", gets message.en.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (callback != null)
                                    callback.onResult(
                                            "success",
                                            resultObj.getJSONObject("message").getString("ar"),
                                            resultObj.getString("data"),
                                            resultObj.getString("code"));
                            } else {
                                if (callback != null)
                                    callback.onResult(
                                            "success",
                                            resultObj.getJSONObject("message").getString("en"),
                                            resultObj.getString("data"),
                                            resultObj.getString("code"));
                            }
                        } else {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (callback != null)
                                    callback.onResult(
                                            "error",
                                            resultObj.getJSONObject("message").getString("ar"),
                                            "",
                                            "");
                            } else {
                                if (callback != null)
                                    callback.onResult(
                                            "error",
                                            resultObj.getJSONObject("message").getString("en"),
                                            "",
                                            "");
                            }
                        }

                    } catch (Exception e1) {
                        m.a.a.a("XMPP: Networking: %s: Exception = %s",
                                logTag,
                                e1.getMessage());

                        // The callback runs inside the try, so an exception thrown by the callback
                        // itself also reaches here and leads to a second, "error" call.
                        if (callback != null)
                            callback.onResult(
                                    "error",
                                    context.getResources().getString(R.string.message_try_again),
                                    "",
                                    "");
                    }
                } else {
                    if (NetworkUtils.isConnected(context)) {
                        if (callback != null)
                            callback.onResult(
                                    "error",
                                    context.getResources().getString(R.string.message_try_again),
                                    "",
                                    "");
                    } else {
                        if (callback != null)
                            callback.onResult(
                                    "error",
                                    context.getResources().getString(R.string.message_no_internet),
                                    "",
                                    "");
                    }
                }

            }
        }, new e.a.a.p.a() {
            @Override
            public void a(u error) {
                // Transport errors never look at a body and always report message_try_again, with
                // data and code empty.
                if (callback != null)
                    callback.onResult(
                            "error",
                            context.getResources().getString(R.string.message_try_again),
                            "",
                            "");
                m.a.a.a("XMPP: Networking: %s: onErrorResponse = %s",
                        logTag,
                        error.getMessage());
            }
        }) {
            @Override
            public byte[] j() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }

        };

        stringRequest.M(new e.a.a.e_2(
                0,
                0,
                1.0f));

        stringRequest.O(logTag);

        // Queued under logTag, the same value given to O above.
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    public interface LoginCallback {
        /**
         * status is "success" or "error". data and code carry server values only on success and
         * are empty strings otherwise.
         */
        void onResult(String status, String message, String data, String code);
    }
}
