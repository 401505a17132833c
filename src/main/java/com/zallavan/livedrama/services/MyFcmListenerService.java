/*
 * Receives Firebase Cloud Messaging data messages, filters them against this install's settings
 * and acts on them by their type field. Settings payloads replace stored settings, message
 * payloads raise tab or link notifications, live payloads update a stored live row and may notify,
 * and chat payloads are saved to the chat database, handed to EventBus and may notify.
 * shouldHandle gates every type except message_chat, checking in order notification enablement,
 * destinations, activations, the fg code when activation is FG, and topics. q hands a refreshed
 * token to sendTokenToServer, which logs the stored user in again with it. An exception anywhere
 * in message handling ends it with no further action.
 */
package com.zallavan.livedrama.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallavan.livedrama.MyApplication;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.MyInfoModel;
import com.zallavan.livedrama.chat.model.event.UpdateDialog;
import com.zallavan.livedrama.network.LoginRequest;
import com.zallavan.livedrama.util.AppUtils;
import com.zallavan.livedrama.util.ChatDatabaseHelper;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.helper.AppInfo;
import com.zallavan.livedrama.helper.NotificationHelper;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.data.NotificationTopic;
import com.zallavan.livedrama.models.event.RefreshLiveSingle;

import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Sends the refreshed token to the server together with the stored login.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {

        // The token leaves this method only for a logged-in user whose info is stored; otherwise
        // nothing is sent.
        if (PrefManager.isLoggedIn(getApplicationContext())) {

            MyInfoModel model = PrefManager.getUserInfo(getApplicationContext());

            if (model != null) {

                // Logs in again with the stored id and password plus the device id, the new token,
                // and the app name and version; the last argument is null.
                new LoginRequest(getApplicationContext(), LoginRequest.getClassName()).login(
                        model.getId(),
                        model.getPassword(),
                        PrefManager.getDeviceId(getApplicationContext()),
                        token,
                        AppInfo.getAppName(getApplicationContext()),
                        AppInfo.getAppVersion(getApplicationContext()),
                        null
                );

            }

        }

    }

    /**
     * Checks the message's destinations, activations and topics against this install's settings.
     */
    private boolean shouldHandle(JSONObject jsonObject)
    {
        // With notifications disabled every gated message is rejected before any JSON field is
        // read.
        if(!SettingsHelper.isNotificationEnabled(getApplicationContext())){
            return false;
        }

        try
        {
            // has() is checked before getString because getString throws JSONException on a
            // missing key; a missing or empty destinations field rejects the message.
            if(!jsonObject.has("destinations") || StringUtils.isEmpty(jsonObject.getString("destinations")))
            {
                return false;
            }else
            {
                String str = jsonObject.getString("destinations");
                // Matching is by substring, not exact value: a destinations string such as
                // "all,other" passes because it contains "all", as does any string containing the
                // app name.
                if(str.contains("all") || str.contains(AppInfo.getAppName(getApplicationContext())))
                {
                    if(!jsonObject.has("activations") || StringUtils.isEmpty(jsonObject.getString("activations")))
                    {
                        return false;
                    }else
                    {
                        str = jsonObject.getString("activations");
                        // Activations use the same substring test against this install's
                        // activation value.
                        if(str.contains("all") || str.contains(SettingsHelper.getActivation(getApplicationContext())))
                        {
                            // Only an activation of exactly FG adds the fg check; any other
                            // activation goes straight to the topics check.
                            if(SettingsHelper.getActivation(getApplicationContext()).equals("FG"))
                            {
                                if(!jsonObject.has("fg") || StringUtils.isEmpty(jsonObject.getString("fg")))
                                {
                                    return false;
                                }else
                                {
                                    String str2 = jsonObject.getString("fg");
                                    // Unlike the substring tests above, fg must equal "all" or the
                                    // stored fg code exactly.
                                    if(!str2.equals("all") && !str2.equals(SettingsHelper.getFgSettings(getApplicationContext()).getCode()))
                                    {
                                        return false;
                                    }
                                }
                            }
                            // A missing or empty topics field rejects the message even when all
                            // other checks passed.
                            if(!jsonObject.has("topics") || StringUtils.isEmpty(jsonObject.getString("topics")))
                            {
                                return false;
                            }else
                            {
                                str = jsonObject.getString("topics");
                                // Any topics string containing "all" accepts without looking at
                                // local topics.
                                if(str.contains("all"))
                                {
                                    return true;
                                }else
                                {
                                    // Otherwise the first local topic whose state is "1" and whose
                                    // id occurs in the topics string accepts; topics in other
                                    // states are skipped. For example, topics "5,7" with local
                                    // topic 7 in state "1" returns true, and with no such topic
                                    // the loop ends in false.
                                    List<NotificationTopic> localNotTopics = SettingsHelper.getNotificationTopics(getApplicationContext());
                                    for(NotificationTopic notificationTopic : localNotTopics)
                                    {
                                        if(notificationTopic.getState().equals("1"))
                                        {
                                            if(str.contains(notificationTopic.getId()))
                                            {
                                                return true;
                                            }
                                        }
                                    }
                                    return false;
                                }
                            }
                        }else
                        {
                            return false;
                        }
                    }
                }else
                {
                    return false;
                }
            }
        }catch (JSONException e)
        {
            // A field that cannot be read ends here: the exception message goes to m.a.a.a and the
            // message is rejected.
            m.a.a.a("xmpp: MyFcmListenerService: JSONException = %s ",e.getMessage());
            return false;
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        m.a.a.a("xmpp: MyFcmListenerService: onMessageReceived");

        // A message with an empty data map is ignored.
        if (remoteMessage.getData().size() > 0) {

            try {

                m.a.a.a("xmpp: MyFcmListenerService: onMessageReceived: remoteMessage = %s",remoteMessage.getData());

                // Local settings are read once, before the switch, and used by the notification
                // branches.
                LocalSettingsModel localSettings = SettingsHelper.getLocalSettings(getApplicationContext());

                Map<String, String> map = remoteMessage.getData();

                // The data map is wrapped as a JSONObject so shouldHandle and the branches can use
                // has and getString; every value in it is a String.
                JSONObject jsonObject = new JSONObject(map);

                m.a.a.a("xmpp: MyFcmListenerService: onMessageReceived: remoteMessage = %s",remoteMessage.getData());

                // getString throws when type is absent, which reaches the outer catch and drops
                // the message; an empty type also ends handling.
                if(!StringUtils.isEmpty(jsonObject.getString("type"))) {

                    // A type matching no case is ignored.
                    switch (jsonObject.getString("type")){
                        case "settings":
                        case "update_settings":
                            // Every type except message_chat passes through shouldHandle first; a
                            // rejected message returns with no effect.
                            if(!shouldHandle(jsonObject)){
                                return;
                            }
                            // The settings field is passed to SettingsHelper.updateSettings as its
                            // raw string.
                            SettingsHelper.updateSettings(getApplicationContext(),jsonObject.getString("settings"));
                            break;
                        case "message":
                        case "message_normal":
                            if(!shouldHandle(jsonObject)){
                                return;
                            }
                            // With normal notifications off, nothing is shown even though the
                            // message passed the gate.
                            if (localSettings.isNormalNotification()) {
                                String message = null, tab = null;
                                // An Arabic locale reads message and any other locale reads
                                // message_en; only the key for the current language is read, so a
                                // payload lacking that key throws and is dropped.
                                if(Locale.getDefault().getLanguage().equals("ar")){
                                    if (!StringUtils.isEmpty(jsonObject.getString("message"))) {
                                        message = jsonObject.getString("message");
                                    }
                                }else{
                                    if (!StringUtils.isEmpty(jsonObject.getString("message_en"))) {
                                        message = jsonObject.getString("message_en");
                                    }
                                }

                                if (!StringUtils.isEmpty(jsonObject.getString("tab"))) {
                                    tab = jsonObject.getString("tab");
                                }

                                // Both text and tab must be non-empty; for example an English
                                // device with an empty message_en shows nothing even when message
                                // is set.
                                if (!StringUtils.isEmpty(message)
                                        && !StringUtils.isEmpty(tab)) {
                                    NotificationHelper.showTabNotification(
                                            getApplicationContext(),
                                            message,
                                            tab);
                                }
                            }
                            break;
                        case "message_link":
                            if(!shouldHandle(jsonObject)){
                                return;
                            }
                            if (localSettings.isNormalNotification())
                            {
                                // Arabic uses message only; other locales prefer message_en and
                                // fall back to message, and url must be non-empty either way. For
                                // example message_en "" with message "Hi" shows "Hi", but a
                                // payload without the message_en key throws before reaching the
                                // fallback.
                                if(Locale.getDefault().getLanguage().equals("ar"))
                                {
                                    if (!StringUtils.isEmpty(jsonObject.getString("message")) && !StringUtils.isEmpty(jsonObject.getString("url"))) {
                                        NotificationHelper.showLinkNotification(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                jsonObject.getString("url"));
                                    }
                                }else
                                {
                                    if (!StringUtils.isEmpty(jsonObject.getString("message_en")) && !StringUtils.isEmpty(jsonObject.getString("url"))) {
                                        NotificationHelper.showLinkNotification(
                                                getApplicationContext(),
                                                jsonObject.getString("message_en"),
                                                jsonObject.getString("url"));
                                    }else if (!StringUtils.isEmpty(jsonObject.getString("message")) && !StringUtils.isEmpty(jsonObject.getString("url"))) {
                                        NotificationHelper.showLinkNotification(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                jsonObject.getString("url"));
                                    }
                                }
                            }
                            break;
                        case "message_live":
                            if(!shouldHandle(jsonObject)){
                                return;
                            }
                            // The stored live row is updated before the notification setting is
                            // checked, so the update happens even when normal notifications are
                            // off.
                            if (!StringUtils.isEmpty(jsonObject.getString("data"))) {

                                LiveModel liveModelUpdate = LiveModel.fromJson(jsonObject.getString("data"));

                                // The parsed name, url, image, agent and backup are written, with
                                // the live id as the last argument.
                                LiveDatabase.getInstance(getApplicationContext())
                                        .getLiveDao()
                                        .updateLive(
                                                liveModelUpdate.getName(),
                                                liveModelUpdate.getUrl(),
                                                liveModelUpdate.getImgUrl(),
                                                liveModelUpdate.getAgent(),
                                                liveModelUpdate.getBackup(),
                                                liveModelUpdate.getIdLive());

                                // A RefreshLiveSingle carrying the parsed model goes to
                                // EventBus.getDefault().n only after the database write.
                                EventBus.getDefault().n(new RefreshLiveSingle(liveModelUpdate));

                            }

                            if (localSettings.isNormalNotification()) {

                                // Same language choice as message_normal, with data as the second
                                // required field; data reaches showLiveNotification as its raw
                                // string.
                                if (Locale.getDefault().getLanguage().equals("ar")) {

                                    if (!StringUtils.isEmpty(jsonObject.getString("message")) && !StringUtils.isEmpty(jsonObject.getString("data"))) {

                                        m.a.a.a("xmpp: MyFcmListenerService: MessageModel %n ID = %s ",
                                                jsonObject);

                                        NotificationHelper.showLiveNotification(
                                                getApplicationContext(),
                                                jsonObject.getString("message"),
                                                jsonObject.getString("data"));

                                    }
                                } else {

                                    if (!StringUtils.isEmpty(jsonObject.getString("message_en")) && !StringUtils.isEmpty(jsonObject.getString("data"))) {

                                        m.a.a.a("xmpp: MyFcmListenerService: MessageModel %n ID = %s ",
                                                jsonObject);

                                        NotificationHelper.showLiveNotification(
                                                getApplicationContext(),
                                                jsonObject.getString("message_en"),
                                                jsonObject.getString("data"));

                                    }

                                }

                            }
                            break;
                        case "message_chat":
                            // Chat messages skip shouldHandle and are handled only while a user is
                            // logged in.
                            if (PrefManager.isLoggedIn(getApplicationContext())) {

                                if (!AppUtils.isBlank(jsonObject.getString("data"))) {

                                    // data is URL-decoded as UTF-8 before parsing, and the decoded
                                    // text is also what the notification later receives.
                                    String decode = URLDecoder.decode(jsonObject.getString("data"), "UTF-8");

                                    MessageModel objMessage = MessageModel.fromJson(decode);

                                    boolean isRejected = false;

                                    // A sender id equal to the stored user's id marks the message
                                    // as this user's own: it is flagged as sent, removed from the
                                    // pending queue and still saved below. Only other senders are
                                    // checked against the blocked list, and a blocked sender is
                                    // rejected.
                                    if (objMessage.getUser().getId().equals(PrefManager.getUserInfo(
                                            getApplicationContext()).getId())) {
                                        objMessage.setSentSuccess(true);

                                        PrefManager.removeMessageFromQueue(getApplicationContext(), objMessage);

                                    } else if (PrefManager.isUserBlocked(getApplicationContext(), objMessage.getUser())) {
                                        isRejected = true;
                                    }

                                    // A rejected message is neither saved nor handed to EventBus,
                                    // but still reaches m.a.a.a at the end.
                                    if (!isRejected) {

                                        ChatDatabaseHelper db = new ChatDatabaseHelper(getApplicationContext());

                                        // A notification is considered only when
                                        // saveIncomingMessage returns true; the two EventBus calls
                                        // below run either way.
                                        if(db.saveIncomingMessage(objMessage)){
                                            String chatUser = MyApplication.openChatUserId;

                                            // No notification while the chat with this sender is
                                            // open, that is while MyApplication.openChatUserId
                                            // equals the sender id; a null id means no chat is
                                            // open.
                                            if (!(chatUser != null && chatUser.equals(objMessage.getUser().getId()))) {

                                                // Only a muted flag of exactly "0" lets the
                                                // notification through.
                                                if (db.getFriendMutedFlag(objMessage.getUser()).equals("0")) {

                                                    // The login is checked again here, and the message
                                                    // notification setting must also be on.
                                                    if (PrefManager.isLoggedIn(getApplicationContext())) {
                                                        if (localSettings.isMessageNotification()) {
                                                            // The decoded JSON and the receiver id go along with
                                                            // the sender name, text, time and image.
                                                            NotificationHelper.showLiveStreamNotification(
                                                                    getApplicationContext(),
                                                                    objMessage.getUser().getName(),
                                                                    objMessage.getText(),
                                                                    objMessage.getCreatedAt(),
                                                                    objMessage.getUser().getImage(),
                                                                    decode,
                                                                    objMessage.getReceiver().getId());
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // The message and then an UpdateDialog wrapping it go to
                                        // EventBus.getDefault().n, in that order.
                                        EventBus.getDefault().n(objMessage);

                                        EventBus.getDefault().n(new UpdateDialog(objMessage));
                                    }

                                    // Runs for both rejected and accepted messages, after the save
                                    // and notify steps.
                                    m.a.a.a("xmpp: MyFcmListenerService: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                                            objMessage.getId(),
                                            objMessage.getText(),
                                            objMessage.getCreatedAt(),
                                            objMessage.getUser().getId(),
                                            objMessage.getUser().getName(),
                                            objMessage.getUser().getImage());

                                }

                            }
                            break;
                    }

                }

            } catch (Exception e) {
            }

        }

    }

    /**
     * Called with a refreshed messaging token; forwards it to the server.
     */
    @Override
    public void q(String token) {
        // The token goes to m.a.a.a and then to sendTokenToServer, which sends nothing unless a
        // user is logged in with stored info.
        m.a.a.a("xmpp: MyFcmListenerService: Refreshed getInstanceId token: %s", token);

        sendTokenToServer(token);
    }
}
