package com.zallavan.livedramb.network3;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import e.a.a.n;
import e.a.a.u;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fetches the show topics, with no request parameters beyond the app info, and reports through
 * ResultCallback.
 */
public class ShowsTopicsApi {

    private final Context context;
    private String logTag = ShowsTopicsApi.class.getName();

    /**
     * Falls back to the class-name tag on an empty or null logTag.
     */
    public ShowsTopicsApi(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) this.logTag = logTag;
    }

    public static String getClassName() {
        return ShowsTopicsApi.class.getName();
    }

    public void fetchShowsTopics(ResultCallback callback) {
        m.a.a.a("Dev_test: Networking: %s: run ", logTag);
        String url = SettingsStore.from(context).getConfig().getBaseUrl() + "getShowsTopics";
        // No keys are added here, so the body is exactly the app info JSON.
        JSONObject jsonBody = AppInfo.buildInfoJson(context);
        final String requestBody = CryptoUtils.encrypt(jsonBody.toString());


        // request method: 0 is GET, 1 is POST
        n<String> response = new o(jsonBody.length() == 0 ? 0 : 1,
                url,
                new e.a.a.p.b<String>() {
                    @Override
                    public void a(String result) {
                        // Decrypts only for logging; parsing decrypts again.
                        m.a.a.a("Dev_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                        if (!StringUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(CryptoUtils.decrypt(result));
                                // A "result" of 0 hands "data" back unparsed; other codes give the
                                // localized message.
                                if (resultJson.getInt("result") == 0) {
                                    callback.onResult("success", resultJson.getString("data"));
                                } else {
                                    // Only Arabic gets "ar"; every other locale gets "en".
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("ar"));
                                    } else
                                        callback.onResult("error", resultJson.getJSONObject("message").getString("en"));
                                }
                            } catch (Exception e) {
                                // Decrypt, JSON or missing-key failures all become try-again.
                                m.a.a.a("Dev_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            }
                        } else {
                            // An empty reply maps to no internet only when the device is offline.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                        }

                    }
                }, new e.a.a.p.a() {
                    @Override
                    public void a(u error) {
                        // Every transport error gives try-again.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        m.a.a.a("Dev_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public byte[] j() {
                try {
                    // UTF-8 bytes of the encrypted info JSON; null sends no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }
        };

        response.M(new e.a.a.e_2(
                0,
                0,
                1.0F));
        response.O(logTag);
        RequestManager.getInstance(context).addToRequestQueue(response, logTag);

    }


    /**
     * message is "success" or "error"; result is data or user-facing text.
     */
    public interface ResultCallback {
        void onResult(String message, String result);
    }
}
