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

import e.a.a.u;
import e.a.a.v;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        m.a.a.a("Mira_test: Networking: %s: run ", logTag);
        String url = SettingsStore.getSettings(context)
                .getServerSettingsModel()
                .getBaseUrl()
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

        e.a.a.n<String> request = new e.a.a.x.o(
                methodType,
                url,
                new e.a.a.p.b<String>() {
                    @Override
                    public void a(String response) {
                        m.a.a.a("Mira_test: Networking: %s: result = %s", logTag, CryptoUtils.decrypt(response));
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(Objects.requireNonNull(CryptoUtils.decrypt(response)));
                                if (object.getInt("result") == 0) {
                                    // Each array element is mapped to a LiveModel with Gson and
                                    // its name collected in the same order, so data2 and names
                                    // line up by index.
                                    e.e.c.f_2 gson = new e.e.c.f_2();
                                    JSONArray data = new JSONArray(object.getString("live"));
                                    ArrayList<LiveModel> data2 = new ArrayList<>();
                                    List<String> names = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        LiveModel search = gson.i(data.getJSONObject(i).toString(), LiveModel.class);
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
                                m.a.a.a("Mira_test: Networking: %s: Exception = %s", logTag, e.getMessage());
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
                new e.a.a.p.a() {
                    @Override
                    public void a(u error) {
                        callback.onResult("error", context.getResources().getString(R.string.message_try_again), new SearchLive());
                        m.a.a.a("Mira_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                    }
                }) {
            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] j() {
                try {
                    return payload == null ? null : payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f("Unsupported Encoding while trying to get the bytes of %s using %s", payload, "utf-8");
                    return null;
                }
            }
        };
        // Same policy values as MatchesRequest: second value 0.
        request.M(new e.a.a.e_2(
                0,
                0,
                1.0F));
        request.O(logTag);
        RequestManager.getInstance(context).addToRequestQueue(request, logTag);
    }

    public interface SearchCallback {
        void onResult(String status, String msg, SearchLive data);
    }
}
