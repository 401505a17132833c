/*
 * Asks the redirect server's getLiveByDoubleRedirect endpoint to resolve a live channel and
 * reports the answer asynchronously. sendRequest merges the channel id, player URL, channel URL
 * and a raw JSON payload into the device info JSON, encrypts the whole text with AesCipher and
 * queues a single-attempt Volley StringRequest through RequestQueueManager under this instance's
 * tag. The Volley listeners decrypt the reply and turn it into a DoubleRedirectCallback.onResult
 * call: "success" with the server's data field, or "error" with a localised or fixed message.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleRedirectLiveRequester {
    /**
     * Labels the log lines, is set on the request and is passed to the queue manager; the
     * constructor falls back to the class name when StringUtils.isEmpty reports the given tag
     * empty.
     */
    private String tag;

    private final Context context;

    public static String getClassName() {
        return DoubleRedirectLiveRequester.class.getName();
    }

    public DoubleRedirectLiveRequester(Context context, String tag) {
        this.tag = DoubleRedirectLiveRequester.class.getName();
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    /**
     * The arguments are stored as id (channelId), url (playerUrl), agent (channelUrl) and raw_data
     * (rawJson). A JSONException while adding them is swallowed, so the request still goes out
     * with whatever keys were set. The callback is invoked later from the Volley listeners, not
     * before this method returns.
     */
    public void sendRequest(String channelId, String playerUrl, String channelUrl, String rawJson, DoubleRedirectCallback callback) {

        m.a.a.a("Nora_test: Networking: %s: run ", tag);

        final String url = SettingsHelper.getInstance(context).getServerConfig().getRedirectUrl() + "getLiveByDoubleRedirect";
        final JSONObject json = DeviceInfo.buildInfoJson(context);
        try {
            json.put("id", channelId);
            json.put("url", playerUrl);
            json.put("agent", channelUrl);
            json.put("raw_data", rawJson);
        } catch (JSONException e) {
            // ignore.
        }
        // POST is the default; GET is chosen only when the object ends up with no keys at all.
        int methodType = Request.Method.POST;
        if (json.length() == 0) {
            methodType = Request.Method.GET;
        }

        // The body sent is the AesCipher output of the JSON text, even though getBodyContentType
        // declares application/json; the reply is expected in the same encrypted form and is
        // decrypted in onResponse.
        String requestBody = AesCipher.encrypt(json.toString());

        StringRequest stringRequest = new StringRequest(methodType, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        m.a.a.a("Nora_test: Networking: %s: result = %s", tag, AesCipher.decrypt(result));
                        // An empty reply becomes an error whose text depends on connectivity.
                        // Otherwise the decrypted JSON's result field decides: 0 gives success,
                        // and any other value gives error. A failure to decrypt, to parse or to
                        // find a key lands in the catch and yields the try-again text.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                @SuppressWarnings("ConstantConditions")
                                JSONObject jsonObject = new JSONObject(AesCipher.decrypt(result));
                                if (jsonObject.getInt("result") == 0) {
                                    callback.onResult("success", jsonObject.getString("data"));
                                } else {
                                    // The server sends its error text in two languages under
                                    // message. The device's default language picks one: a language
                                    // of ar returns message.ar, and any other language returns
                                    // message.en.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
                                    }
                                }
                            } catch (Exception e) {
                                m.a.a.a("Nora_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            String message;
                            // An empty body is split by connectivity: online gives the try-again
                            // text, offline gives the no-internet text.
                            if (NetworkUtils.isOnline(context)) {
                                message = context.getResources().getString(R.string.message_try_again);
                            } else {
                                message = context.getResources().getString(R.string.message_no_internet);
                            }
                            callback.onResult("error", message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every transport failure reported by Volley maps to the same try-again
                        // message; the VolleyError detail only goes to the log.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        m.a.a.a("Nora_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // Java requires UTF-8 support, so the catch branch exists only to satisfy the
                    // checked exception.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Default timeout with 0 retries, so the request is tried once; the backoff multiplier of
        // 1 has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    /**
     * status is the literal "success" or "error". Despite its name, the second argument holds
     * whatever the server's data field contains, or a message.
     */
    public interface DoubleRedirectCallback {
        /**
         * Callback from {@link DoubleRedirectLiveRequester#sendRequest(String, String, String, String, DoubleRedirectCallback)}.
         *
         * @param status Whether the response was a success or an error (success | error).
         * @param url    Response data, or the error message if status is error.
         */
        void onResult(String status, String url);
    }
}
