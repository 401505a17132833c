/*
 * Refreshes stored live channels for a list of ids from the live server's getLiveById endpoint.
 * sendRequest posts the encrypted app-info JSON with the ids as a JSON array. All response
 * handling happens inside parseNetworkResponse, which Volley runs on its network thread, instead
 * of in listeners. On result 0 the live data goes to LiveModel and a RefreshLiveFavourite event is
 * posted on the default EventBus. No caller callback exists, so every other outcome is only
 * logged.
 */
package com.zallavan.livedramb.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.event.RefreshLiveFavourite;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class LiveByIdRequest {

    /**
     * Used for logs, as the Volley tag and as the queue key; the constructor replaces it with a
     * non-empty instance string.
     */
    private String logTag = LiveByIdRequest.class.getName();

    private final Context context;

    public LiveByIdRequest(Context context, String instance) {
        this.context = context;
        if (StringUtils.isEmpty(instance) == false) {
            this.logTag = instance;
        }
    }

    public static String getClassName() {
        return LiveByIdRequest.class.getName();
    }

    /**
     * channels must be the text of a JSON array, for example ["12","15"]. Any other text throws
     * inside the try and is ignored, and the request then goes out without an id key.
     */
    public void sendRequest(String channels) {

        Timber.d("Lana_test: Networking: %s: run ", logTag);

        String url = SettingsStore.getSettings(context).getServerSettingsModel().getLiveUrl() + "getLiveById";

        JSONObject jsonParam = AppInfo.buildInfoJson(context);
        try {
            jsonParam.putOpt("id", new JSONArray(channels));
        } catch (JSONException ignore) {
        }
        final String requestBody = CryptoUtils.encrypt(jsonParam.toString());

        final int method;
        // GET is chosen only for an empty object; any key makes this a POST with the encrypted
        // body.
        if (jsonParam.length() == 0) {
            method = Request.Method.GET;
        } else {
            method = Request.Method.POST;
        }

        // Both listeners are null, so the caller learns the outcome only through stored data and
        // the EventBus event.
        StringRequest stringRequest = new StringRequest(method, url, null, null) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                Timber.d("Lana_test: Networking: %s: onResponse statusCode = %s", logTag, networkResponse.statusCode);
                try {
                    // The bytes are decoded as UTF-8 regardless of any charset in the response
                    // headers.
                    String result = new String(networkResponse.data, "UTF-8");
                    Timber.d("Lana_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                    if (!StringUtils.isEmpty(result)) {
                        try {

                            // A failure to decrypt, parse, or read result or live drops into the
                            // inner catch and is only logged.
                            JSONObject jsonObject = new JSONObject(CryptoUtils.decrypt(result));

                            // 0 = Success

                            if (jsonObject.getInt("result") == 0) {
                                // Only result 0 touches stored channels. Any other code leaves
                                // them as they are and posts no event.
                                LiveModel.updateChannelsFromJson(context, jsonObject.getString("live"));
                                // Posted after the update, so subscribers reload the channels that
                                // were just written.
                                EventBus.getDefault().post(new RefreshLiveFavourite());
                            }
                        } catch (Exception e) {
                            Timber.d("Lana_test: Networking: %s: onResponse Exception = %s", logTag, e.getMessage());
                        }
                    }
                    // The raw, still-encrypted text is returned as a success whatever happened
                    // above, so a server-side failure never reaches Volley as an error.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse));

                } catch (UnsupportedEncodingException e) {
                    Timber.d("Lana_test: Networking: %s: onErrorResponse = %s", logTag, e.getMessage());
                    // Only a failure to decode the bytes as UTF-8 becomes a Volley ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Volley's default timeout and retry count, so a stalled connection ends in an error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        stringRequest.setTag(logTag);

        RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);

    }
}
