/*
 * Sends an id and a raw_data string to the server's getShowEpisodesByDoubleRedirect endpoint and
 * reports the outcome through a callback. The request body is the app info JSON from AppInfo with
 * those two fields added, encrypted by CryptoUtils and sent as UTF-8 text. The reply is decrypted
 * and parsed as JSON. A result of 0 gives "success" with the data string, any other result gives
 * "error" with an Arabic or English message, and failures give a string resource. The request goes
 * onto the RequestManager queue, so the callback fires asynchronously.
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

public class DoubleRedirectEpisodesApi {

    /**
     * Used to read server settings, check connectivity, load error strings and reach the queue, so
     * it is still in use when the callback fires.
     */
    private final Context context;
    /**
     * Defaults to the class name. It labels log lines and tags the queued request.
     */
    private String logTag = DoubleRedirectEpisodesApi.class.getName();

    /**
     * An empty logTag argument keeps the class-name default.
     */
    public DoubleRedirectEpisodesApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Returns the same name that logTag holds by default.
     */
    public static String getClassName() {
        return DoubleRedirectEpisodesApi.class.getName();
    }

    public void fetchEpisodesByRedirect(String idFromUrl, String rawData, ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // The endpoint name is appended with no separator, so the stored server URL has to end
        // with one.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getShowEpisodesByDoubleRedirect";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            // On Android, putting a null value removes the key, so a null id leaves "id" out of
            // the body.
            jsonBody.put("id", idFromUrl);
            jsonBody.put("raw_data", rawData);
        } catch (JSONException e) {
        }
        // getBody sends this encrypted text, not the plain JSON.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        Request<String> response = new StringRequest(jsonBody.length() == 0 ? 0 : 1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Timber.d("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        // An empty reply counts as a failure and never reaches the
                        // decrypt-and-parse step.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // Any exception from decrypting, parsing or a missing key goes to
                                // the catch below and becomes the generic retry message.
                                if (resultJson.getInt("result") == 0) {
                                    // getString turns a nested object or array into its JSON text,
                                    // so the caller gets data as a string and parses it itself.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // Only the language code is compared. "ar" picks the Arabic
                                    // text, and any other code, for example "fr", gets the English
                                    // one.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // The empty-reply message depends on connectivity checked at this
                            // moment: online gives the retry text, offline gives the no-internet
                            // text.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, such as a timeout or a failing HTTP status, maps to
                        // the retry text. The no-internet text comes only from the empty-reply
                        // branch.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null encrypted body means no body is sent.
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

        // With zero retries there is one attempt within the default timeout, so the 1.0 backoff
        // multiplier has no effect.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // Tags the request with logTag so it is grouped under the caller's tag in the shared
        // queue.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message is "success" or "error". result is the server's data on success or displayable text
     * on error.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
