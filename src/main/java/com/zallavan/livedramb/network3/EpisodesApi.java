/*
 * Asks the server's getShowEpisodes endpoint for episodes of the show with the given id and
 * returns the result through a callback. The app info JSON from AppInfo gets an "id" field, is
 * encrypted with CryptoUtils and is posted through the RequestManager queue. The decrypted reply
 * is checked: a "result" of 0 passes the data string on as "success", other values pass the
 * server's Arabic or English message as "error". Empty replies, bad replies and network errors map
 * to string resources, and the callback fires asynchronously.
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

public class EpisodesApi {

    /**
     * Kept for settings, resources, the connectivity check and the queue, all reached from the
     * listeners after fetchEpisodes returns.
     */
    private final Context context;
    /**
     * Class name by default. It labels log lines and the queued request.
     */
    private String logTag = EpisodesApi.class.getName();

    /**
     * Overrides logTag only when the argument is non-empty.
     */
    public EpisodesApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Returns the default tag value without needing an instance.
     */
    public static String getClassName() {
        return EpisodesApi.class.getName();
    }

    public void fetchEpisodes(String idFromUrl, ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // Logs the id in the slot the format labels for the tag.
        Timber.d("Dev_test: Networking: %s: run ", idFromUrl);
        // The endpoint name is appended directly, so the server URL has to supply the trailing
        // separator.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getShowEpisodes";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            // A null id removes the key, so the body then holds only the info fields.
            jsonBody.put("id", idFromUrl);
        } catch (JSONException e) {
        }
        // The body sent is this ciphertext string, not readable JSON.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        Request<String> response = new StringRequest(jsonBody.length() == 0 ? 0 : 1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Timber.d("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        // Empty replies skip parsing and are reported by connectivity state.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // "result" has to be present and numeric. Otherwise the catch
                                // reports a retry message.
                                if (resultJson.getInt("result") == 0) {
                                    // Data comes through as text. Nested JSON is given to the
                                    // caller as its string form.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // Arabic text for an "ar" locale. Every other language falls
                                    // back to "en".
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                // One message covers decrypt failures, malformed JSON and missing
                                // fields.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // Connectivity at reply time decides between the retry and no-internet
                            // texts.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure maps to the retry text before it is logged.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Returns UTF-8 bytes of the encrypted text, or null so no body is sent.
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

        // No retries: one attempt bounded by the default timeout, so the 1.0 backoff multiplier is
        // never used.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // Tags the request so it is grouped under logTag in the queue.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message is "success" or "error". result is the data string or text to show.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
