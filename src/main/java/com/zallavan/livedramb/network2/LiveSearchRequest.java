package com.zallavan.livedramb.network2;

import android.content.Context;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.event.SearchLive;
import com.zallavan.livedramb.info.AppInfo;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import timber.log.Timber;

/**
 * Searches live entries by word and returns the matches and their names through the callback.
 */
public class LiveSearchRequest {
    private final Context context;
    private String logTag = LiveSearchRequest.class.getName();

    public LiveSearchRequest(Context context, String logTag) {
        this.context = context;
        if (!StringUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
    }

    public static String getClassName() {
        return LiveSearchRequest.class.getName();
    }

    public void searchLive(String word, final SearchCallback callback) {
        Timber.d("Mira_test: Networking: %s: run ", logTag);
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getServerUrl()
                + "searchLive";
        JSONObject json = AppInfo.buildInfoJson(context);
        try {
            json.put("word", word);
        } catch (JSONException ignore) {
        }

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
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));
                                if (object.getInt("result") == 0) {
                                    // Each array element is mapped to a LiveModel with Gson and
                                    // its name collected in the same order, so data2 and names
                                    // line up by index.
                                    Gson gson = new Gson();
                                    JSONArray data = new JSONArray(object.getString("live"));
                                    ArrayList<LiveModel> data2 = new ArrayList<>();
                                    List<String> names = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        LiveModel search = gson.fromJson(data.getJSONObject(i).toString(), LiveModel.class);
                                        data2.add(search);
                                        names.add(search.getName());
                                    }
                                    callback.onResult("success", "success", new SearchLive(data2, names));
                                } else if (object.getInt("result") == 1) {
                                    callback.onResult("success", "success", new SearchLive(new ArrayList<LiveModel>(), new ArrayList<String>()));
                                } else if (Locale.getDefault().getLanguage().equals("ar")) {
                                    callback.onResult("error", object.getJSONObject("message").getString("ar"), new SearchLive());
                                } else {
                                    callback.onResult("error", object.getJSONObject("message").getString("en"), new SearchLive());
                                }
                            } catch (Exception e) {
                                Timber.d("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                            }
                        } else {
                            // An empty body is reported as retry or no-internet depending on
                            // connectivity.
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
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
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
        // Same policy values as MatchesRequest: second value 0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                1.0F));
        request.setTag(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }

    public interface SearchCallback {
        void onResult(String status, String msg, SearchLive data);
    }
}
