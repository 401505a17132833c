/*
 * Searches live items by a word on the API server and returns the matches through a SearchCallback
 * as a status, a message and a SearchLive object. searchLive adds the word to the device info JSON
 * and encrypts it as the body of a single-attempt Volley StringRequest. The listener decrypts the
 * reply: result 0 maps each entry of the live array to a LiveModel with Gson and also collects
 * their names as suggestions. Result 1 means no matches and still reports success with two empty
 * lists. Every call to onResult passes a newly built SearchLive, so the data argument is never
 * null.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.event.SearchLive;
import com.zallavan.livedramb.R;

import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLiveRequest {

    private final Context context;
    /**
     * Starts as the class name, replaced only by a non-empty constructor argument; it tags the
     * queued request.
     */
    private String tag = SearchLiveRequest.class.getName();

    public SearchLiveRequest(Context applicationContext, String tag) {
        this.context = applicationContext;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public static String getClassName(){
        // Returns the same string the tag field starts with.
        return SearchLiveRequest.class.getName();
    }

    public void searchLive(final String word, final SearchCallback callback) {

        m.a.a.a("Mira_test: Networking: %s: run ", tag);
        // searchLive is appended directly to the configured API URL.
        String mUrl = SettingsHelper.getSettings(context).getServerSettingsModel().getApiUrl() + "searchLive";

        JSONObject mInfo = DeviceInfo.buildInfoJson(context);

        try {
            // A null word makes org.json drop the key, and a JSONException is ignored, so the
            // search can be sent without a word.
            mInfo.put("word", word);
        } catch (JSONException e) {
        }

        final String requestBody = AesCipher.encrypt(mInfo.toString());
        int methodMode = Request.Method.POST;

        // GET only when the JSON has no keys, which a non-null word rules out.
        if (!(mInfo.length() > 0)) {
            methodMode = Request.Method.GET;
        }

        StringRequest stringRequest = new StringRequest(methodMode, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        m.a.a.a("Mira_test: Networking: %s: result = %s", tag, AesCipher.decrypt(response));
                        // A non-empty reply is decrypted and parsed, and an empty one goes to the
                        // connectivity check below.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                String decoded = AesCipher.decrypt(response);
                                JSONObject json = new JSONObject(decoded);
                                // Only result 0 carries matches.
                                if (json.getInt("result") == 0) {

                                    Gson gson = new Gson();
                                    // The live field is read as text and parsed into a JSONArray;
                                    // each element is turned back into text so Gson can map it
                                    // onto LiveModel.
                                    JSONArray array = new JSONArray(json.getString("live"));
                                    ArrayList<LiveModel> results = new ArrayList<>();
                                    List<String> suggestionList = new ArrayList<>();

                                    // results and suggestionList grow in step, so index i of one
                                    // matches index i of the other; three entries give three
                                    // models and three names.
                                    for (int i=0; i<array.length(); i++) {
                                        LiveModel bean = gson.fromJson(array.getJSONObject(i).toString(), LiveModel.class);
                                        results.add(bean);
                                        suggestionList.add(bean.getName());
                                    }

                                    // On a hit, status and message are both "success".
                                    callback.onResult("success", "success", new SearchLive(results, suggestionList));

                                } else if (json.getInt("result") == 1) {

                                    // Result 1 counts as an empty search rather than an error: the
                                    // caller gets success and two empty lists.
                                    callback.onResult("success", "success", new SearchLive(
                                            new ArrayList<>(),
                                            new ArrayList<>()));

                                } else {
                                    // Any other code is an error with the server's ar or en
                                    // message, picked by locale, and a SearchLive from the
                                    // no-argument constructor.
                                    if (Locale.getDefault().getLanguage().equals("ar")) {
                                        callback.onResult("error", json.getJSONObject(
                                                "message").getString("ar"), new SearchLive());
                                    } else {
                                        callback.onResult("error", json.getJSONObject(
                                                "message").getString("en"), new SearchLive());
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on any single entry throws away every model parsed so
                                // far and reports message_try_again.
                                m.a.a.a(
                                        "Mira_test: Networking: %s: Exception = %s",
                                        tag,
                                        e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                            }
                        } else {
                            // An empty reply gives message_try_again when NetworkUtils.isOnline is
                            // true and message_no_internet when it is false.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet), new SearchLive());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and HTTP error statuses always give message_try_again, with no
                        // connectivity check.
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                        m.a.a.a(
                                "Mira_test: Networking: %s: onErrorResponse = %s",
                                tag,
                                error.getMessage());
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The UTF-8 bytes of the encrypted JSON form the whole body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };

        // Volley's default socket timeout, and 0 retries means exactly one attempt, so a slow
        // search is not repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1.0F));
        stringRequest.setTag(tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
    }

    /**
     * data is a new SearchLive on every call; results 0 and 1 fill it with explicit lists, and
     * every other path uses the no-argument constructor.
     */
    public interface SearchCallback {
        void onResult(String res, String msg, SearchLive data);
    }
}
