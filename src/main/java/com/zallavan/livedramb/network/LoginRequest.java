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
 * Sends the login call; the app info JSON is merged with the credentials, encoded with
 * PayloadCodec, and the reply is given to LoginCallback.
 */
public class LoginRequest {

    private final Context context;
    private String logTag = LoginRequest.class.getName();

    public LoginRequest(Context context, String logTag) {
        this.context = context;
        // An empty tag keeps the class name, so logs and request cancellation always have a
        // non-empty tag.
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getDefaultTag() {
        return LoginRequest.class.getName();
    }

    public void sendLogin(String userId, String userPassword, String oneSignalId, String fcmId, String versionName, String store, LoginCallback callback) {
        m.a.a.a("XMPP: Networking: %s: run ", logTag);

        String method = "login";
        String url = ConfigManager.getInstance(context).getServerConfig().getBaseUrl() + method;
        JSONObject nData = AppInfo.buildInfoJson(context);
        // A JSONException here is ignored, so the request still goes out with whatever fields were
        // added.
        try {
            nData.put("id", userId);
            nData.put("password", userPassword);
            nData.put("device_id", oneSignalId);
            nData.put("fcm_id", fcmId);
            nData.put("version_name", versionName);
            nData.put("store", store);

        } catch (JSONException e) {
        }
        final String requestBody = PayloadCodec.encode(nData.toString());
        // GET when there is nothing to send, else POST
        int requestMethod = (nData.length() == 0) ? 0 : 1;
        n<String> stringRequest = new o(requestMethod, url, new e.a.a.p.b<String>() {
            @Override
            public void a(String response) {
                // The reply is logged after decoding; the decoded text includes the returned user
                // data.
                m.a.a.a("XMPP: Networking: %s: result = %s", logTag, PayloadCodec.decode(response));
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jObj = new JSONObject(PayloadCodec.decode(response));
                        // Success needs result 0 and a non-empty "data" field; otherwise the
                        // server message is passed on as an error.
                        if (jObj.getInt("result") == 0 && jObj.has("data") && !StringUtils.isEmpty(jObj.getString("data"))) {
                            // Arabic locales read message.ar and every other language reads
                            // message.en; a missing key throws and ends in the catch below.
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (callback != null) {
                                    // On success "code" must also be present, or this throws and
                                    // the caller gets the generic retry message.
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
                                    callback.onResult("error", jObj.getJSONObject("message").getString("ar"), "", "");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult("error", jObj.getJSONObject("message").getString("en"), "", "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("XMPP: Networking: %s: Exception = %s", logTag, e.getMessage());
                        if (callback != null) {
                            // Parsing or missing-field failures all become one generic retry
                            // message, never the server text.
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                        }
                    }
                } else {
                    // An empty body is treated as a network problem: the connectivity check picks
                    // between retry and no-internet text.
                    if (NetworkUtils.isNetworkAvailable(context)) {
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
        }, new e.a.a.p.a() {
            @Override
            public void a(u error) {
                if (callback != null) {
                    callback.onResult("error", context.getResources().getString(R.string.message_try_again), "", "");
                }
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
        // Timeout 0, no retries, backoff 1: a login is never sent twice automatically.
        stringRequest.M(new e.a.a.e_2(0, 0, 1));


        // The tag is set so queued requests can be cancelled by this same tag.
        stringRequest.O(logTag);
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest, logTag);
    }

    public interface LoginCallback {
        void onResult(String result, String message, String userData, String authCode);
    }
}
