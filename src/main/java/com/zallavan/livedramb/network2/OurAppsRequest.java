package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import timber.log.Timber;

/**
 * Fetches the app list; the callback contract matches MatchesRequest.
 */
public class OurAppsRequest {
    private final Context context;
    private String logTag = OurAppsRequest.class.getName();

    public OurAppsRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return OurAppsRequest.class.getName();
    }

    public void fetchOurApps(final OurAppsCallback callback) {
        Timber.d("Mira_test: Networking: %s: run ", logTag);
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getServerUrl()
                + "getOurApps";
        // The body is an empty object, so json.length() is 0 and the request is always sent as
        // GET.
        JSONObject json = new JSONObject();

        // The encrypted empty object is still offered as a body, though the request is a GET.
        final String payload = CryptoUtils.encrypt(json.toString());

        // 0 = GET, 1 = POST
        int methodType = 0;
        if (json.length() != 0) methodType = 1;

        Request<String> request = new StringRequest(
                methodType,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("Mira_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(response));
                        // An empty body gives a retry or no-internet message depending on current
                        // connectivity.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));
                                // Any non-zero result is an error carrying the localised server
                                // message.
                                if (object.getInt("result") == 0) {
                                    callback.onResult("success", object.getString("data"));
                                } else {
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", object.getJSONObject("message").getString("ar"));
                                    } else {
                                        callback.onResult("error", object.getJSONObject("message").getString("en"));
                                    }
                                }
                            } catch (Exception e) {
                                Timber.d("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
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
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        Timber.d("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return payload == null ? null : payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", payload, "utf-8");
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                10,
                1.0F));
        request.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }

    public interface OurAppsCallback {
        void onResult(String status, String msg);
    }
}
