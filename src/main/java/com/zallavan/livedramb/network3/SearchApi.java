/*
 * Sends an id to the server's analyzeSearchObject endpoint and reports the analysis through a
 * callback. The body is AppInfo's info JSON plus "id", encrypted with CryptoUtils and posted once
 * through the RequestManager queue. The decrypted reply's "result" field decides the outcome: 0
 * hands the data string back as "success", other values hand back the server's message in Arabic
 * or English as "error". Empty replies, unparsable replies and network errors produce string
 * resources, and the callback runs asynchronously.
 */
package com.zallavan.livedramb.network3;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import timber.log.Timber;

public class SearchApi {

    /**
     * Referenced by the listeners after analyzeSearch returns, for strings and the connectivity
     * check.
     */
    private final Context context;
    /**
     * Starts as the class name and is replaced by a non-empty constructor tag.
     */
    private String logTag = SearchApi.class.getName();

    public SearchApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Gives the default tag value without an instance.
     */
    public static String getClassName() {
        return SearchApi.class.getName();
    }

    public void analyzeSearch(String idFromUrl, ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // The configured server URL has to end with a separator, because the endpoint name is
        // simply concatenated.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "analyzeSearchObject";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            // Android's JSONObject removes the key for a null value, so a null id is not sent.
            jsonBody.put("id", idFromUrl);
        } catch (JSONException e) {
        }
        // getBody sends this encrypted text.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        Request<String> response = new StringRequest(jsonBody.length() == 0 ? 0 : 1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Timber.d("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        // An empty reply is never parsed. It is reported according to
                        // connectivity.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // A missing or non-numeric "result" ends in the catch with the
                                // retry message.
                                if (resultJson.getInt("result") == 0) {
                                    // Nested data reaches the caller as JSON text, since getString
                                    // converts non-string values.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // "ar" chooses the Arabic message. Any other language, for
                                    // example "de", gets English.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                // Covers every failure inside the try, from decryption to a
                                // missing message key.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // Online at reply time gives the retry text. Offline gives the
                            // no-internet text.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and failing HTTP statuses all give the same retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the ciphertext, or no body when it is null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A single attempt with the default timeout. Zero retries leave the multiplier unused.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // Groups this request under logTag in the shared queue.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message reports "success" or "error". result holds data or displayable text.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
