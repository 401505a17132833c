/*
 * Keeps the locally stored live list for one type and topic pair in line with the server.
 * sendRequest encrypts the device info JSON plus type and topic with AesCipher and queues a Volley
 * StringRequest with null listeners. parseNetworkResponse runs on Volley's worker thread, decrypts
 * the reply and works on the LiveDatabase DAO directly. A result of 0 replaces the stored rows
 * only when the new list differs from the stored one, and a result of 1 clears them. Each such
 * change hands a RefreshLiveByTopic event for the same pair to the default EventBus. Nothing is
 * reported back to the caller.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.db.LiveData;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.event.RefreshLiveByTopic;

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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveByTopicRequester {
    /**
     * Labels the log lines, is set on the request and is passed to the queue manager; when
     * StringUtils.isEmpty reports the given tag empty, the class name is used.
     */
    private String tag;

    private final Context context;

    public static String getClassName() {
        return LiveByTopicRequester.class.getName();
    }

    public LiveByTopicRequester(Context context, String tag) {
        this.tag = LiveByTopicRequester.class.getName();
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    /**
     * type and topic are final because the anonymous request reads them again when the reply
     * arrives, to select and replace the rows of the same pair.
     */
    public void sendRequest(final String type, final String topic) {
        m.a.a.a("Nora_test: Networking: %s: run ", tag);

        final String url = SettingsHelper.getInstance(context).getServerConfig().getApiUrl() + "getLiveByTopic";
        final JSONObject json = DeviceInfo.buildInfoJson(context);
        try {
            json.put("type", type);
            json.put("topic", topic);
        } catch (JSONException e) {
            // ignore.
        }
        // POST unless the JSON has no keys at all, in which case GET is used.
        int methodType = Request.Method.POST;
        if (json.length() == 0) {
            methodType = Request.Method.GET;
        }

        // The encrypted JSON text is computed once here and reused by getBody each time Volley
        // asks for the body.
        final String requestBody = AesCipher.encrypt(json.toString());

        StringRequest stringRequest = new StringRequest(methodType, url, null, null) {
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

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");
                    m.a.a.a("Nora_test: Networking: %s: result = %s", tag, AesCipher.decrypt(json));

                    if (!StringUtils.isEmpty(json)) {
                        try {
                            @SuppressWarnings("ConstantConditions")
                            JSONObject jsonObject = new JSONObject(AesCipher.decrypt(json));
                            // The stored rows for the pair and the server's live list are each
                            // turned into JSON by LiveModel.listToJson, and the two strings are
                            // compared. Any difference in content or order counts as new data. An
                            // identical string skips every database write and the event.
                            if (jsonObject.getInt("result") == 0) {
                                // check if it is updated list or not.
                                String oldLiveJson = LiveModel.listToJson((ArrayList) LiveDatabase.getInstance(context).getLiveDao().getByTopic(type, topic));
                                String newLiveJson = LiveModel.listToJson(LiveModel.parseList(jsonObject.getString("live")));
                                if (newLiveJson.equals(oldLiveJson)) {
                                    m.a.a.a("Nora_test: Networking: %s: onResponse = %s", tag, "No new data");
                                    // nothing to do.
                                } else {
                                    m.a.a.a("Nora_test: Networking: %s: onResponse = %s", tag, "New data");
                                    // update data (check for favourite).
                                    ArrayList<LiveData> live = LiveData.parseList(jsonObject.getString("live"));
                                    // For each entry whose id_live the DAO reports as existing,
                                    // is_favorite is set and order_id is copied from storage, so
                                    // both values survive the delete and reinsert below. Entries
                                    // that are null or have a null id_live are left as parsed.
                                    if (live.size() > 0) {
                                        for (LiveData data : live) {
                                            if (data != null && data.id_live != null) {
                                                if (LiveDatabase.getInstance(context).getLiveDao().exists(data.id_live)) {
                                                    data.is_favorite = true;
                                                    data.order_id = LiveDatabase.getInstance(context).getLiveDao().getOrderId(data.id_live);
                                                }
                                            }
                                        }
                                    }
                                    // The delete runs before the insert, so the pair's old rows
                                    // are gone when the new list is written. If live is empty, the
                                    // pair ends up with no rows.
                                    LiveDatabase.getInstance(context).getLiveDao().deleteByTopic(type, topic);
                                    LiveDatabase.getInstance(context).getLiveDao().insertAll(live);

                                    EventBus.getDefault().n(new RefreshLiveByTopic(type, topic));
                                }
                            } else if (jsonObject.getInt("result") == 1) {
                                // delete data.
                                LiveDatabase.getInstance(context).getLiveDao().deleteByTopic(type, topic);

                                EventBus.getDefault().n(new RefreshLiveByTopic(type, topic));
                            }
                        } catch (Exception e) {
                            m.a.a.a("Nora_test: Networking: %s: onResponse Exception = %s", tag, e.getMessage());
                        }
                    }

                    // The raw encrypted reply is returned as the response; with null listeners,
                    // parsing above is what applies it.
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    m.a.a.a("Nora_test: Networking: %s: onErrorResponse = %s", tag, e.getMessage());
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Default timeout and default retry count. With a backoff multiplier of 1, each retry gets
        // the same timeout as the first try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
