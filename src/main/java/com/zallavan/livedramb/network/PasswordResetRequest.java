package com.zallavan.livedramb.network;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.ConfigManager;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.PayloadCodec;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.VolleySingleton;

import e.a.a.n;
import e.a.a.u;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to start a password reset for an id and email; the reply is passed on as
 * "success" or "error" with a localised message.
 */
public class PasswordResetRequest {

    private final Context context;
    private String logTag = PasswordResetRequest.class.getName();

    public PasswordResetRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getDefaultTag() {
        return PasswordResetRequest.class.getName();
    }

    /**
     * callback is used with no null check, so callers must pass one or every outcome throws.
     */
    public void requestPasswordReset(String userId, String userEmail, PasswordResetCallback callback) {
        m.a.a.a("XMPP: Networking: %s: run ", logTag);

        String method = "passwordResetRequest";
        String url = ConfigManager.getInstance(context).getServerConfig().getBaseUrl() + method;
        JSONObject nData = AppInfo.buildInfoJson(context);
        try {
            nData.put("id", userId);
            nData.put("email", userEmail);

        } catch (JSONException e) {
        }
        final String requestBody = PayloadCodec.encode(nData.toString());
        // GET when there is nothing to send, else POST
        int requestMethod = (nData.length() == 0) ? 0 : 1;
        n<String> stringRequest = new o(requestMethod, url, new e.a.a.p.b<String>() {
            @Override
            public void a(String response) {
                m.a.a.a("XMPP: Networking: %s: result = %s", logTag, PayloadCodec.decode(response));
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jObj = new JSONObject(PayloadCodec.decode(response));
                        // Only result 0 counts as success; here no "data" field is needed, unlike
                        // login.
                        if (jObj.getInt("result") == 0) {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                // The message text depends on the device language: "ar" reads the
                                // Arabic entry, anything else reads "en".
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
                        m.a.a.a("XMPP: Networking: %s: Exception = %s", logTag, e.getMessage());
                        // Any parse error or missing key gives the generic retry text instead of
                        // the server message.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    }
                } else {
                    // An empty reply is blamed on connectivity when the network is down, else on a
                    // retry.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                    }
                }
            }
        }, new e.a.a.p.a() {
            @Override
            public void a(u error) {
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                m.a.a.a("XMPP: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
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
        // Timeout 0 with no retries, so a reset request is never sent twice automatically.
        stringRequest.M(new e.a.a.e_2(0, 0, 1));


        stringRequest.O(logTag);
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    public interface PasswordResetCallback {
        void onResult(String result, String message);
    }
}
