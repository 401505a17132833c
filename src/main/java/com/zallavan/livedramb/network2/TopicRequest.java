/*
 * Syncs the locally stored live channels for one type and topic with the live server's
 * getLiveByTopic endpoint. sendRequest posts the encrypted app-info JSON carrying type and topic.
 * parseNetworkResponse, which Volley runs on its network thread, decrypts the reply and compares
 * it with the rows LiveDatabase holds for that pair. It rewrites those rows only when they differ,
 * or clears them on result 1, and posts RefreshLiveByTopic on the default EventBus after either
 * change. No caller callback exists; subscribers react to the event.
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
import com.zallavan.livedramb.db.LiveData;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.event.RefreshLiveByTopic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class TopicRequest {

    /**
     * Used for logs, as the Volley tag and as the queue key; a non-empty instance string given to
     * the constructor replaces it.
     */
    private String logTag = TopicRequest.class.getName();

    private final Context context;

    public TopicRequest(Context context, String instance) {
        this.context = context;
        if (StringUtils.isEmpty(instance) == false) {
            this.logTag = instance;
        }
    }

    public static String getClassName() {
        return TopicRequest.class.getName();
    }

    /**
     * type and topic are sent in the request and also select which stored rows are compared,
     * replaced or deleted.
     */
    public void sendRequest(final String type, final String topic) {

        Timber.d("Lana_test: Networking: %s: run ", logTag);

        String url = SettingsStore.getSettings(context).getServerSettingsModel().getLiveUrl() + "getLiveByTopic";

        JSONObject jsonParam = AppInfo.buildInfoJson(context);
        try {
            jsonParam.put("type", type);
            jsonParam.put("topic", topic);
        } catch (JSONException ignore) {
        }
        final String requestBody = CryptoUtils.encrypt(jsonParam.toString());

        final int method;
        // GET is chosen only for an empty object; with any key present, the encrypted body goes
        // out by POST.
        if (jsonParam.length() == 0) {
            method = Request.Method.GET;
        } else {
            method = Request.Method.POST;
        }

        // Both listeners are null; all work happens in parseNetworkResponse below.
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
                try {
                    // The bytes are decoded as UTF-8 regardless of any charset in the response
                    // headers.
                    String result = new String(networkResponse.data, "UTF-8");
                    Timber.d("Lana_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                    if (!StringUtils.isEmpty(result)) {
                        try {

                            // A failure to decrypt, parse, or read result or live, or any database
                            // error, falls to the inner catch and is only logged.
                            JSONObject jsonObject = new JSONObject(CryptoUtils.decrypt(result));

                            if (jsonObject.getInt("result") == 0) {

                                // Both the stored rows and the fresh list go through listToJson,
                                // so the comparison is between two strings in the same serialized
                                // form rather than between object instances.
                                String jsonOld = LiveModel.listToJson((ArrayList) LiveDatabase.getInstance(context).getLiveDao().getByTopic(type, topic));
                                String jsonNew = LiveModel.listToJson(LiveModel.parseList(jsonObject.getString("live")));

                                // When the strings match, nothing is written and no event is
                                // posted, which avoids needless reloads.
                                if (jsonNew.equals(jsonOld)) {
                                    Timber.d("Lana_test: Networking: %s: onResponse = %s", logTag, "No new data");
                                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse));
                                } else {
                                    Timber.d("Lana_test: Networking: %s: onResponse = %s", logTag, "New data");
                                    // The rows are parsed again as LiveData entities, because
                                    // these are the objects the DAO inserts.
                                    ArrayList<LiveData> lives = LiveData.fromJson(jsonObject.getString("live"));
                                    // Mark every channel already stored as favourite
                                    for (LiveData data : lives) {
                                        if (data != null && data.id_live != null) {
                                            // The favourite flag and order_id are copied from the
                                            // stored row with the same id_live, because the delete
                                            // below would otherwise discard them. Entries with a
                                            // null id_live keep their parsed values.
                                            if (LiveDatabase.getInstance(context).getLiveDao().isFavourite(data.id_live)) {
                                                data.is_favorite = true;
                                                data.order_id = LiveDatabase.getInstance(context).getLiveDao().getOrderId(data.id_live);
                                            }
                                        }
                                    }

                                    // The topic's old rows are deleted before the new list is
                                    // inserted, so channels that are no longer listed disappear.
                                    LiveDatabase.getInstance(context).getLiveDao().deleteByTopic(type, topic);
                                    LiveDatabase.getInstance(context).getLiveDao().insertAll(lives);
                                    EventBus.getDefault().post(new RefreshLiveByTopic(type, topic));
                                }


                            } else if (jsonObject.getInt("result") == 1) {

                                // Result 1 clears the stored rows for this type and topic and
                                // notifies subscribers. Any result other than 0 or 1 changes
                                // nothing.
                                LiveDatabase.getInstance(context).getLiveDao().deleteByTopic(type, topic);
                                EventBus.getDefault().post(new RefreshLiveByTopic(type, topic));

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
        // Volley's default timeout and retry count, same as LiveByIdRequest.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        stringRequest.setTag(logTag);

        RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);

    }
}
