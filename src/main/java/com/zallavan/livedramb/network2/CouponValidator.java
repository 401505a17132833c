/*
 * Checks a coupon code with the server and reports the outcome through ResultCallback. validate()
 * adds the code to the app-info JSON, encrypts it with CryptoUtils and queues a Volley request to
 * the "validateCoupon" endpoint. It decrypts the reply and calls onResult with type "success" or
 * "error", a message and data. The message is in Arabic when the device language is "ar" and in
 * English otherwise. Every failure path, including parse errors, an empty reply and network
 * errors, ends in exactly one "error" callback with a string resource message.
 */
package com.zallavan.livedramb.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class CouponValidator {
    private final Context context;
    /**
     * Starts as the class name and is replaced only by a non-empty constructor argument. It labels
     * log lines and serves as the Volley request and queue tag.
     */
    private String tag = getClassName();

    public CouponValidator(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName() {
        return CouponValidator.class.getName();
    }

    public interface ResultCallback {
        /**
         * type is "success" or "error". message is shown to the user. data holds the server's
         * "data" string on success and is "" on error.
         */
        void onResult(String type, String message, String data);
    }

    public void validate(String code, final ResultCallback callback) {
        Timber.d("Lana_test: Networking: %s: run ", tag);
        // The endpoint name is appended directly, so the configured server URL must already end
        // where "validateCoupon" can follow.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "validateCoupon";
        JSONObject params = AppInfo.buildInfoJson(context);

        try {
            // If the put fails, the exception is ignored and the request goes out without the
            // code.
            params.put("code", code);
        } catch (JSONException ignored) {
        }

        // The request body is the encrypted JSON text, captured once here and reused by getBody().
        final String encrypted = CryptoUtils.encrypt(params.toString());

        int method = Request.Method.POST;
        // GET is used only when the params object ends up with no keys; otherwise the encrypted
        // body is POSTed.
        if (params.length() == 0) {
            method = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is decrypted here only for logging and is decrypted again
                        // below for parsing.
                        Timber.d("Lana_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));

                        // An empty reply is not parsed. It yields "try again" when the device is
                        // online and "no internet" when it is offline.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonResult = new JSONObject(CryptoUtils.decrypt(response));
                                //noinspection IfCanBeSwitch
                                if (jsonResult.getInt("result") == 0) {
                                    // no error
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("success",
                                                jsonResult.getJSONObject("message").getString("ar"),
                                                jsonResult.getString("data")
                                        );
                                    } else {
                                        callback.onResult("success",
                                                jsonResult.getJSONObject("message").getString("en"),
                                                jsonResult.getString("data")
                                        );
                                    }
                                } else { // other error code
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error",
                                                jsonResult.getJSONObject("message").getString("ar"),
                                                ""
                                        );
                                    } else {
                                        callback.onResult("error",
                                                jsonResult.getJSONObject("message").getString("en"),
                                                ""
                                        );
                                    }
                                }

                            } catch (Exception e) {
                                Timber.d("Lana_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                // Malformed or undecryptable replies surface as the generic "try
                                // again" message rather than the server's text.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                            }
                        } else {
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet), "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley errors of any kind map to "try again"; connectivity is not checked on
                // this path.
                callback.onResult("error", context.getResources().getString(R.string.message_try_again), "");
                Timber.d("Lana_test: Networking: %s: onErrorResponse = %s", tag, volleyError.getMessage());
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declares a JSON content type for the body, whose bytes are the encrypted string.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is the UTF-8 bytes of the encrypted text; when encryption returned
                    // null, no body is sent.
                    return encrypted == null ? null : encrypted.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", encrypted, "utf-8");
                    return null;
                }
            }
        };

        // Zero timeout and zero retries, so the request is attempted once and a failure goes
        // straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0F));

        // The same tag is set on the request and passed to the queue helper.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
