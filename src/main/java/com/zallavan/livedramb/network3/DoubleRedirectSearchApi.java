/*
 * Asks the server's analyzeSearchObjectByDoubleRedirect endpoint to analyze a search object given
 * by an id and a raw_data string. It builds the app info JSON, adds both fields, encrypts the text
 * with CryptoUtils and queues one POST on the shared RequestManager. When the reply comes in, it
 * is decrypted and parsed. A result of 0 passes the data string to the callback as "success".
 * Anything else, including parse failures and network errors, passes an "error" with a server
 * message in the device language or a string resource.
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

public class DoubleRedirectSearchApi {

    /**
     * Needed after analyzeSearchByRedirect returns, because the listeners use it for string
     * resources and the connectivity check.
     */
    private final Context context;
    /**
     * The class name unless the constructor gets a non-empty tag. Log lines and the queue tag both
     * use it.
     */
    private String logTag = DoubleRedirectSearchApi.class.getName();

    public DoubleRedirectSearchApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Gives the fully qualified class name, the same value as the default tag.
     */
    public static String getClassName() {
        return DoubleRedirectSearchApi.class.getName();
    }

    public void analyzeSearchByRedirect(String idFromUrl, String rawData, ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // Plain string concatenation. The server URL from SettingsStore has to end with a
        // separator for the endpoint path to come out right.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "analyzeSearchObjectByDoubleRedirect";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            // A null idFromUrl or rawData removes that key instead of storing null.
            jsonBody.put("id", idFromUrl);
            jsonBody.put("raw_data", rawData);
        } catch (JSONException e) {
        }
        // Captured by getBody below, which sends it as UTF-8 bytes.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        Request<String> response = new StringRequest(jsonBody.length() == 0 ? 0 : 1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Timber.d("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        // Only a non-empty reply is decrypted and parsed. An empty one goes to the
                        // connectivity branch.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // A missing or non-numeric "result" throws and ends in the catch,
                                // not in either branch here.
                                if (resultJson.getInt("result") == 0) {
                                    // The data value reaches the caller as a string. An object or
                                    // array arrives as its JSON text.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // Picks the "ar" text for Arabic locales and the "en" text for
                                    // every other language. A missing language key throws into the
                                    // catch.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                // Failed decrypts, bad JSON and missing keys all end up here with
                                // the same retry message.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // Connectivity is checked when the empty reply arrives, which decides
                            // between the retry and no-internet texts.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callback runs before the log line, and every Volley failure gets the
                        // same retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Returning null here means the request carries no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // This content type goes out with the encrypted body.
                return "application/json; charset=utf-8";
            }
        };

        // Zero retries, so a timeout is reported once and not resent. The backoff value has
        // nothing to scale.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // The same tag is set on the request and passed to the queue.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * Callers check message for "success" or "error" and read result as data or as text to show.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
