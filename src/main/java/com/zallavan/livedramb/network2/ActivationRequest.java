package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import e.a.a.u;
import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationRequest {
    private String tag = ActivationRequest.class.getName();
    private final Context context;

    public static String getTagName() {
        return ActivationRequest.class.getName();
    }

    public ActivationRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public void sendActivation(String code, ActivationCallback callback) {
        m.a.a.a("Dev_test: Networking: %s: run ", tag);
        String url = SettingsStore.getSettings(context).getServerInfo().getBaseUrl() + "activate";
        JSONObject jsonObject = AppInfo.buildInfoJson(context);
        try {
            jsonObject.put("code", code);
        } catch (JSONException ignored) {
        }
        String requestData = CryptoUtils.encrypt(jsonObject.toString());
        int method = jsonObject.length() == 0 ? 0 : 1;
        e.a.a.n<String> stringRequest = new e.a.a.x.o(method, url,
                new e.a.a.p.b<String>() {
                    @Override
                    public void a(String response) {
                        m.a.a.a("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                String responseD = CryptoUtils.decrypt(response);
                                JSONObject jsonObject = new JSONObject(responseD);
                                if (jsonObject.getInt("result") == 0) {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("success",
                                                jsonObject.getJSONObject("message").getString("ar"),
                                                jsonObject.getString("data")
                                        );
                                    } else {
                                        callback.onResult("success",
                                                jsonObject.getJSONObject("message").getString("en"),
                                                jsonObject.getString("data")
                                        );
                                    }
                                } else {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error",
                                                jsonObject.getJSONObject("message").getString("ar"), ""
                                        );
                                    } else {
                                        callback.onResult("error",
                                                jsonObject.getJSONObject("message").getString("en"), ""
                                        );
                                    }
                                }
                            } catch (Exception e) {
                                m.a.a.a("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again), "");

                            }
                        } else {
                            if (NetworkUtils.isConnected(context)) {
                                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again), "");

                            } else {
                                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_no_internet), "");
                            }
                        }
                    }
                }, new e.a.a.p.a() {
            @Override
            public void a(u error) {
                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again), "");
                m.a.a.a("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {
            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] j() {
                try {
                    return requestData == null ? null : requestData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s", requestData, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.M(new e.a.a.e_2(
                0,
                0,
                1.0F));
        stringRequest.O(tag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    public interface ActivationCallback {
        void onResult(String result, String message, String data);
    }
}
