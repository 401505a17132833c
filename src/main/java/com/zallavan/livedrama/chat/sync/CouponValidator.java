/*
 * Sends a coupon code to the backend's validateCoupon endpoint and reports the outcome through one
 * ValidationCallback call. validate builds a JSON payload from DeviceInfo plus the code, encrypts
 * it with AesCipher and sends it as a UTF-8 JSON body. The success handler decrypts the reply and
 * turns it into "success" or "error" with a message in Arabic or English, picked from the device
 * locale, while the error handler always reports a generic retry message. The tag is set on the
 * request and passed again when the request is queued.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import e.a.a.u;
import e.a.a.v;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponValidator {

    private final Context context;

    /**
     * Stays the class name unless the constructor is given a non-empty tag.
     */
    private String tag = CouponValidator.class.getName();


    /**
     * Receives "success" or "error", a message to show the user, and the reply's data string on
     * success; data is empty in every error case.
     */
    public interface ValidationCallback {
        void onResult(String status, String message, String data);
    }

    public CouponValidator(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }


    /**
     * The same tag a validator gets when built with an empty tag, so callers can refer to its
     * requests without an instance.
     */
    static public String getDefaultTag() {
        return CouponValidator.class.getName();
    }

    public void validate(String code, final ValidationCallback callback) {
        m.a.a.a("Nora_test: Networking: %s: run ", tag);

        // "validateCoupon" is appended to the configured API URL with no separator added.
        String url = SettingsHelper.getInstance(context).getFirebase().getApiUrl() + "validateCoupon";

        // Prepare the JSON Object that will be sent as well
        JSONObject jsonObject = DeviceInfo.buildInfoJson(context);
        try {
            // If put fails, the JSONException is dropped and the request is sent without the code.
            jsonObject.put("code", code);
        } catch (JSONException e) {
        }

        // Prepare the request that will be sent to the backend
        final String body = AesCipher.encrypt(jsonObject.toString());
        // Method code 0 is chosen only when the payload holds no keys; otherwise it is 1.
        int method = jsonObject.length() == 0 ? 0 : 1;
        e.a.a.n<String> stringRequest = new e.a.a.x.o(method, url, new e.a.a.p.b<String>() {
            @Override
            public void a(String response) {
                m.a.a.a("Nora_test: Networking: %s: result = %s", tag, AesCipher.decrypt(response));
                // An empty reply counts as a failure: the message is the no-internet text when
                // NetworkUtils reports no connection, and the retry text otherwise.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        // Decrypting, parsing and every field read share one try, so bad
                        // ciphertext, invalid JSON or a missing result, message or data key all
                        // end in the retry error below.
                        JSONObject jsonObject = new JSONObject(AesCipher.decrypt(response));
                        int result = jsonObject.getInt("result");
                        // result 0 means success and any other value an error. Example: a reply
                        // that decrypts to
                        // {"result":0,"message":{"ar":"x","en":"Valid"},"data":"D1"} on an English
                        // device gives onResult("success", "Valid", "D1").
                        if (result == 0) {
                            // Only a default-locale language of exactly "ar" picks the Arabic
                            // text; every other language uses "en".
                            if (java.util.Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("success", jsonObject.getJSONObject("message").getString("ar"), jsonObject.getString("data"));
                            } else {
                                callback.onResult("success", jsonObject.getJSONObject("message").getString("en"), jsonObject.getString("data"));
                            }
                        } else {
                            if (java.util.Locale.getDefault().getLanguage().equals("ar")) {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"), "");
                            } else {
                                callback.onResult("error", jsonObject.getJSONObject("message").getString("en"), "");
                            }
                        }
                    } catch (Exception e) {
                        m.a.a.a("Nora_test: Networking: %s: Exception = %s", tag, e.getMessage());
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                    }
                } else {
                    // In case the response was empty, something went wrong.
                    if (NetworkUtils.isConnected(context)) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                    } else {
                        callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "");
                    }
                }
            }
        }, new e.a.a.p.a() {
            @Override
            public void a(u error) {
                // Never checks connectivity, unlike the empty-reply path; always the retry message
                // with empty data.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                m.a.a.a("Nora_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
            }
        }){
            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] j() {
                // The encrypted body as UTF-8 bytes, or null when the body is null or the encoding
                // is rejected.
                try {
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.M(new e.a.a.e_2(0, 0, 1.0F));
        // Every request from one validator carries the same tag, both on the request and when
        // queued.
        stringRequest.O(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
