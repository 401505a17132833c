/*
 * Builds a chat-message payload from the device info JSON plus sender, receiver and URL-encoded
 * text, encrypts the whole JSON string with AesCipher and queues it to the sendChatMessage
 * endpoint under the instance tag. Both listener arguments are null, so the caller learns nothing
 * about the outcome.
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
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageRequest {

  private final Context context;
  private String tag = ChatMessageRequest.class.getName();

  /**
   * An empty tag keeps the class-name default.
   */
  public ChatMessageRequest(Context context, String tag) {
    this.context = context;
    if (!StringUtils.isEmpty(tag)) {
      this.tag = tag;
    }
  }

  public static String defaultTag() {
    return ChatMessageRequest.class.getName();
  }

  public void sendChatMessage(
      final String sender_id,
      final String receiver_id,
      final String message
  ) {
    m.a.a.a("XMPP: Networking: %s: run ", tag);

    // The endpoint is the configured API base URL with "sendChatMessage" appended with no
    // separator.
    String url = SettingsHelper.getInstance(context)
            .getSettings()
            .getApiUrl()
        + "sendChatMessage";

    JSONObject jsonObject = DeviceInfo.buildInfoJson(context);
    try {
      jsonObject.put("sender_id", sender_id);
      jsonObject.put("receiver_id", receiver_id);
      // URLEncoder turns spaces into plus signs and escapes reserved characters, e.g. "hi there!"
      // becomes "hi+there%21". If a put throws, the later keys are skipped but the request is
      // still sent.
      jsonObject.put("message", URLEncoder.encode(message, "UTF-8"));
    } catch (JSONException | UnsupportedEncodingException ignored) {

    }

    final String encrypted = AesCipher.encrypt(jsonObject.toString());

    // The first argument is 0 only when the JSON ended up with no keys, and 1 otherwise.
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
            // Returns the UTF-8 bytes of the encrypted string, or null when encryption gave null
            // or UTF-8 is unsupported.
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

    request.M(new e.a.a.e_2(
        0,
        10,
        1.0f));
    request.O(tag);

    RequestQueueManager.getInstance(context)
        .addToRequestQueue(request, tag);
  }
}
