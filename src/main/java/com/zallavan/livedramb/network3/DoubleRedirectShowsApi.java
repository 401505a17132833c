/*
 * Sends an id and a raw_data string to the server's getShowsByDoubleRedirect endpoint and hands
 * the outcome to a ResultCallback. The body is AppInfo's info JSON with the two fields added,
 * encrypted through CryptoUtils. The request is queued on RequestManager with no retries. The
 * decrypted reply's "result" field chooses between a "success" callback carrying the data string
 * and an "error" callback carrying the server's Arabic or English message. Empty replies, parse
 * failures and Volley errors report an app string resource.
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

public class DoubleRedirectShowsApi {

    /**
     * The listeners read resources and connectivity through it, so it has to outlive the request.
     */
    private final Context context;
    /**
     * Replaced only when the constructor receives a non-empty tag.
     */
    private String logTag = DoubleRedirectShowsApi.class.getName();

    public DoubleRedirectShowsApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Static, so callers can get the default tag without an instance.
     */
    public static String getClassName() {
        return DoubleRedirectShowsApi.class.getName();
    }

    public void fetchShowsByRedirect(String idFromUrl, String rawData, ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // The endpoint is joined straight onto the configured server URL, so that URL has to end
        // with a separator.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getShowsByDoubleRedirect";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        try {
            // If the id is null, Android's JSONObject drops the key and the server gets no "id".
            jsonBody.put("id", idFromUrl);
            jsonBody.put("raw_data", rawData);
        } catch (JSONException e) {
        }
        // The whole JSON text, info fields included, is encrypted into one string.
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        Request<String> response = new StringRequest(jsonBody.length() == 0 ? 0 : 1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Timber.d("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        // The log above decrypts before this emptiness check. Only non-empty
                        // replies are parsed.
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // Zero means success. Any other number, for example 1, takes the
                                // localized-message path.
                                if (resultJson.getInt("result") == 0) {
                                    // A non-string data value is turned into its JSON text by
                                    // getString.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // Compares only the language part of the default locale, so
                                    // "ar" with any region selects Arabic.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                // Any exception thrown in the try, such as a missing "message"
                                // object, gives the retry text.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // An empty reply while online gives the retry text. Offline, it gives
                            // the no-internet text.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers timeouts and failing HTTP statuses alike, with no distinction
                        // passed to the caller.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Encodes the encrypted text as UTF-8 bytes, or sends nothing when it is null.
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

        // One attempt with Volley's default timeout. With no retries, the multiplier is never
        // applied.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // Uses logTag so the request sits in the queue under the caller's tag.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message carries "success" or "error". result carries data or a user-facing text.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
