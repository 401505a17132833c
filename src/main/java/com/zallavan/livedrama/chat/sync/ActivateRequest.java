/*
 * Sends an activation code to the server and reports the outcome through one three-string
 * callback. activate adds the code to the device JSON from DeviceInfo.buildInfoJson, encrypts it
 * with AesCipher, and queues a request to the configured base URL plus "activate" through
 * RequestQueueManager under this object's tag. The reply is decrypted and parsed as JSON. Its
 * integer "result" picks success or error, its "message" object supplies the text, and "data" is
 * forwarded only on success.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedramb.R;

import e.a.a.u;
import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateRequest {
    private final Context context;
    /**
     * Defaults to the class name. The constructor replaces it only with a non-empty tag, so a null
     * or empty argument keeps the default.
     */
    private String tag = ActivateRequest.class.getName();

    public ActivateRequest(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName() {
        return ActivateRequest.class.getName();
    }

    public void activate(final String id, final ActivateCallback callback) {
        m.a.a.a("Kira_test: Networking: %s: run ", tag);

        String address = SettingsHelper.getSettings(context).getServer().getBaseUrl() + "activate";

        JSONObject device_info = DeviceInfo.buildInfoJson(context);
        try {
            // The entered code travels inside the same encrypted JSON as the device fields, under
            // the key "code".
            device_info.put("code", id);
        } catch (JSONException ignored) { }

        final String encryptedJSON = AesCipher.encrypt(device_info.toString());

        // 0 is GET, 1 is POST
        int method = device_info.length() == 0 ? 0 : 1;

        e.a.a.n<String> stringRequest =
                new e.a.a.x.o(method,
                        address,
                        new e.a.a.p.b<String>() {
                            @Override
                            public void a(String response) {
                                m.a.a.a("Kira_test: Networking: %s: result = %s", tag, AesCipher.decrypt(response));

                                // An empty or null reply is not parsed. The message then depends
                                // only on whether NetworkUtils reports a connection.
                                if (!StringUtils.isEmpty(response)) {
                                    try {

                                        JSONObject serverResponse =
                                                new JSONObject(AesCipher.decrypt(response));
                                        // getInt throws if "result" is missing or not numeric,
                                        // which lands in the catch below. Only 0 counts as
                                        // success.
                                        if(serverResponse.getInt("result") == 0){
                                            // Only the language code "ar" selects the Arabic text,
                                            // and every other locale reads the "en" entry. A
                                            // missing entry throws into the catch.
                                            if(Locale.getDefault().getLanguage().equals("ar")) {
                                                callback.onResult("success",
                                                        serverResponse.getJSONObject("message").getString("ar"),
                                                        serverResponse.getString("data"));
                                            }else {
                                                callback.onResult("success",
                                                        serverResponse.getJSONObject("message").getString("en"),
                                                        serverResponse.getString("data"));
                                            }

                                        }else {
                                            if(Locale.getDefault().getLanguage().equals("ar")) {
                                                callback.onResult("error", serverResponse.getJSONObject("message").getString("ar"), "");
                                            }else {
                                                callback.onResult("error", serverResponse.getJSONObject("message").getString("en"), "");
                                            }
                                        }

                                    } catch (Exception e) {

                                        // Any failure while decrypting or reading the reply,
                                        // including absent keys, becomes the generic try-again
                                        // message with empty data.
                                        m.a.a.a("Kira_test: Networking: %s: Exception = %s", tag, e.getMessage());

                                        callback.onResult("error",
                                                context.getResources().getString(R.string.message_try_again),
                                                "");
                                    }
                                } else {
                                    if (NetworkUtils.isConnected(context)) {
                                        callback.onResult("error",
                                                context.getResources().getString(R.string.message_try_again),
                                                "");
                                    } else {
                                        callback.onResult("error",
                                                context.getResources().getString(R.string.message_no_internet),
                                                "");
                                    }
                                }
                            }
                        }, new e.a.a.p.a() {

                    // A transport-level error gets the same try-again message as a malformed
                    // reply. The error text goes only to m.a.a.a.
                    @Override
                    public void a(u error) {
                        // Handle error
                        callback.onResult("error",
                                context.getResources().getString(R.string.message_try_again),
                                "");
                        m.a.a.a("Kira_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());

                    }
                }) {

            // j returns the encrypted JSON, computed once before the request was built, as UTF-8
            // bytes, or null when encryption produced null.
            @Override
            public byte[] j() {
                try {
                    return encryptedJSON == null ? null : encryptedJSON.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            encryptedJSON, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }

        };


        stringRequest.M(
                new e.a.a.e_2(0, 0, 1f));

        stringRequest.O(tag);
        RequestQueueManager.getInstance(this.context).addToRequestQueue(stringRequest,
                tag);
    }

    /**
     * One callback for every outcome. result is "success" or "error", message is display text, and
     * data is the server's "data" string on success and empty otherwise.
     */
    public interface ActivateCallback {
        void onResult(String result, String message, String data);
    }
}
