/*
 * Sends one show report to the reportShow endpoint under the configured base URL. The device info
 * JSON gets an episode field, is encrypted with AesCipher, and the request is queued under the
 * instance's tag. reportShow takes no callback and passes null for both handlers, so nothing here
 * learns the outcome.
 */
package com.zallavan.livedrama.network2;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;

import e.a.a.e_2;
import e.a.a.n;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowReporter {

    private final Context context;
    /**
     * Falls back to the class name when the constructor receives an empty tag.
     */
    private String tag = ShowReporter.class.getName ();

    public ShowReporter(Context context, String tag) {
        this.context = context;
        if (!StringUtils.isEmpty ((tag)))
            this.tag = tag;
    }

    public void reportShow(String show) {
        m.a.a.a ("Demo_test: Networking: %s: run ", tag);

        String url = SettingsHelper.getConfig (context).getEndpoints ().getBaseUrl () + "reportShow";
        JSONObject jsonObject = DeviceInfo.buildInfoJson (context);

        try {
            // The show string is sent under the key episode.
            jsonObject.put ("episode", show);
        } catch (JSONException ignored) {
        }

        // Encrypted once and captured by the body override, so the request always carries this
        // same text.
        final String requestBody = AesCipher.encrypt (jsonObject.toString ());

        // 0 = GET, 1 = POST
        int type = jsonObject.length () == 0 ? 0 : 1;
        n<String> stringRequest = new o (type, url, null, null) {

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
        // The middle argument here is 10, where both search classes pass 0.
        stringRequest.M (
                new e_2 (0, 10, 1.0f));
        stringRequest.O (tag);
        RequestQueueManager.getInstance (context).addToRequestQueue (stringRequest, tag);
    }
}
