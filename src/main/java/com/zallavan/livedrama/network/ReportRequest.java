/*
 * Reports one user id against another by adding reporter and reported to the device info JSON,
 * encrypting it with AesCipher and queueing it to the report endpoint under the instance tag. Like
 * the chat request, it passes no listeners, so neither success nor failure is reported back.
 */
package com.zallavan.livedrama.network;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;

import e.a.a.n;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest {

  private final Context context;
  private String tag = ReportRequest.class.getName();

  /**
   * An empty tag keeps the class-name default.
   */
  public ReportRequest(Context context, String tag) {
    this.context = context;
    if (!StringUtils.isEmpty(tag)) {
      this.tag = tag;
    }
  }

  public static String defaultTag() {
    return ReportRequest.class.getName();
  }

  public void sendReport(
      final String reporter,
      final String reported
  ) {
    m.a.a.a("XMPP: Networking: %s: run ", tag);

    // The endpoint is the API base URL from settings with "report" appended with no separator.
    String url = SettingsHelper.getInstance(context)
            .getSettings()
            .getApiUrl()
        + "report";

    JSONObject jsonObject = DeviceInfo.buildInfoJson(context);
    try {
      jsonObject.put("reporter", reporter);
      jsonObject.put("reported", reported);
    } catch (JSONException ignored) {

    }

    final String encrypted = AesCipher.encrypt(jsonObject.toString());

    // The first argument is 0 only if the JSON has no keys, otherwise 1.
    n<String>
        request =
        new o(
            jsonObject.length() == 0 ? 0 : 1,
            url,
            null,
            null) {

          @Override
          public String k() {
            return "application/json; charset=utf-8";
          }

          @Override
          public byte[] j() {
            try {
              return encrypted == null ? null
                  : encrypted.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
              v.f(
                  "Unsupported Encoding while trying to get the bytes of %s " +
                      "using %s", encrypted, "utf-8");
              return null;
            }
          }
        };

    // These values differ from the chat request, which passes 10 as the second value.
    request.M(new e.a.a.e_2(
        0,
        0,
        1.0f));
    request.O(tag);

    RequestQueueManager.getInstance(context)
        .addToRequestQueue(request, tag);
  }
}
