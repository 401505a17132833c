/*
 * Fetches fresh data for a list of live channel ids and writes it into local storage, with no
 * callback to the caller. sendRequest adds the ids as a JSON array to the device info JSON,
 * encrypts it with AesCipher and queues a Volley StringRequest with null listeners. All handling
 * happens in parseNetworkResponse, which Volley runs on its worker thread. When the decrypted
 * result is 0, it passes the live field to LiveModel.updateChannelsByIds and then hands a
 * RefreshLiveFavourite event to the default EventBus.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.event.RefreshLiveFavourite;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveByIdRequester {

    /**
     * Labels the log lines, is set on the request and is passed to the queue manager; when
     * StringUtils.isEmpty reports the given tag empty, the class name is used.
     */
    private String tag;

    private final Context context;

    public static String getClassName() {
        return LiveByIdRequester.class.getName();
    }

    public LiveByIdRequester(Context context, String tag) {
        this.tag = LiveByIdRequester.class.getName();
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    /**
     * ids must be the text of a JSON array, e.g. ["12","34"], which becomes "id":["12","34"] in
     * the body. Text that is not an array throws a JSONException that is swallowed, so the request
     * is sent without an id key.
     */
    public void sendRequest(String ids) {

        m.a.a.a("Nora_test: Networking: %s: run ", tag);

        final String url = SettingsHelper.getInstance(context).getServerConfig().getApiUrl() + "getLiveById";
        final JSONObject json = DeviceInfo.buildInfoJson(context);
        try {
            JSONArray jsonArray = new JSONArray(ids);
            json.putOpt("id", jsonArray);
        } catch (JSONException e) {
            // ignore.
        }
        int methodType = Request.Method.POST;
        if (json.length() == 0) {
            methodType = Request.Method.GET;
        }

        String requestBody = AesCipher.encrypt(json.toString());

        // Both listeners are null because the reply is consumed inside parseNetworkResponse
        // instead of in a delivery callback.
        StringRequest stringRequest = new StringRequest(methodType, url, null, null) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    m.a.a.a("Nora_test: Networking: %s: onResponse statusCode = %s", tag, response.statusCode);
                    // The reply bytes are decoded as UTF-8 whatever the response headers say. The
                    // decrypted form is used only for logging and parsing, and Response.success
                    // returns the raw encrypted text.
                    String json = new String(response.data, "UTF-8");
                    m.a.a.a("Nora_test: Networking: %s: result = %s", tag, AesCipher.decrypt(json));

                    if (!StringUtils.isEmpty(json)) {
                        try {
                            @SuppressWarnings("ConstantConditions")
                            JSONObject jsonObject = new JSONObject(AesCipher.decrypt(json));
                            // Only a result of 0 updates anything. Other values, decryption
                            // failures and JSON errors at most produce a log line and leave stored
                            // data untouched. The event follows the update call, so it is not sent
                            // if that call throws.
                            if (jsonObject.getInt("result") == 0) {
                                LiveModel.updateChannelsByIds(context, jsonObject.getString("live"));
                                EventBus.getDefault().n(new RefreshLiveFavourite());
                            }
                        } catch (Exception e) {
                            m.a.a.a("Nora_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                        }
                    }

                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    m.a.a.a("Nora_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Volley's default policy: default timeout, default retry count and default backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy());
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
