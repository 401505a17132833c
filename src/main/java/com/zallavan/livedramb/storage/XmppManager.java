/*
 * Wraps one Smack XMPP TCP connection: it builds the connection for login or in-band registration,
 * connects, logs in, and then handles encrypted private messages, room chat, roster friends, a
 * server-side block list and presence. Most results are posted on the default EventBus rather than
 * returned, and connection and login state is written into ConnectXmpp's static fields. Callers
 * run initForLogin or initForRegistration first, each of which disconnects the old connection and
 * attaches one of the two inner listeners, then connectConnection; the listener callbacks drive
 * registration, login and post-login setup. Room work starts with joinChatRoom, which starts a
 * 5-second occupant poll.
 */
package com.zallavan.livedramb.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zallavan.livedramb.MyApplication;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.RoomModel;
import com.zallavan.livedramb.chat.model.ServiceModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.BlockEvent;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.model.event.FriendOnlineStatus;
import com.zallavan.livedramb.chat.model.event.FriendsStatus;
import com.zallavan.livedramb.chat.model.event.GroupMembers;
import com.zallavan.livedramb.chat.model.event.MyOnlineStatus;
import com.zallavan.livedramb.chat.model.event.Rooms;
import com.zallavan.livedramb.chat.model.event.Services;
import com.zallavan.livedramb.chat.model.event.UpdateDialog;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.network.SendMessageRequest;
import com.zallavan.livedramb.util.CryptoUtils;
import com.zallavan.livedramb.util.LicenseChecker;
import com.zallavan.livedramb.util.NotificationUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.models.data.LocalSettingsModel;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListListener;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

/**
 * One instance owns the current connection and every per-connection helper below; initForLogin and
 * initForRegistration replace the connection, so callbacks read it through the field
 * (XmppManager.this.connection) instead of keeping their own copy.
 */
public class XmppManager {

    /**
     * Static, so it is shared by every XmppManager instance. startOccupantsTimer assigns a new
     * Timer on each successful join. exitRoom and both close callbacks of the login listener
     * cancel whichever timer the field holds at that moment.
     */
    private static Timer roomTimer;
    private final Context context;
    /**
     * username, password and displayName are kept from the last init call. login() reuses the
     * first two, and registerAccount passes all three to the new account before it re-initialises
     * for login with the same credentials.
     */
    private String username;
    private String password;
    private String displayName;

    /**
     * Created anew by each uploadImage call; onImageUploaded clears the cache of whichever queue
     * the field holds when the upload response arrives.
     */
    private RequestQueue requestQueue;

    /**
     * Last occupant count read by the room poll; it is sent as a decimal string in the
     * occupants-updated event together with the room name.
     */
    private int occupantsCount;
    /**
     * Both stanza listeners are kept in fields so they can be removed before being added again;
     * otherwise a second registration would deliver every matching stanza to two listeners.
     */
    private StanzaListener messageListener;
    private StanzaListener groupListener;
    /**
     * Null until an init method runs; most public methods log and return early while it is null.
     */
    private AbstractXMPPConnection connection;
    private MultiUserChat chatRoom;
    private MultiUserChatManager chatManager;
    private RoomInfo roomInfo;
    private RosterListener rosterListener;
    private PingFailedListener pingFailedListener;
    /**
     * While true, connectConnection retries a failed connect after a 10 second sleep, with no
     * limit on attempts; set it to false to end the retry loop after the current attempt.
     */
    public boolean reconnectEnabled = true;
    /**
     * A single instance is reused for every login connection, so disconnect can detach it from
     * whichever connection is current.
     */
    private final LoginConnectionListener loginListener = new LoginConnectionListener();

    public XmppManager(Context context) {
        this.context = context;
        // No entity-caps cache: ejabberd stamps room presences with its own caps, and the cached
        // answer for them lacks the occupant count, so getRoomInfo has to ask the room itself.
        EntityCapsManager.setMaxsCacheSizes(0, 0);
        // Only logs ConnectXmpp's shared state; building and connecting happen later in the init
        // methods and connectConnection.
        Timber.d("xmpp: MyXMPP Constructor %n ConnectionState = %s %n LoggedInState = %s", ConnectXmpp.getConnectionState().equals(ConnectionState.CONNECTED), ConnectXmpp.getLoginState().equals(LoginState.LOGGED_IN));
    }

    // region ## Getters ##

    private String getAccountName() {
        // Returns the empty string when there is no connection or the account-attribute query
        // fails, so login success events may carry an empty name.
        String result = "";

        if (connection == null) {
            Timber.d("xmpp: getName: connection == null");
            return result;
        }

        try {
            AccountManager manager = AccountManager.getInstance(connection);
            // Reads back the "name" attribute that registerAccount stores through in-band
            // registration (XEP-0077).
            result = manager.getAccountAttribute("name");

        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            Timber.d("xmpp: getName: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: getName: error = %s", e.getMessage());
        }

        return result;
    }

    // endregion ## Getters ##

    private void receiveMessage(Stanza stanza) {
        // listenMessages registers this only for normal and chat message types, so the cast holds.
        // Bodies are expected to be JSON encrypted by CryptoUtils, the form sendMessage produces.
        Message message = (Message) stanza;

        // Messages without a body are ignored entirely: nothing is posted, saved or notified.
        if (message.getBody() != null) {
            try {
                String body = CryptoUtils.decrypt(message.getBody());

                MessageModel messageModel = MessageModel.fromJson(body);
                // Anything that arrives from the server counts as delivered, so the model is
                // marked sent before subscribers see it.
                messageModel.setSentSuccess(true);
                EventBus.getDefault().post(messageModel);

                // When the author is the logged-in user, this is a copy of our own message, such
                // as the one sendMessage addresses to the sender's own email; it is taken off the
                // pending queue and the receiver becomes a roster entry. Otherwise the author is
                // added as a friend.
                if (messageModel.getUser().getId().equals(PrefManager.getUserInfo(context).getId())) {
                    PrefManager.removeMessageFromQueue(context, messageModel);
                    addFriend(messageModel.getReceiver().getId(), messageModel.getReceiver().getName());
                } else {
                    addFriend(messageModel.getUser().getId(), messageModel.getUser().getName());
                }

                ChatDatabaseHelper database = new ChatDatabaseHelper(context);
                // A notification needs three things: saveMessage returned true, the author's id
                // differs from MyApplication.downloadedPlaylist (or that is null), and
                // isFriendMuted returns the string "0".
                boolean result = database.saveMessage(messageModel);

                if (result && (MyApplication.downloadedPlaylist == null || !MyApplication.downloadedPlaylist.equals(messageModel.getUser().getId())) && database.isFriendMuted(messageModel.getUser()).equals("0")) {
                    LocalSettingsModel settings = SettingsStore.getLocalSettings(context);
                    // It also requires the stored logged-in flag and the message-notification
                    // local setting.
                    if (PrefManager.isLoggedIn(context) && settings.isMessageNotification()) {
                        NotificationUtils.showLiveNotification(
                                context, messageModel.getUser().getName(), messageModel.getText(),
                                messageModel.getCreatedAt(), messageModel.getUser().getAvatar(), body, messageModel.getReceiver().getId());
                    }
                }

                // Posted for every message with a body that got this far, whether or not a
                // notification was shown.
                UpdateDialog updateDialog = new UpdateDialog(messageModel);
                EventBus.getDefault().post(updateDialog);

                Timber.d(
                        "xmpp: receiveStanza: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                        messageModel.getId(), messageModel.getText(), messageModel.getCreatedAt(),
                        messageModel.getUser().getId(), messageModel.getUser().getName(), messageModel.getUser().getAvatar()
                );

            } catch (Exception e) {
                Timber.d("xmpp: receiveStanza: error = %s", e.getMessage());
            }
        }
    }

    private void onImageUploaded(MessageModel message, JSONObject jsonObject){
        // Runs from the Volley response of uploadImage. The message goes out through
        // ConnectXmpp.sendPrivateMessage with the JSON of the model captured when the upload
        // started.
        ConnectXmpp.sendPrivateMessage(context, MessageModel.toJson(message));
        this.requestQueue.getCache().clear();
    }

    // region ## Actions ##

    private void login() {
        Timber.d("xmpp: login");
        try {
            // Uses the credentials stored by the last init call. On success Smack fires
            // LoginConnectionListener.authenticated, which does the post-login setup, and
            // pingServer then starts keepalive pings on this connection.
            connection.login(username, password);
            pingServer();

        } catch (SmackException | IOException | XMPPException e) {
            Timber.d("xmpp: login: error %s", e.getMessage());
            String error = e.getMessage();

            // A not-authorized error means the server rejected the credentials, so
            // ConnectXmpp.registerSavedAccount is asked to register the saved account. The login
            // error event is posted for every failure, not only this one.
            if (error.contains("not-authorized")) {
                ConnectXmpp.registerSavedAccount(context);
            }
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));

        }

        // This runs whether or not login succeeded, so Smack reconnects this connection after any
        // drop, using a fixed 10 second delay.
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        reconnectionManager.enableAutomaticReconnection();
        reconnectionManager.setFixedDelay(10);
    }

    private void sendPendingMessages() {
        // Replays the locally queued unsent messages after login. Entries leave the queue only in
        // receiveMessage, when our own copy comes back, so a message sent here stays queued until
        // then and can be sent again at the next login.
        ArrayList<MessageModel> unsentMessages = PrefManager.getMessageQueue(context);
        int messageCount = unsentMessages.size();

        for (int i = 0; i < messageCount; i++) {
            // For image messages, if the image URL answers a HEAD request with 200 the message is
            // sent as it is. Otherwise the bitmap is reloaded from local storage under the message
            // id (ic_image_default as fallback) and uploaded, and onImageUploaded sends it later.
            if (unsentMessages.get(i).getImage() != null) {
                if (isUrlReachable(unsentMessages.get(i).getImageUrl())) {
                    sendMessage(MessageModel.toJson(unsentMessages.get(i)));
                } else {
                    Bitmap bitmap = ImageHelper.loadBitmap(context, unsentMessages.get(i).getId(), "jpg", R.drawable.ic_image_default);
                    uploadImage(bitmap, unsentMessages.get(i).getId(), unsentMessages.get(i));
                }
            } else {
                sendMessage(MessageModel.toJson(unsentMessages.get(i)));
            }
        }
    }

    private void listenGroupMessages() {
        Timber.d("xmpp: receiveGroupMessages");
        if (connection == null) {
            Timber.d("xmpp: receiveGroupMessages: connection == null");
            return;
        }

        // Removing the previous listener first keeps a single group listener on the connection
        // even when joinChatRoom succeeds several times.
        if (groupListener != null) connection.removeSyncStanzaListener(groupListener);
        // GROUPCHAT matches by message type alone, so messages from any joined room reach this
        // listener.
        StanzaFilter filter = MessageTypeFilter.GROUPCHAT;

        groupListener = stanza -> {
            Message message = (Message) stanza;
            if (message.getBody() != null) {
                try {
                    // Group bodies are parsed as plain JSON, with no decrypt step as in
                    // receiveMessage; sendGroupChat sends its body unencrypted too.
                    String messageBody = message.getBody();
                    Timber.d("xmpp: receiveGroupMessages: message.getBody() = %s", messageBody);
                    MessageModel messageModel = MessageModel.fromJson(messageBody);
                    messageModel.setSentSuccess(true);
                    // Group messages are only posted to the EventBus; unlike private ones they are
                    // not saved, notified or used to change the roster.
                    EventBus.getDefault().post(messageModel);

                    Timber.d(
                            "xmpp: receiveGroupMessages: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                            messageModel.getId(), messageModel.getText(), messageModel.getCreatedAt(),
                            messageModel.getUser().getId(), messageModel.getUser().getName(), messageModel.getUser().getAvatar()
                    );

                } catch (Exception e) {
                    Timber.d("xmpp: receiveGroupMessages: error = %s", e.getMessage());
                    Timber.d("xmpp: receiveGroupMessages: error = %s", e.getLocalizedMessage());
                    Timber.d("xmpp: receiveGroupMessages: error = %s", e.toString());
                } catch (Throwable e) {
                    Timber.d("xmpp: receiveGroupMessages: error = %s", e.getMessage());
                }
            }
        };
        connection.addSyncStanzaListener(groupListener, filter);
    }

    private void listenMessages() {
        // Drops the old listener before adding a new one, so repeated authentications do not
        // register duplicates.
        if (messageListener != null && connection != null) {
            connection.removeSyncStanzaListener(messageListener);
        }

        try {
            Timber.d("xmpp: receiveStanza");

            // Static Smack default: rosters created after this call accept every incoming
            // subscription request automatically.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

            StanzaFilter filter = MessageTypeFilter.NORMAL_OR_CHAT;
            // A sync listener runs on Smack's processing thread one stanza at a time and in
            // arrival order, so receiveMessage's database and notification work finishes before
            // the next stanza is handled.
            messageListener = this::receiveMessage;

            // Register the listener.
            connection.addSyncStanzaListener(messageListener, filter);

        } catch (Throwable e) {
            Timber.d("xmpp: receiveStanza: error = %s", e.getMessage());
        }

    }

    private void registerAccount() {
        Timber.d("xmpp: register");
        try {
            // The display name is stored as the account's "name" attribute, the value
            // getAccountName later reads back for the login success event.
            Map<String, String> attributes = new HashMap<>();
            attributes.put("name", displayName);

            AccountManager accountManager = AccountManager.getInstance(connection);
            // Called from RegisterConnectionListener.connected, so the stream is up but nobody is
            // logged in, which in-band registration needs.
            accountManager.createAccount(username, password, attributes);

            String result = accountManager.getAccountAttribute("name");
            Timber.d("xmpp: register: success, name = %s", result);

            // After registration the registration listener is detached, and initForLogin
            // disconnects this connection and builds a new one with the same credentials and the
            // login listener; connectConnection then connects it and the login flow takes over.
            if (registerListener != null && connection != null)
                connection.removeConnectionListener(registerListener);

            initForLogin(username, password);
            connectConnection();

        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            // Failure posts the register error event and leaves the registration connection in
            // place; nothing is retried here.
            Timber.d("xmpp: register: error %s", e.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_REGISTER_ERROR"));
        }
    }

    private void pingServer() {
        // PingManager is per connection, so every new connection needs this setup again, which is
        // why it runs after each successful login.
        PingManager pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingInterval(5); // Seconds

        try {
            // An immediate ping tests the new session; a not-connected error is only logged.
            pingManager.pingMyServer();
        } catch (SmackException.NotConnectedException e) {
            Timber.d("xmpp: sendPing: error = %s", e.getMessage());
        }

        // The previous failure listener is unregistered before a new one is added; the new
        // listener only logs.
        if (pingFailedListener != null)
            pingManager.unregisterPingFailedListener(pingFailedListener);

        pingFailedListener = new PingFailedListener() {
            @Override
            public void pingFailed() {
                Timber.d("xmpp: sendPing: error ");

            }
        };

        pingManager.registerPingFailedListener(pingFailedListener);
    }

    private void uploadImage(Bitmap bitmap, String bitmapName, final MessageModel message) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 JPEG, then Base64 for the JSON body; Android's DEFAULT flag inserts line
        // breaks into the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        try {
            // The body is held in the obj field: "name" is the message id that sendPendingMessages
            // passes as bitmapName, "image" the encoded bytes, "type" the fixed "post".
            obj = new JSONObject();
            obj.put("name", bitmapName);
            obj.put("image", encodedImage);
            obj.put("type", "post");

        } catch (JSONException e) {
            Timber.d("xmpp: uploadImage: error %s", e.getMessage());
        }

        // Method 1 is Volley's POST. The endpoint is the configured server URL with "uploadImage"
        // appended directly, with no separator added.
        JsonObjectRequest request = new JsonObjectRequest(
                1,
                SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl() + "uploadImage",
                obj,
                response -> onImageUploaded(message, response),
                volleyError -> Timber.d("xmpp: uploadImage: volleyError %s", volleyError.getMessage()));

        if (context != null) {
            // A new RequestQueue per upload replaces the field, so onImageUploaded clears the
            // cache of the most recent queue.
            requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(request);
        }
    }

    // endregion ## Actions ##

    // region ## Methods ##

    private void addFriend(String accountName, String nickname) {
        Timber.d("xmpp: addFriend: %s", nickname);
        if (connection == null) {
            Timber.d("xmpp: addFriend: connection == null");
            return;
        }

        try {
            // Right after login the roster may not be loaded yet. reloadAndWait blocks until it
            // is; a failure there is only logged, and the entry is created anyway.
            Roster roster = Roster.getInstanceFor(connection);

            if (!roster.isLoaded())
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                    Timber.d("xmpp: addFriend: error = %s", e.getMessage());
                }

            try {
                // Entries use the bare id plus the fixed "@domainname" suffix, the same form
                // deleteFriend, blockFriend and the roster parsers use. Null groups adds the entry
                // to no group, and createEntry also sends a subscription request to that user.
                roster.createEntry(accountName + "@domainname", nickname, null);
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                Timber.d("xmpp: addFriend: error = %s", e.getMessage());
            }

        } catch (Throwable e) {
            Timber.d("xmpp: addFriend: error = %s", e.getMessage());
        }
    }

    private void startOccupantsTimer(final String roomName) {
        Timber.d("xmpp: configRoom: %s", roomName);
        // The group listener is installed again on each successful join, before the poll starts.
        listenGroupMessages();

        // The task runs at once (delay 0) and then every 5000 ms on the Timer's own thread. Every
        // failure is caught inside run, so a single failed query does not stop the Timer.
        roomTimer = new Timer();
        roomTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // A disco#info query to the room; the count it returns feeds the event
                            // below.
                            roomInfo = chatManager.getRoomInfo(roomName);
                            occupantsCount = roomInfo.getOccupantsCount();

                            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__ROOM_OCCUPANTS_UPDATED",
                                            Integer.toString(occupantsCount), roomName));

                            Timber.d("xmpp: configRoom: roomName = %s users: %s",
                                    roomName, Integer.toString(occupantsCount));

                        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException |
                                SmackException.NotConnectedException e) {
                            Timber.d("xmpp: configRoom: error = %s", e.getMessage());
                        } catch (Throwable e) {
                            Timber.d("xmpp: configRoom: error = %s", e.getMessage());
                        }
                    }
                }, 0, 5000
        );
    }

    private static boolean isUrlReachable(String urlString) {
        try {
            // setFollowRedirects is a static switch for all HttpURLConnections in the process;
            // here it means a redirect response counts as unreachable.
            HttpURLConnection.setFollowRedirects(false);
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("HEAD");
            // Only an exact 200 answer to HEAD counts. Any other code, a malformed or null URL, or
            // an I/O error returns false.
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // endregion ## Methods ##

    // region ## Get Data ##

    public List<PrivacyItem> getBlockedUsers() {
        // Stays null when no privacy manager exists yet (before the first authentication) or the
        // list cannot be fetched; blockFriend turns null into an empty list.
        List<PrivacyItem> result = null;
        Timber.d("xmpp: getBlockedUserList");
        try {
            if (privacyManager != null) {
                PrivacyList privacyList = null;

                try {
                    // The same list name that the login listener creates and activates and that
                    // blockFriend updates.
                    privacyList = privacyManager.getPrivacyList("BLOCK_LIST_6");
                } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                    Timber.d("xmpp: getBlockedUserList: error = %s", e.getMessage());
                }

                if (privacyList != null) {
                    result = privacyList.getItems();

                    // Each item's value up to "@domainname" is added to PrefManager's block list;
                    // for example "u42@domainname" gives "u42". If a value lacks that suffix,
                    // indexOf gives -1, substring throws, and the catch ends the loop with result
                    // still holding the fetched items.
                    for (PrivacyItem item : result) {
                        int index = item.getValue().indexOf("@domainname");
                        String blockedUserName = item.getValue().substring(0, index);

                        PrefManager.addUserToBlockList(context, new UserModel(blockedUserName));

                        Timber.d("xmpp: getBlockedUserList: %s", blockedUserName);
                    }
                }
            }
        } catch (XMPPException e) {
            Timber.d("xmpp: getBlockedUserList: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: getBlockedUserList: error = %s", e.getMessage());
        }

        return result;
    }

    public void loadFriends() {
        Timber.d("xmpp: getFriends");
        if (connection == null) {
            Timber.d("xmpp: getFriends: connection == null");
            return;
        }

        try {
            ChatDatabaseHelper helper = new ChatDatabaseHelper(context);
            // Stored in the roster field so removeRosterListener later works on this roster.
            roster = Roster.getInstanceFor(connection);

            // Every roster entry becomes a local friend plus a dialog table. authenticated calls
            // this only while PrefManager reports friends were not fetched yet, and then sets that
            // flag.
            for (RosterEntry entry : roster.getEntries()) {
                String senderName = entry.getUser();

                // Remove Inner String to retrieve the User Name
                String[] chunks = senderName.split("@domainname");

                // For example "u42@domainname" split on "@domainname" gives "u42"; a JID without
                // that suffix keeps the whole JID as the id.
                com.zallavan.livedramb.chat.model.UserModel userModel = new com.zallavan.livedramb.chat.model.UserModel(chunks[0], entry.getName());

                helper.addFriend(userModel);
                helper.createDialogTable(userModel);

                Timber.d("xmpp: getFriends %s", entry);
            }

        } catch (Throwable e) {
            Timber.d("xmpp: getFriends: error = %s", e.getMessage());
        }
    }

    public void loadFriendsStatus() {
        Timber.d("xmpp: getFriendsStatus");
        if (connection == null) {
            Timber.d("xmpp: getFriendsStatus: connection == null");
            return;
        }

        List<FriendOnlineStatus> onlineFriendsList = new ArrayList<>();
        FriendsStatus onlineFriends;

        try {
            roster = Roster.getInstanceFor(connection);

            for (RosterEntry entry : roster.getEntries()) {
                // Smack returns an unavailable presence for a contact with no known presence, so
                // offline contacts still appear in the list with false.
                Presence presence = roster.getPresence(entry.getUser());

                // Remove Inner String to retrieve the User Name
                String[] chunks = entry.getUser().split("@domainname");
                String userName = chunks[0];

                // Online means type available with mode exactly available; Smack reports a missing
                // mode as available. Away, dnd, xa and chat all count as offline, which is how
                // setOnlineStatus's away mode shows up to others.
                boolean isOnline = presence
                        .isAvailable()
                        && presence.getMode()
                        .equals(Presence.Mode.available);

                onlineFriendsList.add(new FriendOnlineStatus(userName, isOnline));
            }

            onlineFriends = new FriendsStatus(onlineFriendsList);
            // Each call posts the full list as one snapshot, so every presence change sends every
            // contact's status again.
            EventBus.getDefault().post(onlineFriends);

            // The old listener is removed before the new one is added. The new listener calls this
            // method again, which swaps in another listener, so the current roster keeps one
            // listener and each presence change or added entry rebuilds and reposts the list.
            removeRosterListener();

            rosterListener = new RosterListener() {
                @Override
                public void entriesAdded(Collection<String> collection) {
                    loadFriendsStatus();
                }

                @Override
                public void entriesUpdated(Collection<String> collection) {

                }

                @Override
                public void entriesDeleted(Collection<String> collection) {

                }

                @Override
                public void presenceChanged(Presence presence) {
                    loadFriendsStatus();
                }
            };

            roster.addRosterListener(rosterListener);

        } catch (Exception e) {
            Timber.d("xmpp: getFriendsStatus: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: getFriendsStatus: error = %s", e.getMessage());
        }
    }

    public void loadRoomMembers(String roomName) {
        Timber.d("xmpp: getRoomMembers: %s ", roomName);
        if (connection == null) {
            Timber.d("xmpp: getRoomMembers: connection == null");
            return;
        }

        GroupMembers groupMembers;
        List<UserModel> userList = new ArrayList<>();

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            // Gives the chat object for the room whether or not it is joined; getOccupants lists
            // room JIDs of the form room@service/nick.
            chatRoom = chatManager.getMultiUserChat(roomName);

            List<String> usersList = chatRoom.getOccupants();
            for (String occupant : usersList) {
                // ejabberd's presence from the room itself (its entity caps) is filed under the bare
                // room JID: it has no nick and is no occupant.
                if (XmppStringUtils.parseResource(occupant).isEmpty()) {
                    continue;
                }

                // The real JID is known only when the room exposes it to us; occupants without it
                // are left out of the list.
                Occupant info = chatRoom.getOccupant(occupant);
                if (info.getJid() != null) {
                    // Remove Inner String to retrieve the User Name
                    String[] chunks = info.getJid().split("@domainname");

                    // The current user is left out by comparing the stripped id with the stored
                    // user id.
                    if (!chunks[0].equals(PrefManager.getUserInfo(context).getId())) {
                        UserModel roomMember = new UserModel(chunks[0], info.getNick());
                        userList.add(roomMember);

                        Timber.d(
                                "xmpp: getRoomMembers: UserModel %n ID = %s %n Name = %s %n Image = %s",
                                roomMember.getId(), roomMember.getName(), roomMember.getAvatar()
                        );
                    }
                }
            }

        } catch (Exception e) {
            Timber.d("xmpp: getRoomMembers: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: getRoomMembers: error = %s", e.getMessage());
        }

        // Posted after an error too, holding whatever was gathered before the failure; with no
        // connection nothing is posted at all.
        groupMembers = new GroupMembers(userList);
        EventBus.getDefault().post(groupMembers);
    }

    public void loadRoomsList(String serviceName) {
        Timber.d("xmpp: getRoomsList: started");
        if (connection == null) {
            Timber.d("xmpp: getRoomsList: connection == null");
            return;
        }

        List<RoomModel> roomsList = new ArrayList<>();
        Rooms rooms;

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            // A disco#items query on the service lists its rooms.
            Collection<HostedRoom> hostedRooms = chatManager.getHostedRooms(serviceName);

            // Strip the domain to retrieve the service prefix
            String[] chunks = serviceName.split(".domainname");

            if (!hostedRooms.isEmpty()) {
                for (HostedRoom entry : hostedRooms) {

                    // One disco#info query per room, made one after another, so this call costs
                    // one round trip per room. A failure for one room ends the loop, and the rooms
                    // gathered so far are still posted.
                    RoomInfo roomInfo = chatManager.getRoomInfo(entry.getJid());

                    // Strip the service address to retrieve the room prefix
                    String[] chunks2 = roomInfo.getRoom().split("@" + chunks[0] + ".domainname");

                    RoomModel roomModel = new RoomModel(
                            roomInfo.getRoom(),
                            roomInfo.getName(),
                            roomInfo.getDescription(),
                            roomInfo.getSubject(),
                            30,
                            roomInfo.getOccupantsCount(),
                            roomInfo.isPasswordProtected(),
                            chunks2[0]
                    );

                    roomsList.add(roomModel);

                    Timber.d(
                            "xmpp: getRoomsList: RoomModel %n ID = %s %n Name = %s %n Description = %s %n Topic = %s  %n OccupantsMax = %s %n OccupantsCount = %s %n Password = %s %n Image = %s",
                            roomModel.getId(), roomModel.getName(), roomModel.getDescription(), roomModel.getTopic(), roomModel.getMaxOccupants(), roomModel.getNumOccupants(),
                            roomModel.isPasswordProtected(), roomModel.getImageUrl()
                    );
                }
            }

        } catch (Exception e) {
            Timber.d("xmpp: getRoomsList: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: getRoomsList: error = %s", e.getMessage());
        }

        rooms = new Rooms(roomsList);
        EventBus.getDefault().post(rooms);
    }

    public void loadServicesList() {
        Timber.d("xmpp: getServicesList: started");
        if (connection == null) {
            Timber.d("xmpp: getServicesList: connection == null");
            return;
        }

        Services services;
        List<ServiceModel> servicesList = new ArrayList<>();

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            List<String> serviceNames = chatManager.getServiceNames();

            // Each service gets its rooms counted and their occupants summed; for example rooms
            // with 3 and 5 occupants give users 8 and rooms 2. The inner catch lets a failing
            // service keep zero or partial sums while the loop goes on to the next service.
            for (int i = 0; i < serviceNames.size(); i++) {
                int usersCountSum = 0;
                int roomsCountSum = 0;

                try {
                    Collection<HostedRoom> hostedRooms = chatManager.getHostedRooms(serviceNames.get(i));

                    if (!hostedRooms.isEmpty()) {
                        for (HostedRoom entry : hostedRooms) {

                            RoomInfo roomInfo = chatManager.getRoomInfo(entry.getJid());

                            roomsCountSum += 1;
                            usersCountSum += roomInfo.getOccupantsCount();
                        }
                    }
                } catch (Exception e) {
                    Timber.d("xmpp: getServicesList: error = %s", e.getMessage());
                }

                // Strip the domain to retrieve the service prefix
                String[] chunks = serviceNames.get(i).split(".domainname");

                // The stripped prefix is used both as the title and as the image value.
                ServiceModel newService = new ServiceModel(
                        serviceNames.get(i), chunks[0], usersCountSum, roomsCountSum, chunks[0]
                );
                servicesList.add(newService);

                Timber.d(
                        "xmpp: getServicesList: ServiceModel %n ID = %s %n Title = %s %n users = %s %n rooms = %s %n image = %s",
                        newService.getId(), newService.getTitle(), newService.getUsers(),
                        newService.getRooms(), newService.getImageUrl()
                );
            }


        } catch (Exception e) {
            Timber.d("xmpp: getServicesList: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: getServicesList: error = %s", e.getMessage());
        }

        services = new Services(servicesList);
        EventBus.getDefault().post(services);
    }

    // endregion ## Get Data ##

    // region ## Initialize ##

    public void initForLogin(String username, String password) {
        Timber.d("xmpp: initForLogin");
        // Disconnects the previous connection and detaches its listeners before replacing it.
        disconnect();
        this.username = username;
        this.password = password;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // No initial presence at login; setOnlineStatus sends it from the authenticated callback
        // after listeners, privacy list and offline retrieval are set up.
        builder.setSendPresence(false);
        builder.setUsernameAndPassword(this.username, this.password);
        // TLS is required, so connect fails against a server that does not offer it.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setCompressionEnabled(true);
        builder.setResource("Android" + MiscUtils.generateRandomSuffix());
        // The XMPP domain is fixed. The host is the configured XMPP IP and the port is the
        // standard client port 5222, so no DNS lookup of the domain is needed.
        builder.setServiceName("domainname");
        builder.setHost(SettingsStore.getSettings(context).getServerSettingsModel().getXmppIp());
        builder.setPort(5222);

        connection = new XMPPTCPConnection(builder.build());
        // Nothing connects yet; connectConnection does that, and this listener then drives login.
        connection.addConnectionListener(loginListener);
    }

    /**
     * A single instance, so registerAccount can remove it from the connection once registration
     * succeeds.
     */
    private final RegisterConnectionListener registerListener = new RegisterConnectionListener();

    public void initForRegistration(String accountName, String displayName, String password) {
        Timber.d("xmpp: initForRegistration");
        disconnect();
        this.username = accountName;
        this.displayName = displayName;
        this.password = password;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // Unlike initForLogin, Smack's default of sending presence is kept. The credentials are
        // used by registerAccount to create the account, and again after it re-initialises for
        // login.
        builder.setUsernameAndPassword(this.username, this.password);
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setCompressionEnabled(true);
        builder.setResource("Android" + MiscUtils.generateRandomSuffix());
        builder.setServiceName("domainname");
        builder.setHost(SettingsStore.getSettings(context).getServerSettingsModel().getXmppIp());
        builder.setPort(5222);

        connection = new XMPPTCPConnection(builder.build());
        connection.addConnectionListener(registerListener);
    }

    // endregion ## Initialize ##

    // region ## Actions ##

    public void joinChatRoom(String roomName) {
        Timber.d("xmpp: joinChatRoom: %s", roomName);

        AbstractXMPPConnection client = this.connection;
        if (client == null) {
            Timber.d("xmpp: joinChatRoom: connection == null");
            return;
        }

        try {
            // Stored in fields because startOccupantsTimer, loadRoomMembers, sendGroupChat and
            // exitRoom all use the manager and the last room.
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            chatRoom = chatManager.getMultiUserChat(roomName);

            DiscussionHistory history = new DiscussionHistory();
            // Asks the room for at most 25 past messages on join.
            history.setMaxStanzas(25);

            // Leaves first when already joined, so the join below always runs with the history
            // request and the current nickname.
            if (chatRoom.isJoined()) chatRoom.leave();
            // The nickname is the stored user's name, there is no room password, and the wait is
            // Smack's default reply timeout.
            chatRoom.join(PrefManager.getUserInfo(context).getName(), null, history, SmackConfiguration.getDefaultPacketReplyTimeout());

        } catch (SmackException | XMPPException.XMPPErrorException e) {
            Timber.d("xmpp: joinChatRoom: error = %s", e.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        } catch (Throwable e) {
            Timber.d("xmpp: joinChatRoom: error = %s", e.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }

        // The outcome is read from isJoined after the try. Success posts the event and starts the
        // occupant poll with the group listener. Failure posts the join error here, in addition to
        // the one posted by the catch.
        if (chatRoom.isJoined()) {
            Timber.d("xmpp: joinChatRoom: Success");
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_SUCCESS"));
            startOccupantsTimer(roomName);
        } else {
            Timber.d("xmpp: joinChatRoom: Failed");
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }
    }

    public void removeRosterListener() {
        // Affects only the roster last stored by loadFriends or loadFriendsStatus.
        if (roster != null && rosterListener != null)
            roster.removeRosterListener(rosterListener);
    }

    public void sendGroupChat(String body) {
        Timber.d("xmpp: sendGroupChat");
        try {
            // The body goes out unencrypted, matching the plain JSON parse in listenGroupMessages.
            // With no joined room chatRoom is null, and the call throws and is only logged.
            Message message = new Message();
            message.setSubject("Robin");
            message.setBody(body);
            chatRoom.sendMessage(message);

        } catch (SmackException.NotConnectedException e) {
            Timber.d("xmpp: sendGroupChat: error = %s ", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: sendGroupChat: error = %s", e.getMessage());
        }
    }

    public void sendMessage(String messageJson) {
        Timber.d("xmpp: sendStanza");
        if (connection == null) {
            Timber.d("xmpp: sendStanza: connection == null");
            return;
        }

        try {
            // The JSON is parsed first only to get the receiver's and sender's addresses and ids;
            // the stanzas carry the encrypted form of the original string.
            MessageModel messageModel = MessageModel.fromJson(messageJson);

            // The same ciphertext goes to the receiver's email as a JID and to the sender's own.
            // When the sender's copy comes back, receiveMessage treats it as our own message and
            // takes it off the pending queue.
            String msg = CryptoUtils.encrypt(messageJson);

            Message messageAuthor = new Message(messageModel.getReceiver().getEmail(), Message.Type.chat);
            messageAuthor.setSubject("Robin");
            messageAuthor.setBody(msg);
            connection.sendStanza(messageAuthor);

            Message messageSender = new Message(messageModel.getUser().getEmail(), Message.Type.chat);
            messageSender.setSubject("Robin");
            messageSender.setBody(msg);
            connection.sendStanza(messageSender);

            // Reached only when both stanzas were handed to the connection; the plain JSON also
            // goes to the server over HTTP through SendMessageRequest.
            SendMessageRequest sendMessageRequest = new SendMessageRequest(
                    context, SendMessageRequest.getDefaultTag());

            sendMessageRequest.sendMessage(
                    messageModel.getUser().getId(),
                    messageModel.getReceiver().getId(),
                    messageJson
            );

        } catch (SmackException.NotConnectedException e) {
            Timber.d("xmpp: sendStanza: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: sendStanza: error = %s", e.getMessage());
        }
    }

    public void setOnlineStatus(boolean status) {
        Timber.d("xmpp: setStatus %s", status);
        if (connection == null) {
            Timber.d("xmpp: setStatus: connection == null");
            return;
        }

        // The type is always available; the mode is away unless status is true and
        // MyApplication.adsEnabled is also true. Contacts running loadFriendsStatus count away as
        // offline.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.away);

        if (status && MyApplication.adsEnabled)
            presence.setMode(Presence.Mode.available);

        presence.setStatus("Online");
        // Priority 1 is positive, so the server treats this resource as able to receive messages
        // sent to the bare JID.
        presence.setPriority(1);

        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            Timber.d("xmpp: setStatus: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: setStatus: error = %s", e.getMessage());
        }
    }

    public void blockFriend(String userJson) {
        try {
            UserModel userModel = UserModel.fromJson(userJson);
            String accountName = userModel.getId();
            Timber.d("xmpp: blockFriend: %s", accountName);

            // Fetching the list also refreshes the local block list in PrefManager; the new item
            // is then appended to it.
            List<PrivacyItem> blockList = getBlockedUsers();
            if (blockList == null) blockList = new ArrayList<>();
            // The new order is one more than the highest existing order, and at least 1: existing
            // orders 1 and 3 give 4, an empty list gives 1. Privacy items need distinct orders.
            long order = 1;
            for (PrivacyItem existing : blockList) {
                order = Math.max(order, existing.getOrder() + 1);
            }
            // false is the allow flag, so stanzas matching that JID are denied.
            PrivacyItem blockItem = new PrivacyItem(PrivacyItem.Type.jid, accountName + "@domainname", false, order);
            blockList.add(blockItem);

            try {
                // Replaces the whole server-side list, then makes it the active list again for
                // this session.
                privacyManager.updatePrivacyList("BLOCK_LIST_6", blockList);
                privacyManager.setActiveListName("BLOCK_LIST_6");

                Timber.d("xmpp: blockFriend: success");
                EventBus.getDefault().post(new BlockEvent(userModel, true));

                // Only after the server accepted the block: the roster entry is removed and the
                // local dialog deleted. A failure posts BlockEvent false and leaves both in place.
                deleteFriend(userJson);

                ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
                chatDatabaseHelper.deleteDialog(userModel);

            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                Timber.d("xmpp: blockFriend: error = %s", e.getMessage());
                EventBus.getDefault().post(new BlockEvent(userModel, false));
            }

        } catch (Throwable e) {
            // A bad user JSON, or a null privacy manager before the first login, ends up here with
            // only a log line and no BlockEvent.
            Timber.d("xmpp: blockFriend: error = %s", e.getMessage());
        }
    }

    public void checkConnection() {
        // Only null is checked; an existing connection is not tested for being connected or logged
        // in.
        if (connection == null) {
            Timber.d("xmpp: checkConnection: connection = null");
            ConnectXmpp.reconnectConnection(context);
        } else {
            Timber.d("xmpp: checkConnection: connection != null");
        }
    }

    public void connectConnection() {
        Timber.d("xmpp: connectConnection");
        try {
            // A blocking connect. On success the attached listener's connected callback continues
            // with registration or login.
            if (connection != null) connection.connect();
        } catch (IOException | SmackException | XMPPException e) {
            Timber.d("xmpp: connectConnection: error %s", e.getMessage());
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            // Sleeps 10 s on the calling thread, then calls itself again; this repeats with no
            // attempt limit while reconnectEnabled stays true, and each failure posts a connection
            // error event first.
            if (reconnectEnabled) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    Timber.d("xmpp: connectConnection: interruptedException %s", ie.getMessage());
                }
                Timber.d("xmpp: connectConnection: recalled");
                connectConnection();
            }
        }
    }

    public void deleteFriend(String userJson) {
        Timber.d("xmpp: deleteFriend:");
        if (connection == null) {
            Timber.d("xmpp: deleteFriend: connection == null");
            return;
        }

        try {
            UserModel userModel = UserModel.fromJson(userJson);
            String accountName = userModel.getId();

            Roster roster = Roster.getInstanceFor(connection);

            if (!roster.isLoaded())
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                    Timber.d("xmpp: deleteFriend: error = %s", e.getMessage());
                }

            try {
                // Looks the entry up in the same "@domainname" form that addFriend creates;
                // removing a roster item also cancels the subscriptions in both directions under
                // the XMPP roster rules.
                RosterEntry entry = roster.getEntry(accountName + "@domainname");
                roster.removeEntry(entry);
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                Timber.d("xmpp: deleteFriend: error = %s", e.getMessage());
            }
        } catch (Throwable e) {
            Timber.d("xmpp: deleteFriend: error = %s", e.getMessage());
        }
    }

    public void disconnect() {
        // Only a connected connection is disconnected, but the login and private message listeners
        // are detached either way; exitRoom removes the group listener.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
            Timber.d("xmpp: disconnectConnection");
        }

        if (loginListener != null && connection != null)
            connection.removeConnectionListener(loginListener);

        if (messageListener != null && connection != null)
            connection.removeSyncStanzaListener(messageListener);
    }

    public void exitRoom() {
        try {
            try {
                // The occupant poll is stopped first, so it does not keep querying a room that is
                // being left.
                if (roomTimer != null) roomTimer.cancel();
            } catch (IllegalStateException e) {
                Timber.d("xmpp: exitFromRoom error = %s", e.getMessage());
            }

            // If leave throws, for example when not connected, the group listener below is not
            // removed.
            if (chatRoom != null) chatRoom.leave();
            if (connection != null && groupListener != null)
                connection.removeSyncStanzaListener(groupListener);

            Timber.d("xmpp: exitFromRoom");
        } catch (SmackException.NotConnectedException e) {
            Timber.d("xmpp: exitFromRoom: error = %s", e.getMessage());
        } catch (Throwable e) {
            Timber.d("xmpp: exitFromRoom: error = %s", e.getMessage());
        }
    }

    // endregion ## Actions ##

    // region ## Listeners ##

    public class RegisterConnectionListener implements ConnectionListener {
        /**
         * Registration starts as soon as the stream is up; registerAccount then replaces this
         * connection with a login one.
         */
        @Override
        public void connected(final XMPPConnection connection) {
            Timber.d("xmpp: XMPPConnectionListener(register): Connected");
            registerAccount();
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            // When this connection reports authentication, login() is called on XmppManager's
            // current connection field.
            if (connection.isAuthenticated()) {
                Timber.d("xmpp: XMPPConnectionListener(register): authenticated");
                login();
            } else {
                Timber.d("xmpp: XMPPConnectionListener(register): authenticated error");
            }
        }

        @Override
        public void connectionClosed() {
            // Both close callbacks of this listener mark ConnectXmpp disconnected and logged out
            // and post the connection error event. Unlike the login listener, they do not post
            // MyOnlineStatus or cancel the room poll.
            Timber.d("xmpp: XMPPConnectionListener(register): ConnectionCLosed");
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Timber.d("xmpp: XMPPConnectionListener(register): connectionClosedOnError: error = %s", e.getMessage());
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
        }

        @Override
        public void reconnectingIn(int seconds) {
            Timber.d("xmpp: XMPPConnectionListener(register): reconnectingIn %s", seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Timber.d("xmpp: XMPPConnectionListener(register): reconnectionFailed: error = %s", e.getMessage());
        }

        @Override
        public void reconnectionSuccessful() {
            Timber.d("xmpp: XMPPConnectionListener(register): reconnectionSuccessful");
            // Reconnecting restores only the stream, so the login state stays logged out.
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
        }
    }

    public class LoginConnectionListener implements ConnectionListener {
        /**
         * With a fresh stream, login() authenticates and authenticated below runs the setup. If
         * the connection is already authenticated when this fires, the success events are posted
         * directly and that setup is skipped.
         */
        @Override
        public void connected(final XMPPConnection connection) {
            Timber.d("xmpp: XMPPConnectionListener(login): Connected");
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            if (!connection.isAuthenticated()) {
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;
                login();
            } else {
                ConnectXmpp.loginState = LoginState.LOGGED_IN ;
                // LicenseChecker.isRegistrationRequired gates only the stored logged-in flag; the
                // success events are posted either way.
                if (!LicenseChecker.isRegistrationRequired(context))
                    PrefManager.setLoggedIn(context, true);
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getAccountName()));
                EventBus.getDefault().post(new MyOnlineStatus(true));
            }
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            if (connection.isAuthenticated()) {
                Timber.d("xmpp: XMPPConnectionListener(login): authenticated");

                // The roster import runs only while the stored flag says friends have not been
                // fetched yet.
                if (!PrefManager.hasGotFriends(context)) {
                    loadFriends();
                    PrefManager.setGotFriends(context, true);
                }

                //----------------------------------------------------------------------------------
                // Carbons
                //----------------------------------------------------------------------------------

                CarbonManager carbonManager =
                        CarbonManager.getInstanceFor(XmppManager.this.connection);

                // Carbons are requested more than once; each attempt's errors are only logged and
                // do not stop the rest of the login setup.
                try {
                    carbonManager.enableCarbons();
                } catch (XMPPException | SmackException e) {
                    Timber.d("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", e.getMessage());
                }

                try {
                    carbonManager.setCarbonsEnabled(true);
                    carbonManager.sendCarbonsEnabled(true);
                } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                    Timber.d("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", e.getMessage());
                }

                //----------------------------------------------------------------------------------
                // Message Listener
                //----------------------------------------------------------------------------------

                listenMessages();

                //----------------------------------------------------------------------------------
                // Privacy List
                //----------------------------------------------------------------------------------

                try {
                    // The block list is created empty when the fetch returns null, then activated
                    // and read so the local block list matches the server.
                    privacyManager = PrivacyListManager.getInstanceFor(connection);

                    try {
                        PrivacyList privacyList = privacyManager.getPrivacyList("BLOCK_LIST_6");

                        if (privacyList == null) {
                            List<PrivacyItem> privacyItems = new ArrayList<>();
                            privacyManager.createPrivacyList("BLOCK_LIST_6", privacyItems);
                        }

                        privacyManager.setActiveListName("BLOCK_LIST_6");
                        getBlockedUsers();

                    } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                        Timber.d("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", e.getMessage());
                    }

                } catch (XMPPException e) {
                    Timber.d("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", e.getMessage());
                }

                // The old privacy listener is removed before the new one is added, so each pushed
                // update triggers one refresh.
                if (privacyManager != null && privacyListener != null)
                    privacyManager.removeListener(privacyListener);

                privacyListener = new PrivacyListListener() {
                    @Override
                    public void setPrivacyList(String listName, List<PrivacyItem> items) {
                        Timber.d(
                                "xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: setPrivacyList: listName = %s , List<PrivacyItem> = %s",
                                listName, items.toString()
                        );
                    }

                    @Override
                    public void updatedPrivacyList(String listName) {
                        Timber.d(
                                "xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: updatedPrivacyList: listName = %s", listName);
                        // A pushed update to any list reads the block list into local storage
                        // again.
                        getBlockedUsers();                     }
                };
                privacyManager.addListener(privacyListener);

                //---------------------------------------------------------------------------------
                // Offline Messages
                //----------------------------------------------------------------------------------

                OfflineMessageManager offlineMessageManager = new OfflineMessageManager(XmppManager.this.connection);

                // Flexible offline retrieval (XEP-0013) has to happen before initial presence,
                // which is why initForLogin turns off presence on login. Stored messages are
                // fetched and then deleted from the server; servers without this support deliver
                // offline messages after the presence sent below.
                try {
                    if (offlineMessageManager.supportsFlexibleRetrieval()) {
                        offlineMessageManager.getMessages();
                        offlineMessageManager.deleteMessages();
                    }
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    Timber.d("xmpp: XMPPConnectionListener(login): authenticated: OfflineMessageManager error = %s", e.getMessage());
                }

                //----------------------------------------------------------------------------------

                setOnlineStatus(true);

                // State is set only after all setup; pending messages are flushed last, after the
                // success events.
                ConnectXmpp.connectionState = ConnectionState.CONNECTED;
                ConnectXmpp.loginState = LoginState.LOGGED_IN;

                if (!LicenseChecker.isRegistrationRequired(context))
                    PrefManager.setLoggedIn(context, true);

                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getAccountName()));

                EventBus.getDefault().post(new MyOnlineStatus(true));

                // Messages still queued from earlier sessions go out now that the message listener
                // is installed to catch their returning copies.
                sendPendingMessages();

            } else {
                Timber.d("xmpp: XMPPConnectionListener(login): authenticated error");
                // Marks only the login state; the connection state is left as the connected
                // callback set it.
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));
                EventBus.getDefault().post(new MyOnlineStatus(false));
            }
        }

        @Override
        public void connectionClosed() {
            Timber.d("xmpp: XMPPConnectionListener(login): ConnectionCLosed");
            // Besides resetting state and posting events, this cancels the room poll; the poll
            // restarts only through another successful joinChatRoom.
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            EventBus.getDefault().post(new MyOnlineStatus(false));

            try {
                if (roomTimer != null) roomTimer.cancel();
            } catch (IllegalStateException e) {
                Timber.d("xmpp: connectionClosed error = %s", e.getMessage());
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Timber.d("xmpp: XMPPConnectionListener(login): connectionClosedOnError: error = %s", e.getMessage());
            // Same handling as a normal close: a closed stream also ends the room session, so the
            // poll is cancelled.
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            EventBus.getDefault().post(new MyOnlineStatus(false));

            try {
                if (roomTimer != null) roomTimer.cancel();
            } catch (IllegalStateException ex) {
                Timber.d("xmpp: connectionClosedOnError error = %s", ex.getMessage());
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
            // Reconnection timing comes from the fixed 10 second delay set in login().
            Timber.d("xmpp: XMPPConnectionListener(login): reconnectingIn %s", seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Timber.d("xmpp: XMPPConnectionListener(login): reconnectionFailed: error = %s", e.getMessage());
        }

        @Override
        public void reconnectionSuccessful() {
            Timber.d("xmpp: XMPPConnectionListener(login): reconnectionSuccessful");
            // If Smack restored the stream without authenticating, login() runs again;
            // MyOnlineStatus(false) is then posted after login() returns.
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            if (connection != null && !connection.isAuthenticated()) {
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;

                login();

                EventBus.getDefault().post(new MyOnlineStatus(false));
            }
        }
    }

    // endregion ## Listeners ##

    public enum ConnectionState {
        /**
         * Values written into ConnectXmpp.connectionState by both listeners.
         */
        CONNECTED, DISCONNECTED
    }

    public enum LoginState {
        /**
         * Values written into ConnectXmpp.loginState; the registration listener only ever writes
         * LOGGED_OUT.
         */
        LOGGED_IN, LOGGED_OUT
    }

    /**
     * Set in the login listener's authenticated callback. Until then getBlockedUsers returns null
     * and blockFriend fails into its outer catch.
     */
    private PrivacyListManager privacyManager;
    private PrivacyListListener privacyListener;
    /**
     * The upload request body built by uploadImage; it is a field, so each upload overwrites it.
     */
    private JSONObject obj;

    /**
     * The last roster fetched by loadFriends or loadFriendsStatus; removeRosterListener acts on
     * it.
     */
    private Roster roster;
}
