/*
 * Sends a registration request: the device info JSON is extended with the account, device, push
 * and store fields, encrypted with AesCipher and queued to the register endpoint. The encrypted
 * reply is decrypted, parsed and reduced to one RegisterCallback.onResult call whose message is
 * chosen by the device language. Empty replies, parse failures and network errors become localized
 * error messages from resources.
 */
package com.zallavan.livedrama.network;

import android.content.Context;

import com.zallavan.livedrama.network3.DeviceInfo;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import e.a.a.n;
import e.a.a.u;
import e.a.a.v;
import e.a.a.x.o;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest {

  private final Context context;
  private String tag = RegisterRequest.class.getName();

  public RegisterRequest(Context context, String tag) {
    this.context = context;
    if (!StringUtils.isEmpty(tag)) {
      this.tag = tag;
    }
  }

  public static String defaultTag() {
    return RegisterRequest.class.getName();
  }

  /**
   * The callback is invoked without a null check from both listeners below, so it must not be
   * null.
   */
  public void register(
      final String id,
      final String email,
      final String username,
      final String password,
      final String gender,
      final String deviceId,
      final String fcmId,
      final String versionName,
      final String store,
      final RegisterCallback callback
  ) {
    m.a.a.a("XMPP: Networking: %s: run ", tag);

    String url = SettingsHelper.getInstance(context)
            .getSettings()
            .getApiUrl()
        + "register";

    // A JSONException stops the remaining puts, but the request is still built from whatever keys
    // were added.
    JSONObject jsonObject = DeviceInfo.buildInfoJson(context);
    try {
      jsonObject.put("id", id);
      jsonObject.put("email", email);
      jsonObject.put("username", username);
      jsonObject.put("password", password);
      jsonObject.put("gender", gender);
      jsonObject.put("device_id", deviceId);
      jsonObject.put("fcm_id", fcmId);
      jsonObject.put("version_name", versionName);
      jsonObject.put("store", store);
    } catch (JSONException ignored) {
    }

    final String encrypted = AesCipher.encrypt(jsonObject.toString());

    m.a.a.a("XMPP: Networking: %s: jsonObject ", tag);

    n<String>
        request =
        new o(
            jsonObject.length() == 0 ? 0 : 1,
            url,
            new e.a.a.p.b<String>() {
              @Override
              public void a(String response) {
                // The response is decrypted once for this line and again below for parsing.
                m.a.a.a(
                    "XMPP: Networking: %s: result = %s", tag, AesCipher.decrypt(response));
                if (!StringUtils.isEmpty(response)) {
                  try {
                    String result = AesCipher.decrypt(response);

                    JSONObject jsonParent = new JSONObject(result);

                    // A result of 0 means success, and data and code are passed on; any other
                    // value yields an error with empty data and code. Example: with language "ar"
                    // and {"result":0,"message":{"ar":"A","en":"B"},"data":"d","code":"c"} the
                    // callback gets ("success","A","d","c"); any other language gets "B".
                    if (jsonParent.getInt("result") == 0) {
                      // Only the exact language code "ar" selects the Arabic message; every other
                      // locale uses the "en" key.
                      if (Locale.getDefault()
                          .getLanguage()
                          .equals("ar")) {
                        callback.onResult("success",
                            jsonParent
                                .getJSONObject("message")
                                .getString("ar"),
                            jsonParent.getString("data"),
                            jsonParent.getString("code")
                        );
                      } else {
                        callback.onResult("success",
                            jsonParent
                                .getJSONObject("message")
                                .getString("en"),
                            jsonParent.getString("data"),
                            jsonParent.getString("code")
                        );
                      }
                    } else {
                      if (Locale.getDefault()
                          .getLanguage()
                          .equals("ar")) {
                        callback.onResult("error",
                            jsonParent
                                .getJSONObject("message")
                                .getString("ar"), "", ""
                        );
                      } else {
                        callback.onResult("error",
                            jsonParent
                                .getJSONObject("message")
                                .getString("en"), "", ""
                        );
                      }
                    }
                  } catch (Exception e) {
                    // Any failure in decryption, JSON parsing or a missing key lands here. The
                    // callback calls sit inside the same try, so an exception thrown by the
                    // callback itself also lands here and triggers a second, error call.
                    m.a.a.a("XMPP: Networking: %s: Exception = %s", tag, e
                        .getMessage());
                    callback.onResult("error",
                        context
                            .getResources()
                            .getString(R.string.message_try_again), "", ""
                    );
                  }
                } else {

                  // An empty reply is reported as no internet only when the device is offline;
                  // otherwise it is treated like a server failure.
                  if (NetworkUtils.isOnline(context)) {
                    callback.onResult("error",
                        context
                            .getResources()
                            .getString(R.string.message_try_again), "", ""
                    );
                  } else {
                    callback.onResult("error",
                        context
                            .getResources()
                            .getString(R.string.message_no_internet), "", ""
                    );
                  }
                }
              }
            },
            new e.a.a.p.a() {
              @Override
              public void a(u error) {
                // Every error from the second listener becomes the generic try-again message; the
                // error's own message is only passed to m.a.a.a.
                callback.onResult("error",
                    context
                        .getResources()
                        .getString(R.string.message_try_again), "", ""
                );
                m.a.a.a("XMPP: Networking: %s: onErrorResponse = %s", tag,
                    error.getMessage()
                );
              }
            }) {

          @Override
          public String k() {
            return "application/json; charset=utf-8";
          }

          @Override
          public byte[] j() {
            // Returns the UTF-8 bytes of the encrypted JSON, or null if encryption produced null.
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

    // Set the retry policy and the tag on the request.
    request.M(new e.a.a.e_2(
        0,
        0,
        1.0f));
    request.O(tag);

    // Add a request to the RequestQueue.
    RequestQueueManager.getInstance(context)
        .addToRequestQueue(request, tag);
  }

  /**
   * Status is "success" or "error"; data and code are empty strings for every error result.
   */
  public interface RegisterCallback {

    void onResult(String status, String message, String data, String code);
  }
}
