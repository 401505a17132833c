/*
 * Posts a chat message to the server's "sendChatMessage" endpoint. The text is URL-encoded before
 * it goes into the JSON with the app info and both user ids. The whole object is encrypted and
 * queued on the shared Volley queue with no listeners, so delivery is not reported back. Unlike
 * registration and reporting, this request retries many times on timeout.
 */
package com.zallavan.livedramb.network;

import android.content.Context;

import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;
import com.zallavan.livedramb.info.AppInfo;
import com.android.volley.DefaultRetryPolicy;

public class SendMessageRequest {

    /**
     * Used as the log prefix and as the Volley and queue tag. An empty or null constructor
     * argument keeps the class name.
     */
    private String logTag = SendMessageRequest.class.getName();
    private final Context context;

    public SendMessageRequest(Context context, String logTag) {
        this.context = context;
        if(!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getDefaultTag() {
        return SendMessageRequest.class.getName();
    }

    public void sendMessage(final String senderId, final String receiverId, final String message) {
        Timber.d("XMPP: Networking: %s: run ", logTag);
        final String URL = SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "sendChatMessage";

        JSONObject jsonObject = AppInfo.buildInfoJson(context);
        try {
            jsonObject.put("sender_id", senderId);
            jsonObject.put("receiver_id", receiverId);
            // URLEncoder turns spaces into "+" and other reserved characters into %XX escapes, so
            // the receiver must URL-decode the text. For example, "hi there?" becomes
            // "hi+there%3F". An encoding error is swallowed and the "message" key is then left
            // out.
            jsonObject.put("message", URLEncoder.encode(message,"UTF-8"));
        } catch (JSONException | UnsupportedEncodingException ignored) {
        }

        // The JSON text is encrypted as a whole and sent as the raw body.
        final String requestBody = CryptoUtils.encrypt(jsonObject.toString());

        int requestMode;
        // Values 0 and 1 are Volley's GET and POST methods.
        if (jsonObject.length() == 0) {
            requestMode = 0; // GET
        } else {
            requestMode = 1; // POST
        }

        // Null listeners mean the server reply and final errors are discarded.
        Request<String> send = new StringRequest(requestMode, URL, null, null) {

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
        };
        // Up to 10 retries follow the first attempt. With a multiplier of 1.0, Volley doubles the
        // timeout after each one, so a dead connection can keep the message pending for a long
        // time.
        send.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                10,
                1.0F));
        send.setTag(logTag);

        RequestManager.getInstance(context).addToRequestQueue(send, logTag);
    }

}
