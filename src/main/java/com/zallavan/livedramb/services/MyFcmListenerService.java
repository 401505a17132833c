/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. A new token is sent to the
 * server through a login request that reuses the stored credentials. Each incoming data map
 * becomes a JSONObject and is dispatched on its "type" field. Settings payloads are saved. Plain,
 * link and live messages may raise notifications, and live messages also update a stored channel
 * and post a refresh event. Chat messages are saved to the chat database and posted on the
 * EventBus. Every type except chat must first pass isMessageTargeted, which matches the payload
 * against this install's version name, activation type, fg code and subscribed topics.
 */
package com.zallavan.livedramb.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallavan.livedramb.MyApplication;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.event.UpdateDialog;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.network.LoginRequest;
import com.zallavan.livedramb.storage.ChatDatabaseHelper;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.NotificationTopic;
import com.zallavan.livedramb.models.event.RefreshLiveSingle;
import com.zallavan.livedramb.util.DeviceUtils;
import com.zallavan.livedramb.util.NotificationUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class MyFcmListenerService extends FirebaseMessagingService {
  /**
   * Register the token to Server
   */
  private void registerToken(String token) {
    if (PrefManager.isLoggedIn(getApplicationContext())) {

      MyInfoModel userInfo = PrefManager.getUserInfo(getApplicationContext());
      if (userInfo != null) {
        new LoginRequest(getApplicationContext(), LoginRequest.getDefaultTag()).sendLogin(
            userInfo.getId(), userInfo.getPassword(),
            PrefManager.getDeviceId(getApplicationContext()), token,
            DeviceUtils.getVersionName(),
            DeviceUtils.getStore(getApplicationContext()), null);
      }
    }
  }

  /**
   * Check if the message is target for this user
   *
   * @param data with the message and all metadata
   *
   * @return true if is for this user
   */
  private boolean isMessageTargeted(JSONObject data) {
    // Every check below must pass, and the first failing one returns false. A disabled service
    // rejects every message before any field is read.
    if (!SettingsStore.isServiceEnabled(getApplicationContext())) {
      return false;
    }

    try {

      // A missing or empty key rejects the message. Matching is a substring test: for destinations
      // "2.3,2.4" and version name "2.3" the check passes, as it does for any value containing
      // "all".
      if (!data.has("destinations") || StringUtils.isNullOrEmpty(data.getString("destinations"))) {
        return false;
      }

      String destinations = data.getString("destinations");
      if (!destinations.contains("all") && !destinations.contains(
          DeviceUtils.getVersionName())) {
        return false;
      }

      if (!data.has("activations") || StringUtils.isNullOrEmpty(data.getString("activations"))) {
        return false;
      }

      String activations = data.getString("activations");
      // The same substring test is applied to the stored activation type.
      if (!activations.contains("all") && !activations.contains(
          SettingsStore.getActivationType(getApplicationContext()))) {
        return false;
      }

      // Only the FG activation type needs the extra fg field. That field must equal "all" or the
      // stored fg code exactly; containing it is not enough.
      if (SettingsStore.getActivationType(getApplicationContext()).equals("FG")) {
        if (!data.has("fg") || StringUtils.isNullOrEmpty(data.getString("fg"))) {
          return false;
        }

        String fg = data.getString("fg");
        if (!fg.equals("all") && !fg.equals(SettingsStore.getFgSettings(getApplicationContext()).getCode())) {
          return false;
        }
      }

      if (!data.has("topics") || StringUtils.isNullOrEmpty(data.getString("topics"))) {
        return false;
      }

      String topics = data.getString("topics");
      // A topics value containing "all" accepts the message whatever the user's subscriptions are.
      if (topics.contains("all")) {
        return true;
      }

      // Otherwise the message is accepted if a subscribed topic with state "1" has its id inside
      // the topics string. Topics in any other state are skipped.
      for (NotificationTopic subscribedTopic : SettingsStore.getNotificationTopics(
          getApplicationContext())) {
        if (subscribedTopic.getState().equals("1") && topics.contains(subscribedTopic.getId())) {
          return true;
        }
      }

    } catch (JSONException jsone) {
      // The exception is logged and control falls through to return false, so a payload that fails
      // here is never treated as targeted.
      Timber.d("xmpp: MyFcmListenerService: JSONException = %s ", jsone.getMessage());
    }

    return false;
  }

  /**
   * When a message is received
   *
   */
  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    Timber.d("xmpp: MyFcmListenerService: onMessageReceived");
    // Messages with an empty data map are ignored. Any exception thrown below ends handling
    // silently through the empty catch, including the JSONException that getString throws on an
    // absent key. So a missing field such as "tab" or "url" means no notification at all.
    if (remoteMessage.getData().size() > 0) {
      try {
        Timber.d("xmpp: MyFcmListenerService: onMessageReceived: remoteMessage = %s",
            remoteMessage.getData());
        LocalSettingsModel localSettings = SettingsStore.getLocalSettings(getApplicationContext());
        Map<String, String> remoteMessageData = remoteMessage.getData();
        // The map is wrapped so fields can be read with JSONObject.getString, which throws when a
        // key is absent.
        JSONObject data = new JSONObject(remoteMessageData);
        Timber.d("xmpp: MyFcmListenerService: onMessageReceived: remoteMessage = %s",
            remoteMessage.getData());

        // An absent type key throws and ends handling. Unknown types match no case and do nothing.
        if (!StringUtils.isNullOrEmpty(data.getString("type"))) {

          switch (data.getString("type")) {
            case "settings":
            case "update_settings":

              // Settings updates are saved only when targeted; unlike the messages below, they
              // have no check of their own on the notification preference.
              if (!isMessageTargeted(data)) {
                return;
              }

              // The settings string is passed on unchanged; an absent settings key throws before
              // anything is saved.
              SettingsStore.saveSettings(getApplicationContext(), data.getString("settings"));

              break;
            case "message":
            case "message_normal":

              if (!isMessageTargeted(data)) {
                return;
              }

              // The normal-notification preference is checked after targeting; when it is off, the
              // message is dropped entirely.
              if (!localSettings.isNormalNotification()) {
                return;
              }

              String message = null;
              String path = null;

              // Arabic locales read "message" and all others read "message_en". There is no
              // fallback between them here, so a non-Arabic device shows nothing when message_en
              // is empty.
              if (Locale.getDefault().getLanguage().equals("ar")) {
                if (!StringUtils.isNullOrEmpty(data.getString("message"))) {
                  message = data.getString("message");
                }
              } else {
                if (!StringUtils.isNullOrEmpty(data.getString("message_en"))) {
                  message = data.getString("message_en");
                }
              }

              // tab is read even when the message text is empty. A missing tab key throws, so the
              // notification is skipped.
              if (!StringUtils.isNullOrEmpty(data.getString("tab"))) {
                path = data.getString("tab");
              }

              if (!StringUtils.isNullOrEmpty(message) && !StringUtils.isNullOrEmpty(path)) {
                // only notification if is valid
                NotificationUtils.showTabNotification(getApplicationContext(), message, path);
              }

              break;
            case "message_link":

              if (!isMessageTargeted(data)) {
                return;
              }

              if (!localSettings.isNormalNotification()) {
                return;
              }

              if (Locale.getDefault().getLanguage().equals("ar")) {
                if (!StringUtils.isNullOrEmpty(data.getString("message")) && !StringUtils.isNullOrEmpty(
                    data.getString("url"))) {
                  NotificationUtils.showUrlNotification(getApplicationContext(),
                      data.getString("message"), data.getString("url"));
                }
              } else {
                // Non-Arabic devices fall back to the "message" text when message_en is present
                // but empty. If the message_en key is absent, getString throws first and the
                // fallback is never reached.
                if (!StringUtils.isNullOrEmpty(data.getString("message_en")) && !StringUtils.isNullOrEmpty(
                    data.getString("url"))) {
                  NotificationUtils.showUrlNotification(getApplicationContext(),
                      data.getString("message_en"), data.getString("url"));
                } else if (!StringUtils.isNullOrEmpty(data.getString("message")) && !StringUtils.isNullOrEmpty(
                    data.getString("url"))) {
                  NotificationUtils.showUrlNotification(getApplicationContext(),
                      data.getString("message"), data.getString("url"));
                }
              }

              break;
            case "message_live":

              if (!isMessageTargeted(data)) {
                return;
              }

              // The channel row is updated and RefreshLiveSingle is posted before the notification
              // preference is checked. Live data is therefore refreshed even when notifications
              // are turned off.
              if (!StringUtils.isNullOrEmpty(data.getString("data"))) {
                LiveModel liveModel = LiveModel.fromJson(data.getString("data"));
                // Updates the stored channel matching the model's live id with its name, URL,
                // image, agent and backup.
                LiveDatabase.getInstance(getApplicationContext())
                    .getLiveDao()
                    .updateChannel(liveModel.getName(), liveModel.getUrl(), liveModel.getImgUrl(),
                        liveModel.getAgent(), liveModel.getBackup(), liveModel.getIdLive());
                EventBus.getDefault().post(new RefreshLiveSingle(liveModel));
              }

              if (!localSettings.isNormalNotification()) {
                return;
              }

              // Uses the same locale choice as plain messages. The raw data JSON, not the parsed
              // model, is handed to the notification.
              if (Locale.getDefault().getLanguage().equals("ar")) {
                if (!StringUtils.isNullOrEmpty(data.getString("message")) && !StringUtils.isNullOrEmpty(
                    data.getString("data"))) {
                  Timber.d("xmpp: MyFcmListenerService: MessageModel %n ID = %s ", data);

                  NotificationUtils.showLiveModelNotification(getApplicationContext(),
                      data.getString("message"), data.getString("data"));
                }
              } else {
                if (!StringUtils.isNullOrEmpty(data.getString("message_en")) && !StringUtils.isNullOrEmpty(
                    data.getString("data"))) {
                  Timber.d("xmpp: MyFcmListenerService: MessageModel %n ID = %s ", data);

                  NotificationUtils.showLiveModelNotification(getApplicationContext(),
                      data.getString("message_en"), data.getString("data"));
                }
              }

              break;
            case "message_chat":
              // Chat messages skip isMessageTargeted and depend only on the user being logged in;
              // while logged out they are dropped.
              if (PrefManager.isLoggedIn(getApplicationContext())) {

                // Returns when the data is blank, so only data with content goes on to be decoded.
                if (MiscUtils.isBlank(data.getString("data"))) {
                  return;
                }

                // If is a new message that needs to be saved
                String messageString = URLDecoder.decode(data.getString("data"), "UTF-8");
                boolean embeddedMessage = false;

                MessageModel messageModel = MessageModel.fromJson(messageString);
                // A message whose sender id matches the logged-in user is marked as sent and
                // removed from the pending queue, then saved like any other. A message from a
                // blocked user sets embeddedMessage, so it is neither saved, notified nor posted.
                if (messageModel.getUser().getId().equals(
                    PrefManager.getUserInfo(getApplicationContext()).getId())) {
                  messageModel.setSentSuccess(true);

                  PrefManager.removeMessageFromQueue(getApplicationContext(), messageModel);
                } else if (PrefManager.isUserBlocked(getApplicationContext(), messageModel.getUser())) {
                  embeddedMessage = true;
                }

                if (!embeddedMessage) {
                  boolean needSendNotification = true;

                  ChatDatabaseHelper dbHelper =
                      new ChatDatabaseHelper(getApplicationContext());
                  // A notification is only considered when saveMessage returns true. The EventBus
                  // posts below happen whether or not the save succeeded.
                  if (dbHelper.saveMessage(messageModel)) {

                    // Cancel the notification if the user is in chat
                    if (MyApplication.downloadedPlaylist != null && MyApplication.downloadedPlaylist.equals(
                        messageModel.getUser().getId())) {
                      needSendNotification = false;
                    }

                    // Any mute value other than "0" suppresses the notification.
                    if (!dbHelper.isFriendMuted(messageModel.getUser()).equals("0")) {
                      needSendNotification = false;
                    }

                    if (!PrefManager.isLoggedIn(getApplicationContext())) {
                      needSendNotification = false;
                    }

                    // Chat alerts are governed by the separate message-notification preference,
                    // not the normal one.
                    if (!localSettings.isMessageNotification()) {
                      needSendNotification = false;
                    }

                    if (needSendNotification) {
                      NotificationUtils.showLiveNotification(getApplicationContext(),
                          messageModel.getUser().getName(), messageModel.getText(),
                          messageModel.getCreatedAt(), messageModel.getUser().getAvatar(),
                          messageString, messageModel.getReceiver().getId());
                    }
                  }

                  // The model itself and an UpdateDialog wrapping it are posted as two separate
                  // events, so subscribers to either type receive the message.
                  EventBus.getDefault().post(messageModel);

                  UpdateDialog event = new UpdateDialog(messageModel);
                  EventBus.getDefault().post(event);
                }

                Timber.d("xmpp: MyFcmListenerService: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                    messageModel.getId(), messageModel.getText(), messageModel.getCreatedAt(),
                    messageModel.getUser().getId(), messageModel.getUser().getName(),
                    messageModel.getUser().getAvatar());
              }

              break;
          }
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Called with each new Firebase token and forwarded to registerToken, which only sends it for a
   * logged-in user.
   */
  @Override public void onNewToken(String s) {
    Timber.d("xmpp: MyFcmListenerService: Refreshed getInstanceId token");
    registerToken(s);
  }
}
