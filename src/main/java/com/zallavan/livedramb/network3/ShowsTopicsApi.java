/*
 * Fetches the list of show topics from the server's getShowsTopics endpoint and reports it through
 * a callback. Unlike the sibling requests, it adds no fields: the body is AppInfo's info JSON
 * alone, encrypted with CryptoUtils. The request is queued once on RequestManager. A decrypted
 * reply with "result" 0 gives "success" and the data string. Other results give "error" and the
 * server's Arabic or English message, and empty replies, parse failures and network errors give
 * string resources.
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

import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import timber.log.Timber;

public class ShowsTopicsApi {

    /**
     * The listeners use it for strings and the connectivity check after fetchShowsTopics returns.
     */
    private final Context context;
    /**
     * Kept as the class name unless the constructor receives a non-empty tag.
     */
    private String logTag = ShowsTopicsApi.class.getName();

    public ShowsTopicsApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    /**
     * Returns the default tag without an instance.
     */
    public static String getClassName() {
        return ShowsTopicsApi.class.getName();
    }

    public void fetchShowsTopics(ResultCallback callback) {
        Timber.d("Dev_test: Networking: %s: run ", logTag);
        // Joined without a separator, so the configured server URL has to end with one.
        String url = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "getShowsTopics";
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        // Nothing is added before encryption, so the info fields are the whole payload.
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
                                // Needs a numeric "result". Anything else is caught and reported
                                // with the retry text.
                                if (resultJson.getInt("result") == 0) {
                                    // The topics data is handed over as text. An array or object
                                    // arrives as its JSON string.
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // "ar" locales get Arabic. Every other language gets the "en"
                                    // message.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                Timber.d("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                // All failures inside the try, including decryption, share this
                                // retry message.
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // Online at reply time means the retry text, offline means the
                            // no-internet text.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error gives the retry text, reported before the log line.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the ciphertext, or no body if it is null.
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

        // One attempt within the default timeout. The multiplier matters only with retries, and
        // there are none.
        response.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        // Places the request under logTag in the shared queue.
        response.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message is "success" or "error". result is the topics data or a user-facing message.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
