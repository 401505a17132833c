/*
 * Sends one encrypted search request to the searchShows endpoint under the configured base URL,
 * and reports the outcome through a two-string callback. The body is the device info JSON plus
 * word and an optional smart_search, encrypted with AesCipher. The reply is decrypted, and result
 * codes 0 and 1 both pass the data string with status "success"; any other code passes a localized
 * server message with status "error". The request is queued through RequestQueueManager under the
 * instance's tag.
 */
package com.zallavan.livedrama.network2;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import e.a.a.e_2;
import e.a.a.n;
import e.a.a.p;
import e.a.a.u;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSearch {

    private final Context context;
    /**
     * Falls back to the class name when the constructor receives an empty tag; the tag labels the
     * request and its queue entry.
     */
    private String tag = ShowSearch.class.getName ();

    public ShowSearch(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty ((tag)))
            this.tag = tag;
    }

    public static String getClassName() {
        return ShowSearch.class.getName ();
    }


    /**
     * status is "success" or "error". On success, result is the server's data string; on error, it
     * is a message meant for display.
     */
    public interface SearchCallback {
        void onResult(String status, String result);
    }


    /**
     * Unlike the double-redirect search, no raw_data is sent, only word and a smart_search that is
     * added when non-empty.
     */
    public void searchShows(String word, String smart_search, final SearchCallback callback) {
        m.a.a.a ("Demo_test: Networking: %s: run ", tag);

        String url = SettingsHelper.getConfig (context).getEndpoints ().getBaseUrl () + "searchShows";
        JSONObject jsonObject = DeviceInfo.buildInfoJson (context);

        try {
            jsonObject.put ("word", word);
            if (!StringUtils.isEmpty (smart_search)) {
                jsonObject.put ("smart_search", smart_search);
            }
        } catch (JSONException ignored) {
        }

        // Encrypted once here and captured by the body override below, so the request always
        // carries this same text.
        final String requestBody = AesCipher.encrypt (jsonObject.toString ());

        m.a.a.a ("Demo_test: Networking: %s: getServer_url ", url);

        // 0 = GET, 1 = POST
        int type = jsonObject.length () == 0 ? 0 : 1;
        n<String> stringRequest = new o (type, url,
                new p.b<String> () {
                    @Override
                    public void a(String response) {

                        m.a.a.a ("Demo_test: Networking: %s: result = %s", tag, AesCipher.decrypt (response));

                        // An empty reply is not parsed. Instead, the device's connectivity picks
                        // between the retry message and the no-internet message.
                        if (!StringUtils.isEmpty (response)) {
                            try {
                                JSONObject jsonObject = new JSONObject (AesCipher.decrypt (response));
                                if (jsonObject.getInt ("result") == 0) {
                                    callback.onResult ("success", jsonObject.getString ("data"));
                                } else if (jsonObject.getInt ("result") == 1) {
                                    callback.onResult ("success", jsonObject.getString ("data"));
                                } else {
                                    // Only an Arabic default locale gets the "ar" message; every
                                    // other language gets "en". A missing message key throws into
                                    // the catch below.
                                    if (Locale.getDefault ().getLanguage ().equals ("ar")) {
                                        callback.onResult ("error", jsonObject.getJSONObject ("message").getString ("ar"));
                                    } else {
                                        callback.onResult ("error", jsonObject.getJSONObject ("message").getString ("en"));
                                    }
                                }
                            } catch (Exception e) {
                                m.a.a.a ("Demo_test: Networking: %s: Exception = %s", tag, e.getMessage ());
                                // Parse failures, including a reply that does not decrypt to JSON,
                                // end here with the generic retry message.
                                callback.onResult ("error", context.getResources ().getString (R.string.message_try_again));
                            }

                        } else {
                            if (NetworkUtils.isOnline (context)) {
                                callback.onResult ("error", context.getResources ().getString (R.string.message_try_again));
                            } else {
                                callback.onResult ("error", context.getResources ().getString (R.string.message_no_internet));
                            }
                        }
                    }
                }, new p.a () {
            @Override
            public void a(u error) {
                // Any failure reaching this override reports the generic retry message, whatever
                // its cause.
                callback.onResult ("error", context.getResources ().getString (R.string.message_try_again));
                m.a.a.a ("Demo_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage ());
            }
        }) {

            @Override
            public byte[] j() {
                // Returns the encrypted text as UTF-8 bytes, or null when AesCipher returned null.
                try {
                    return requestBody == null ? null : requestBody.getBytes ("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    v.f ("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String k() {
                return "application/json; charset=utf-8";
            }
        };
        stringRequest.M (
                new e_2 (0, 0, 1.0f));
        stringRequest.O (tag);
        RequestQueueManager.getInstance (context).addToRequestQueue (stringRequest, tag);
    }
}
