/*
 * Sends a search word, and optionally a smart_search value, to the server's searchShows endpoint
 * and hands the outcome to SearchCallback. The request body is the app info JSON with those
 * fields, encrypted with CryptoUtils. The reply is decrypted and read as JSON with result, data
 * and message keys. Every path reports a pair of "success" or "error" with a data string or a
 * localized message. The retry policy allows no retries, so each call makes one attempt.
 */
package com.zallavan.livedramb.network3;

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

public class SearchShowsRequest {
    /**
     * Defaults to the class name, the value getClassTag also returns. A non-empty tag from the
     * constructor replaces it for logs and the queue.
     */
    private String tag = SearchShowsRequest.class.getName();
    private final Context context;

    public SearchShowsRequest(Context context, String tag) {
        this.context = context;

        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    /**
     * Lets callers get the default tag without creating a request, for example to cancel searches
     * queued under it.
     */
    public static String getClassTag() {
        return SearchShowsRequest.class.getName();
    }

    public void searchShows(String word, String smart_search, final SearchCallback callback) {
        Timber.d("Nora_test: Networking: %s: run ", tag);


        // General Server
        String server_url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "searchShows";

        // Parameters
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            jsonBody.put("word", word);
            // smart_search is added only when non-empty. A null word is dropped by org.json's put,
            // leaving only the info fields.
            if (!StringUtils.isEmpty(smart_search)) {
                jsonBody.put("smart_search", smart_search);
            }
        } catch (JSONException e) {
        }

        // The method is POST whenever the JSON holds any key, which the word normally ensures. GET
        // is used only when nothing at all was added.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());
        // Logs the endpoint address, passed as the format argument.
        Timber.d("Nora_test: Networking: %s: getServer_url ", server_url);

        // Send the request
        StringRequest stringRequest = new StringRequest(
                jsonBody.length() == 0 ? Request.Method.GET : Request.Method.POST, server_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("Nora_test: Networking: %s: result = %s", tag, CryptoUtils.decrypt(response));
                        // An empty reply skips parsing. The device's online state decides between
                        // the try-again and no-internet messages.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                // A reply that fails to decrypt or is not JSON throws here and
                                // reaches the catch below.
                                JSONObject response_json = new JSONObject(CryptoUtils.decrypt(response));

                                // Both result 0 and result 1 count as success, and each passes the
                                // "data" string unchanged. Any other value is treated as an error.
                                if (response_json.getInt("result") == 0) {
                                    callback.onResult("success", response_json.getString("data"));
                                } else if (response_json.getInt("result") == 1) {
                                    callback.onResult("success", response_json.getString("data"));
                                } else {
                                    // Picks the "ar" message on an Arabic-language device and "en"
                                    // on any other. For example, result 3 on a German device
                                    // returns message.en.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", response_json.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("error", response_json.getJSONObject("message").getString("en"));
                                    }
                                }

                            } catch (Exception e) {
                                // Missing keys or bad JSON end here and produce the generic
                                // try-again message.
                                Timber.d("Nora_test: Networking: %s: Exception = %s", tag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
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
                        // Timeouts, network failures and HTTP errors all produce the same
                        // try-again message, with no distinction passed on.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Nora_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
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
                    // Sends the encrypted text as UTF-8 bytes. A null result from encrypt sends no
                    // body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };


        //set request timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0f));

        // Tagging lets Volley's cancelAll(tag) drop a pending search.
        stringRequest.setTag(tag);
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    /**
     * result is "success" or "error". data is the server's data string on success, or a message
     * ready to show on error.
     */
    public interface SearchCallback {
        void onResult(String result, String data);
    }
}
