/*
 * Fetches the live topic list of one type from the API server and keeps the database copy of that
 * type in step with it. fetchLiveTopics adds the type to the device info JSON, encrypts it with
 * AesCipher as the request body, and queues a Volley StringRequest under the tag. No response
 * listeners are given, so all reply handling happens in parseNetworkResponse. It decrypts the
 * reply and compares the server list with the stored rows of that type. On a change it replaces
 * those rows, sets a per-type flag on MyApplication and builds a RefreshLiveTopics object; result
 * 1 instead clears the stored topics and live rows.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedrama.MyApplication;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.db.TopicData;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.TopicModel;
import com.zallavan.livedrama.models.event.EmptyLiveTopics;
import com.zallavan.livedrama.models.event.RefreshLiveTopics;

import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTopicsRequest {

    private final Context context;
    /**
     * Tags the request and is passed again when queueing it; it defaults to the class name and is
     * replaced only by a constructor argument that StringUtils.isEmpty rejects as empty.
     */
    private String tag = LiveTopicsRequest.class.getName();

    public LiveTopicsRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName(){
        // Returns the same string the tag field starts with, so it matches the tag of any instance
        // that kept the default.
        return LiveTopicsRequest.class.getName();
    }

    public void fetchLiveTopics(final String type) {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);
        // getliveTopics is appended directly to the configured API URL, with no separator added.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getApiUrl() + "getliveTopics";

        JSONObject mInfo = DeviceInfo.buildInfoJson(context);

        try {
            // The same type is the key for every database read, delete and flag choice in the
            // response handling; a JSONException here is ignored and the request is still sent.
            mInfo.put("type", type);
        } catch (JSONException e) {
        }

        // The whole JSON becomes one encrypted string, and the reply is decrypted with the same
        // AesCipher.
        final String requestBody = AesCipher.encrypt(mInfo.toString());
        int methodMode = Request.Method.POST;

        // GET is chosen only when the JSON has no keys, which cannot happen once a non-null type
        // has been put.
        if (!(mInfo.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        // Both listeners are null, so the caller is told nothing; results reach the app only
        // through the database, the MyApplication flags and the objects built in
        // parseNetworkResponse.
        StringRequest stringRequest = new StringRequest(methodMode, mUrl, null, null) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null body gives null bytes; UTF-8 is a charset every Java runtime must
                    // support, so the catch branch is not expected to run.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }

            // Replaces the cached topics of this type only when the server list differs.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on a worker thread, so the database reads and writes below run
                // off the main thread; the raw encrypted body is what gets returned as the result.
                try {
                    String body = new String(response.data, "UTF-8");
                    m.a.a.a("Mira_test: Networking: %s: result = %s", tag, AesCipher.decrypt(body));

                    // An empty body skips all processing but is still returned as success.
                    if (!StringUtils.isEmpty(body)) {
                        try {
                            String jsonString = AesCipher.decrypt(body);
                            JSONObject json = new JSONObject(jsonString);
                            // Only result codes 0 and 1 are handled; any other code leaves the
                            // database untouched.
                            if (json.getInt("result") == 0) {

                                // Stored rows and server list are both serialized with
                                // TopicModel.listToJson, so the check is a plain string comparison
                                // and any difference in that text counts as new data.
                                String oldTopics = TopicModel.listToJson((ArrayList<TopicModel>)
                                        LiveDatabase.getInstance(context).getTopicDao().get(type));

                                ArrayList<TopicModel> newTopics = TopicModel.parseTopicList(json.getString("live_topics"));
                                String newTopicsString = TopicModel.listToJson(newTopics);
                                if (newTopicsString.equals(oldTopics)) {

                                    m.a.a.a(
                                            "Mira_test: Networking: %s: onResponse = %s",
                                            tag,
                                            "No new data");
                                    // An unchanged list returns early, so no delete, insert, flag
                                    // or event object happens.
                                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                                }
                                m.a.a.a(
                                        "Mira_test: Networking: %s: onResponse = %s",
                                        tag,
                                        "New data");

                                // The same live_topics text is parsed a second time, into
                                // TopicData rows for storage, while newTopics stays as the
                                // TopicModel list for the event object.
                                ArrayList<TopicData> topicsList = TopicData.fromJson(json.getString("live_topics"));

                                // Deleting before inserting drops rows of this type that the
                                // server no longer lists, while rows of other types are kept.
                                LiveDatabase.getInstance(context).getTopicDao().deleteByType(type);
                                for (TopicData topicData: topicsList) {
                                    // Each row is stamped with the requested type so later get and
                                    // deleteByType calls for that type find it.
                                    topicData.setType(type);
                                }
                                LiveDatabase.getInstance(context).getTopicDao().insertAll(topicsList);

                                // Only the exact string "tv" sets the TV flag; any other type,
                                // such as "TV", sets the non-TV flag.
                                if (type.equals("tv")) {
                                    MyApplication.tvTopicsUpdated = true;
                                } else {
                                    MyApplication.nonTvTopicsUpdated = true;
                                }

                                // RefreshLiveTopics carries the type and the parsed TopicModel
                                // list rather than the stored TopicData rows.
                                org.greenrobot.eventbus.c_2.c().n(new RefreshLiveTopics(type, newTopics));
                            } else if (json.getInt("result") == 1) {

                                // This type's topics are deleted, but the live DAO's deleteAll
                                // takes no type, so it is not limited to this type.
                                LiveDatabase.getInstance(context).getTopicDao().deleteByType(type);
                                LiveDatabase.getInstance(context).getLiveDao().deleteAll();

                                String message;
                                // Arabic locales get the ar text and every other language the en
                                // text; a missing message key throws into the catch below, so no
                                // EmptyLiveTopics is built.
                                if (Locale.getDefault().getLanguage().equals("ar")) {
                                    message = json.getJSONObject(
                                            "message").getString("ar");
                                } else {
                                    message = json.getJSONObject(
                                            "message").getString("en");
                                }
                                org.greenrobot.eventbus.c_2.c().n(new EmptyLiveTopics(type, message));
                            }
                        } catch (Exception e) {
                            // Failures in decrypting, parsing or the database work land here, and
                            // the body is still returned as success, so Volley sees no error.
                            m.a.a.a(
                                    "Mira_test: Networking: %s: onResponse Exception = %s",
                                    tag,
                                    e.getMessage());
                        }
                    }

                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));

                } catch (final UnsupportedEncodingException e) {

                    m.a.a.a(
                            "Mira_test: Networking: %s: onErrorResponse = %s",
                            tag,
                            e.getMessage());

                    // Only a failure to decode the raw bytes as UTF-8 reaches Volley as a
                    // ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Volley's default timeout, retry count and backoff multiplier apply, so a stalled
        // connection ends in an error rather than waiting indefinitely.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley's RequestQueue.cancelAll(tag) can find this request by the same tag.
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }
}
