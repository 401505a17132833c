package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.MyApplication;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.db.TopicData;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.models.event.EmptyLiveTopics;
import com.zallavan.livedramb.models.event.RefreshLiveTopics;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

/**
 * Builds and queues the encrypted request for one topic type, then on a changed response replaces
 * that type's stored topics and posts an event.
 */
public class LiveTopicsRequest {
    private final Context context;
    private String logTag = LiveTopicsRequest.class.getName();

    /**
     * An empty logTag keeps the class name as the tag, so log lines and queue tags are never
     * empty.
     */
    public LiveTopicsRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return LiveTopicsRequest.class.getName();
    }

    public void fetchLiveTopics(final String type) {
        Timber.d("Mira_test: Networking: %s: run ", logTag);
        // The endpoint name is appended directly, so the stored base URL must already end with its
        // separator.
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getServerUrl()
                + "getliveTopics";
        JSONObject json = AppInfo.buildInfoJson(context);
        // A JSONException from put is swallowed, and the request then goes out without the type
        // field.
        try {
            json.put("type", type);
        } catch (JSONException ignore) {
        }

        final String payload = CryptoUtils.encrypt(json.toString());

        // 0 = GET, 1 = POST
        int methodType = 0;
        // json.length() counts fields of the plain object, not of the encrypted payload; any field
        // at all switches the method to POST.
        if (json.length() != 0) methodType = 1;

        // No listeners are passed; all handling happens in H, which runs when the response is
        // parsed rather than on a delivery callback.
        Request<String> request = new StringRequest(
                methodType,
                url,
                null,
                null
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The raw body is the encrypted text; it is decrypted twice below, once for
                    // the log and once for parsing.
                    String result = new String(response.data, "UTF-8");
                    Timber.d("Mira_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(result));
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            // requireNonNull turns a failed decryption into an exception caught
                            // below, so a bad body changes nothing stored.
                            JSONObject object = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(result)));
                            if (object.getInt("result") == 0) {
                                // The stored list is re-serialised with the same listToJson as the
                                // new list, so equal content gives equal strings and the write is
                                // skipped.
                                String currentTopicsJson = TopicModel.listToJson(
                                        (ArrayList<TopicModel>) LiveDatabase.getInstance(context)
                                                .getTopicDao()
                                                .get(type)
                                );
                                ArrayList<TopicModel> topics = TopicModel.fromJsonList(object.getString("live_topics"));
                                String newTopicsJson = TopicModel.listToJson(topics);
                                // Only on a difference is the type's data deleted and reinserted;
                                // an unchanged response leaves the database and listeners
                                // untouched.
                                if (!newTopicsJson.equals(currentTopicsJson)) {
                                    Timber.d("Mira_test: Networking: %s: onResponse = %s", logTag, "New data");
                                    // The rows are parsed again from the raw live_topics string,
                                    // separately from the TopicModel list sent in the event.
                                    ArrayList<TopicData> currentTopics = TopicData.parseTopics(object.getString("live_topics"));
                                    LiveDatabase.getInstance(context)
                                            .getTopicDao()
                                            .deleteByType(type);
                                    for (TopicData topic : currentTopics) {
                                        // The type is stamped on each row so deleteByType and
                                        // get(type) find them on the next call.
                                        topic.setType(type);
                                    }
                                    LiveDatabase.getInstance(context)
                                            .getTopicDao()
                                            .insertAll(currentTopics);
                                    if (type.equals("tv")) {
                                        MyApplication.interstitialShown = true;
                                    } else {
                                        MyApplication.refreshPending = true;
                                    }
                                    EventBus.getDefault().post(new RefreshLiveTopics(type, topics));
                                } else {
                                    Timber.d("Mira_test: Networking: %s: onResponse = %s", logTag, "No new data");
                                }

                            } else if (object.getInt("result") == 1) {
                                LiveDatabase.getInstance(context)
                                        .getTopicDao()
                                        .deleteByType(type);
                                LiveDatabase.getInstance(context)
                                        .getLiveDao()
                                        .deleteAll();
                                String msg;
                                if (Locale.getDefault().getLanguage().equals("ar")) {
                                    msg = object.getJSONObject("message").getString("ar");
                                } else {
                                    msg = object.getJSONObject("message").getString("en");
                                }
                                EventBus.getDefault().post(new EmptyLiveTopics(type, msg));
                            }
                        } catch (Exception e) {
                            Timber.d("Mira_test: Networking: %s: onResponse Exception = %s", logTag, e.getMessage());
                        }
                    }

                    // The undecrypted body is returned as the response value, with cache headers
                    // parsed from the response.
                    return Response.success(
                            result,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException ex) {
                    Timber.d("Mira_test: Networking: %s: onErrorResponse = %s", logTag, ex.getMessage());
                    return Response.error(new ParseError(ex));
                }
            }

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
        // Volley's default timeout and retry count with backoff 1.0, so a stalled connection ends
        // in an error rather than waiting indefinitely.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0F));
        // The log tag doubles as the request tag, so requests sharing it can be cancelled
        // together.
        request.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }
}
