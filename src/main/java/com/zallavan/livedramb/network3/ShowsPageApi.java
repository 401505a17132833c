/*
 * Requests one page of shows for an id from the server's getShowsPage endpoint and reports it
 * through a callback. The app info JSON from AppInfo gets "id" and a numeric "page", is encrypted
 * with CryptoUtils and is posted once via the RequestManager queue. When the decrypted reply has a
 * "result" of 0, the data string goes to the caller as "success". Other results send the server's
 * Arabic or English message as "error", and failures send a string resource.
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

public class ShowsPageApi {

    /**
     * Needed by the listeners for resources and connectivity after fetchShowsPage returns.
     */
    private final Context context;
    /**
     * The class name unless a non-empty tag is passed in.
     */
    private String logTag = ShowsPageApi.class.getName();

    public ShowsPageApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Returns the default tag without an instance.
     */
    public static String getClassName() {
        return ShowsPageApi.class.getName();
    }

    public void fetchShowsPage(String idFromUrl, int pageNumber, ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // The endpoint is concatenated onto the server URL, which has to end with a separator.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getShowsPage";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            // A null id is dropped from the body, because Android's put removes keys for null
            // values.
            jsonBody.put("id", idFromUrl);
            // Stored as a JSON number, sent exactly as given. This code does not check or adjust
            // its range.
            jsonBody.put("page", pageNumber);
        } catch (JSONException e) {
        }
        // The encrypted form of the whole body, which getBody sends.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        Request<String> response = new StringRequest(jsonBody.length() == 0 ? 0 : 1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Timber.d("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        // Parsing happens only for a non-empty reply. An empty one is reported by
                        // connectivity.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // A missing or non-numeric "result" goes to the catch and gives
                                // the retry text.
                                if (resultJson.getInt("result") == 0) {
                                    // The page's data reaches the caller as text. Nested JSON
                                    // arrives as its string form.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // Arabic only for the "ar" language code. All others receive
                                    // the English message.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                // Decrypt, parse and missing-key failures all give this retry
                                // message.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // Connectivity when the reply arrives picks between the retry and
                            // no-internet texts.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, whatever its cause, gives the retry text.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Sends the ciphertext as UTF-8, or no body when it is null.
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

        // One attempt under the default timeout. With no retries, the backoff value does nothing.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // Tags the request with logTag in the shared queue.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message is "success" or "error". result is the page data or a message to show.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
