/*
 * Sends an activation code to the configured server and reports the outcome through a three-string
 * callback. The request body is the app info JSON plus the code, encrypted as a string and posted
 * through the shared request queue. The response is decrypted, parsed and mapped to "success" or
 * "error", with a message in Arabic or English. Network errors, empty bodies and parse failures
 * all end in an "error" result carrying a localized resource message.
 */
package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import timber.log.Timber;

public class ActivationRequest {
    /**
     * Defaults to the class name, and a non-empty tag given to the constructor replaces it. It
     * labels both the log lines and the queued request.
     */
    private String tag = ActivationRequest.class.getName();
    private final Context context;

    /**
     * Returns the default tag, which is the one used when the constructor receives an empty tag.
     */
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
        Timber.d("Dev_test: Networking: %s: run ", tag);
        // The endpoint is the stored server URL with "activate" appended and no separator added,
        // so a base ending in "/api/" gives "/api/activate".
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "activate";
        JSONObject jsonObject = AppInfo.buildInfoJson(context);
        try {
            jsonObject.put("code", code);
        } catch (JSONException ignored) {
        }
        String requestData = CryptoUtils.encrypt(jsonObject.toString());
        // Volley method 1 is POST and 0 is GET. Since "code" has just been added, the object is
        // non-empty and POST is chosen.
        int method = jsonObject.length() == 0 ? 0 : 1;
        Request<String> stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("Dev_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                String responseD = CryptoUtils.decrypt(response);
                                JSONObject jsonObject = new JSONObject(responseD);
                                // A "result" of 0 means success and passes along "data"; any other
                                // value is an error with an empty data string. The message object
                                // must hold the current language key, "ar" on Arabic devices and
                                // "en" otherwise. A missing key throws and lands in the catch
                                // below.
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
                                // Any decryption or parsing failure, including a missing "result",
                                // "message" or "data" key, becomes a generic try-again error.
                                Timber.d("Dev_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again), "");

                            }
                        } else {
                            // An empty body gives the try-again message when the device is online
                            // and the no-internet message when it is offline.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again), "");

                            } else {
                                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_no_internet), "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors from Volley get the same try-again message as a failed
                // parse, and the error detail only goes to the log.
                callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again), "");
                Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // Sends the encrypted payload as UTF-8 bytes; a null payload sends no body.
                    return requestData == null ? null : requestData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestData, "utf-8");
                    return null;
                }
            }
        };
        // Sets an initial timeout of 0 ms, zero retries and a backoff multiplier of 1, so a failed
        // attempt goes straight to the error listener instead of being resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0F));
        // The tag lets Volley find and cancel this request by the same value.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    /**
     * result is "success" or "error" and message is text for the user. data is the server's "data"
     * string on success and empty otherwise.
     */
    public interface ActivationCallback {
        void onResult(String result, String message, String data);
    }
}
