/*
 * Fetches match data from the matches server and reports the outcome through a MatchesCallback as
 * a status string and a message. fetchMatches sends the device info JSON, encrypted with
 * AesCipher, as the body of a single-attempt Volley StringRequest. The response listener decrypts
 * the reply: result 0 passes the data field with status "success". Every other path passes "error"
 * with either the server's localized message or a string resource.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONObject;

public class MatchesRequest {

    private final Context context;
    /**
     * Starts as the class name, replaced only by a non-empty constructor argument; it tags the
     * request in the queue.
     */
    private String tag = MatchesRequest.class.getName();

    public MatchesRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName(){
        // Returns the same string the tag field starts with.
        return MatchesRequest.class.getName();
    }

    public void fetchMatches(final MatchesCallback callback) {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);
        // getMatches is appended directly to the matches URL, not the API URL.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getMatchesUrl() + "getMatches";

        // Only the device info is sent; no other parameters are added.
        JSONObject mInfo = DeviceInfo.buildInfoJson(context);

        final String requestBody = AesCipher.encrypt(mInfo.toString());
        int methodMode = Request.Method.POST;

        // GET only if buildInfoJson returned an object with no keys.
        if (!(mInfo.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(methodMode, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        m.a.a.a("Mira_test: Networking: %s: result = %s", tag, AesCipher.decrypt(response));
                        // A non-empty reply is decrypted and parsed; an empty one falls to the
                        // connectivity check below.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                String decoded = AesCipher.decrypt(response);
                                JSONObject json = new JSONObject(decoded);
                                // On result 0 the data field goes to the caller as an unparsed
                                // string with status "success".
                                if (json.getInt("result") == 0) {
                                    callback.onResult("success", json.getString("data"));
                                } else {
                                    // Any non-zero result is an error whose message is the
                                    // server's ar text for Arabic locales and its en text
                                    // otherwise.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", json.getJSONObject(
                                                "message").getString("ar"));
                                    } else {
                                        callback.onResult("error", json.getJSONObject(
                                                "message").getString("en"));
                                    }
                                }
                            } catch (Exception e) {
                                // Decryption, JSON or missing-key failures become a generic
                                // message_try_again error; the exception text is not passed to the
                                // caller.
                                m.a.a.a(
                                        "Mira_test: Networking: %s: Exception = %s",
                                        tag,
                                        e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // For an empty reply NetworkUtils.isOnline chooses the text: online
                            // gives message_try_again, offline gives message_no_internet.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures such as timeouts or HTTP error statuses always give
                        // message_try_again, without the connectivity check used for empty
                        // replies.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        m.a.a.a(
                                "Mira_test: Networking: %s: onErrorResponse = %s",
                                tag,
                                error.getMessage());
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The UTF-8 bytes of the encrypted device info are the whole body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };

        // Volley's default socket timeout, and 0 retries means exactly one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1.0F));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    /**
     * In this class res is "success" or "error"; msg is the raw data string on success and a
     * display message on error.
     */
    public interface MatchesCallback {
        void onResult(String res, String msg);
    }
}
