/*
 * Asks the API to confirm a password reset and passes the outcome to a
 * PasswordResetConfirmCallback. confirmPasswordReset adds id, email, reset code and new password
 * to the device-info JSON, encrypts it with AesCipher, and queues it through RequestQueueManager
 * under logTag. The decrypted reply's result decides between "success" and "error", with the text
 * taken from message.ar or message.en by device language. Empty replies, decrypt or parse failures
 * and transport errors become "error" with a local resource string.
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
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetConfirm {
    private String logTag = PasswordResetConfirm.class.getName();
    private final Context context;

    public PasswordResetConfirm(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return PasswordResetConfirm.class.getName();
    }

    public void confirmPasswordReset(
            final String UserId,
            final String UserEmail,
            final String ResetCode,
            final String NewPassword,
            final PasswordResetConfirmCallback callback
    ) {
        m.a.a.a("XMPP: Networking: %s: run ",
                logTag
        );

        // As with login, nothing separates the API base from "passwordResetResponse", so the base
        // must end with a separator.
        String url = SettingsHelper.getInstance(context).getSettings().getApiUrl() + "passwordResetResponse";

        JSONObject jsonBody = DeviceInfo.buildInfoJson(context);

        try {
            jsonBody.put("id", UserId);
            jsonBody.put("email", UserEmail);
            jsonBody.put("code", ResetCode);
            jsonBody.put("password", NewPassword);
        } catch (JSONException e) {
        }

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

                if (!StringUtils.isEmpty(response)) {
                    try {
                        // requireNonNull turns a null decrypt result into an exception, which the
                        // catch below reports as message_try_again.
                        JSONObject resultObj = new JSONObject(Objects.requireNonNull(AesCipher.decrypt(response)));

                        // Unlike login, only result is checked. 0 is success and any other number
                        // is error, and both take their text from the server's message object.
                        if (resultObj.getInt("result") == 0) {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                // callback must be non-null. There is no null check, and a throw
                                // here is caught only to call callback again in the catch.
                                callback.onResult(
                                        "success",
                                        resultObj.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult(
                                        "success",
                                        resultObj.getJSONObject("message").getString("en"));
                            }
                        } else {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult(
                                        "error",
                                        resultObj.getJSONObject("message").getString("ar"));
                            } else {
                                callback.onResult(
                                        "error",
                                        resultObj.getJSONObject("message").getString("en"));
                            }
                        }

                    } catch (Exception e1) {
                        m.a.a.a("XMPP: Networking: %s: Exception = %s",
                                logTag,
                                e1.getMessage());

                        // Also reached when the callback itself throws, so the callback can be
                        // called twice for one reply.
                        callback.onResult(
                                "error",
                                context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty reply is classed by connectivity: connected gives
                    // message_try_again, and offline gives message_no_internet.
                    if (NetworkUtils.isConnected(context)) {
                        callback.onResult(
                                "error",
                                context.getResources().getString(R.string.message_try_again));

                    } else {
                        callback.onResult(
                                "error",
                                context.getResources().getString(R.string.message_no_internet));
                    }
                }

            }
        }, new e.a.a.p.a() {
            @Override
            public void a(u error) {
                // Every transport error maps to message_try_again, and error.getMessage() is read
                // only after the callback returns.
                callback.onResult(
                        "error",
                        context.getResources().getString(R.string.message_try_again));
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

        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    public interface PasswordResetConfirmCallback {
        /**
         * status is "success" or "error". message is either the server's localized text or a local
         * resource string.
         */
        void onResult(String status, String message);
    }
}
