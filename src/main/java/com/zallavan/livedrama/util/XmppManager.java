/*
 * Runs one XMPP chat session: it builds a TCP connection for either logging in or registering an
 * account, and drives login or account creation from connection listener callbacks. Once logged
 * in, it attaches handlers to that connection for one-to-one and group messages, roster presence,
 * the blocking privacy list, pings and carbons. Incoming one-to-one bodies go through
 * AesCipher.decrypt, are parsed into MessageModel and stored with ChatDatabaseHelper, and may
 * raise a notification; outgoing ones are encrypted and sent to the receiver and also to the
 * sender's own JID. Query results and connection outcomes are not returned; they are built into
 * event objects and passed to EventBus.getDefault().n. Callers must run initForLogin or
 * initForRegistration before connectConnection, because those methods create the connection and
 * attach the listener whose connected callback starts everything else. Connection and login state
 * are written to static fields on ConnectXmpp.
 */
package com.zallavan.livedrama.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zallavan.livedrama.MyApplication;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.RoomModel;
import com.zallavan.livedrama.chat.model.ServiceModel;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.chat.model.event.BlockEvent;
import com.zallavan.livedrama.chat.model.event.ConnectionEvent;
import com.zallavan.livedrama.chat.model.event.FriendOnlineStatus;
import com.zallavan.livedrama.chat.model.event.FriendsStatus;
import com.zallavan.livedrama.chat.model.event.GroupMembers;
import com.zallavan.livedrama.chat.model.event.MyOnlineStatus;
import com.zallavan.livedrama.chat.model.event.Rooms;
import com.zallavan.livedrama.chat.model.event.Services;
import com.zallavan.livedrama.chat.model.event.UpdateDialog;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.network.ChatMessageRequest;
import com.zallavan.livedrama.helper.AccessStatus;
import com.zallavan.livedrama.helper.AesCipher;
import com.zallavan.livedrama.helper.NotificationHelper;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedramb.R;

import e.a.a.x.q;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import m.a.a;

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

/**
 * Holds one connection at a time: each init method overwrites the connection field, and most
 * public methods check that field for null and return early before it exists.
 */
public class XmppManager {
    /**
     * One listener instance per flow, created once, so the same object can later be removed by
     * identity (disconnectConnection removes this one).
     */
    private final LoginConnectionListener loginListener = new LoginConnectionListener();
    /**
     * register removes this same instance from the connection before it switches to the login
     * flow.
     */
    private final RegisterConnectionListener registerListener = new RegisterConnectionListener();
    private final Context context;
    /**
     * Read only by connectConnection: while true, a failed connect waits ten seconds and tries
     * again; setting it false ends that retry chain after the current wait.
     */
    public boolean autoReconnect = true;
    /**
     * Null until initForLogin or initForRegistration runs; register replaces it with a fresh login
     * connection after the account is created.
     */
    private AbstractXMPPConnection connection;
    /**
     * Set by getFriends and getFriendsStatus; unregisterRosterListener removes the listener from
     * this roster, so it acts on the roster fetched most recently.
     */
    private Roster roster;
    /**
     * Kept so each registration can first remove the previous listener, which leaves at most one
     * handler of each kind on the connection.
     */
    private StanzaListener messageStanzaListener, groupStanzaListener;
    private RosterListener rosterListener;
    private String username;
    private String password;
    private String displayName;
    /**
     * Assigned in uploadImage only when context is non-null; onImageUploaded uses it again after
     * an upload succeeds.
     */
    private e.a.a.o requestQueue;
    /**
     * Rebuilt on each uploadImage call with the name, Base64 image and type fields.
     */
    private JSONObject uploadJson;
    /**
     * Static, so the reference is shared by all instances; startRoomUpdates replaces it, and
     * exitFromRoom and the login listener's close callbacks cancel it.
     */
    private static Timer roomTimer;
    private PrivacyListListener privacyListListener;
    private PingFailedListener pingFailedListener;
    /**
     * Assigned only in LoginConnectionListener.authenticated; until then getBlockedUsers returns
     * null.
     */
    private PrivacyListManager privacyListManager;
    private MultiUserChatManager multiUserChatManager;
    /**
     * The room fetched last by getRoomMembers or joinChatRoom; sendGroupChat and exitFromRoom act
     * on this one.
     */
    private MultiUserChat multiUserChat;
    private RoomInfo roomInfo;
    /**
     * Rewritten every five seconds by the room polling task.
     */
    private int occupantsCount;

    /**
     * Only stores the context; no connection exists until one of the init methods runs.
     */
    public XmppManager(Context context) {
        // Constructor
        this.context = context;
        a.a("xmpp: MyXMPP Constructor %n ConnectionState = %s %n LoggedInState = %s", ConnectXmpp.getConnectionState().equals(ConnectionState.CONNECTED), ConnectXmpp.getLoginState().equals(LoginState.LOGGED_IN));
    }

    /**
     * Reads the "name" account attribute, which register stores from displayName, and returns ""
     * when there is no connection or when any error is thrown; the result becomes the payload of
     * BROADCAST_LOGIN_SUCCESS.
     */
    private String getAccountName() {
        if (connection == null) {
            a.a("xmpp: getName: connection == null");
            return "";
        }

        try {
            // get account attributes
            AccountManager accountManager = AccountManager.getInstance(connection);
            return accountManager.getAccountAttribute("name");
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            a.a("xmpp: getName: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: getName: error = %s", e.getMessage());
        }
        return "";
    }

    /**
     * Receive a message.
     * This method is called when a message stanza is received.
     *
     * @param stanza the message stanza containing the new message
     */
    private void receiveMessage(Stanza stanza) {
        // The cast relies on receiveStanza registering this method only under
        // MessageTypeFilter.NORMAL_OR_CHAT, which admits only Message stanzas.
        Message message = (Message) stanza;
        // Messages without a body are dropped without any processing.
        if (message.getBody() != null) { // Check if the message is not empty
            try {
                // The body is the ciphertext that sendMessage produced with AesCipher.encrypt; a
                // decrypt or JSON failure goes to the catch below, and the message is then only
                // logged and dropped.
                String jsonMessage = AesCipher.decrypt(message.getBody());
                MessageModel messageModel = MessageModel.fromJson(jsonMessage);
                // Anything that arrives from the server counts as delivered, including the copy of
                // a message this user sent.
                messageModel.setSentSuccess(true);
                // The model is passed to EventBus.getDefault().n before it is stored, so
                // subscribers get it even when the database save reports false.
                EventBus.getDefault().n(messageModel);

                //add friend
                if (messageModel.getUser().getId().equals(PrefManager.getCurrentUser(context).getName())) {
                    PrefManager.removePendingMessage(context, messageModel);
                    addFriend(messageModel.getReceiver().getId(), messageModel.getReceiver().getName());
                } else {
                    addFriend(messageModel.getUser().getId(), messageModel.getUser().getName());
                }

                ChatDatabaseHelper mDb = new ChatDatabaseHelper(context);
                // A notification is considered only when saveIncomingMessage returns true.
                if (mDb.saveIncomingMessage(messageModel)) {
                    // No notification is shown when the chat with this sender is the one currently
                    // open.
                    if (MyApplication.openedChatUserId == null || !MyApplication.openedChatUserId.equals(messageModel.getUser().getId())) {
                        // The muted flag is compared as a string; only "0" lets a notification
                        // through.
                        if (mDb.getFriendMutedFlag(messageModel.getUser()).equals("0")) {
                            LocalSettingsModel settings = SettingsHelper.getLocalSettings(context);
                            // Both the app-wide notification preference and the
                            // message-notification setting must be on.
                            if (PrefManager.isNotificationEnabled(context) && settings.isMessageNotification()) {
                                NotificationHelper.showMessageNotification(context, messageModel.getUser().getName(), messageModel.getText(), messageModel.getDate(), messageModel.getUser().getImage(), jsonMessage, messageModel.getReceiver().getId());
                            }
                        }
                    }
                }

                // The dialog update event is passed whether or not the save succeeded.
                UpdateDialog updateDialog = new UpdateDialog(messageModel);
                EventBus.getDefault().n(updateDialog);

                a.a("xmpp: receiveStanza: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                        messageModel.getId(), messageModel.getText(), messageModel.getDate(), messageModel.getUser().getId(), messageModel.getUser().getName(), messageModel.getUser().getImage());
            } catch (Exception e) {
                a.a("xmpp: receiveStanza: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Success callback of the upload in uploadImage; the message JSON goes out through
     * ConnectXmpp.sendMessage with the context, not through this instance's sendMessage.
     */
    private void onImageUploaded(final MessageModel messageModel, JSONObject response) {
        ConnectXmpp.sendMessage(context, MessageModel.toJson(messageModel));
        requestQueue.f().clear();
    }

    /**
     * Log in to the chat server with the username and password given earlier.
     */
    private void login() {
        a.a("xmpp: login");
        try { // Try to login
            // Needs an already connected connection; on success the attached listener's
            // authenticated callback does the rest of the session setup.
            connection.login(username, password);
            // Runs only when login did not throw, because an exception jumps straight to the
            // catch.
            pingServer();
        } catch (SmackException | IOException | XMPPException e) {
            a.a("xmpp: login: error %s", e.getMessage());
            // A "not-authorized" error text is also handed to ConnectXmpp.handleNotAuthorized;
            // every failure passes BROADCAST_LOGIN_ERROR.
            if (Objects.requireNonNull(e.getMessage()).contains("not-authorized")) {
                ConnectXmpp.handleNotAuthorized(context);
            }
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));
        }
        // Automatic reconnection with a fixed 10-second delay is enabled whether or not the login
        // succeeded.
        ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
        ReconnectionManager.getInstanceFor(connection).setFixedDelay(10);
    }

    /**
     * Resends the messages PrefManager still holds as pending; entries are not removed here but in
     * receiveMessage, when the sender's own copy comes back.
     */
    private void sendPendingMessages() {
        ArrayList<MessageModel> messageModels = PrefManager.getPendingMessages(context);
        for (int i = 0; i < messageModels.size(); i++) {
            // An image message is resent as it is only when its image URL answers a HEAD request
            // with 200; otherwise the image is uploaded again and the message is sent from
            // onImageUploaded.
            if (messageModels.get(i).getImage() != null) {
                boolean exists = isUrlReachable(messageModels.get(i).getImageUrl());
                if (exists) {
                    sendMessage(MessageModel.toJson(messageModels.get(i)));
                } else {
                    // The bitmap is loaded using the message id as the file name, and the same id
                    // becomes the upload name.
                    uploadImage(ImageHelper.loadBitmap(context, messageModels.get(i).getId(), "jpg", R.drawable.ic_image_default), messageModels.get(i).getId(), messageModels.get(i));
                }
            } else {
                sendMessage(MessageModel.toJson(messageModels.get(i)));
            }
        }
    }

    /**
     * Installs the group chat handler; startRoomUpdates calls this method on every successful room
     * join.
     */
    private void receiveGroupMessages() {
        a.a("xmpp: receiveGroupMessages");
        if (connection == null) {
            a.a("xmpp: receiveGroupMessages: connection == null");
            return;
        }

        // The previous group listener is removed first, so rejoining does not deliver each group
        // message twice.
        if (groupStanzaListener != null) {
            connection.removeSyncStanzaListener(groupStanzaListener);
        }

        StanzaFilter filter = MessageTypeFilter.GROUPCHAT;
        groupStanzaListener = packet -> {
            Message message = (Message) packet;
            if (message.getBody() != null) { // Check if the message is not empty
                try {
                    a.a("xmpp: receiveGroupMessages: message.getBody() = %s", message.getBody());
                    // Group bodies are parsed as plain JSON with no decryption, matching
                    // sendGroupChat, which sends the text unencrypted.
                    MessageModel messageModel = MessageModel.fromJson(message.getBody());
                    messageModel.setSentSuccess(true);
                    // Group messages are only passed to EventBus.getDefault().n; they are not
                    // saved, notified or added as friends.
                    EventBus.getDefault().n(messageModel);
                    a.a("xmpp: receiveGroupMessages: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                            messageModel.getId(), messageModel.getText(), messageModel.getDate(), messageModel.getUser().getId(), messageModel.getUser().getName(), messageModel.getUser().getImage());
                } catch (Exception e) {
                    a.a("xmpp: receiveGroupMessages: error = %s", e.getMessage());
                    a.a("xmpp: receiveGroupMessages: error = %s", e.getLocalizedMessage());
                    a.a("xmpp: receiveGroupMessages: error = %s", e.toString());
                } catch (Throwable e) {
                    a.a("xmpp: receiveGroupMessages: error = %s", e.getMessage());
                }
            }
        };
        connection.addSyncStanzaListener(groupStanzaListener, filter);
    }

    /**
     * Registers the listener that passes incoming chat message stanzas to receiveMessage.
     */
    private void receiveStanza() {
        // Removing the old handler before adding a new one keeps a single message listener across
        // repeated logins.
        if (messageStanzaListener != null) {
            if (connection != null) {
                connection.removeSyncStanzaListener(messageStanzaListener);
            }
        }
        try {
            a.a("xmpp: receiveStanza");
            // Sets a static Roster default, so rosters created after this call accept every
            // subscription request.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
            StanzaFilter filter = MessageTypeFilter.NORMAL_OR_CHAT;
            messageStanzaListener = packet -> receiveMessage(packet);
            // If connection is null this call throws; the catch below logs it and no listener is
            // installed.
            connection.addSyncStanzaListener(messageStanzaListener, filter);
        } catch (Throwable e) {
            a.a("xmpp: receiveStanza: error = %s", e.getMessage());
        }
    }

    /**
     * Register a new account. This method is called after successful connection by registration method.
     */
    private void register() {
        a.a("xmpp: register");
        try {
            Map<String, String> attr = new HashMap<>();
            attr.put("name", displayName);

            AccountManager accountManager = AccountManager.getInstance(connection);
            // Passing false makes AccountManager refuse account creation over an unencrypted
            // connection; the configuration already requires security.
            accountManager.sensitiveOperationOverInsecureConnection(false);
            // The display name travels as the "name" attribute, which getAccountName later reads
            // back.
            accountManager.createAccount(username, password, attr);

            a.a("xmpp: register: success, name = %s", accountManager.getAccountAttribute("name"));

            // After creating the account, login runs on a fresh connection: the register listener
            // is detached, initForLogin builds a new connection with loginListener, and
            // connectConnection opens it.
            if (registerListener != null && connection != null) {
                connection.removeConnectionListener(registerListener);
            }
            initForLogin(username, password);
            connectConnection();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            a.a("xmpp: register: error %s", e.getMessage());
            // Any failure to create the account passes BROADCAST_REGISTER_ERROR, and no login is
            // attempted.
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_REGISTER_ERROR"));
        }
    }

    /**
     * Sets a 5-second ping interval, sends one ping right away and replaces any earlier
     * ping-failure listener with one that only logs.
     */
    private void pingServer() {
        PingManager pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingInterval(5);
        try {
            pingManager.pingMyServer();
        } catch (SmackException.NotConnectedException e) {
            a.a("xmpp: sendPing: error = %s", e.getMessage());
        }

        if (pingFailedListener != null) {
            pingManager.unregisterPingFailedListener(pingFailedListener);
        }

        pingFailedListener = new PingFailedListener() {

            @Override
            public void pingFailed() {
                a.a("xmpp: sendPing: error ");
            }

        };
        pingManager.registerPingFailedListener(pingFailedListener);
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and encodes it with Base64 flag 0 (DEFAULT);
     * the request goes to the server base URL plus "uploadImage" and, on success, calls
     * onImageUploaded.
     */
    private void uploadImage(Bitmap bitmap, String name, MessageModel messageModel) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String image = Base64.encodeToString(baos.toByteArray(), 0);

        try {
            uploadJson = new JSONObject();
            uploadJson.put("name", name);
            uploadJson.put("image", image);
            uploadJson.put("type", "post");
        } catch (JSONException e) {
            a.a("xmpp: uploadImage: error %s", e.getMessage());
        }

        e.a.a.x.k_2 jsonObjectRequest1 = new e.a.a.x.k_2(1, SettingsHelper.getServerConfig(context).getServer().getBaseUrl() + "uploadImage", uploadJson, response -> onImageUploaded(messageModel, response),
                volleyError -> a.a("xmpp: uploadImage: volleyError %s", volleyError.getMessage()));

        // The request is queued only when context is non-null; otherwise nothing is sent and the
        // message stays pending.
        if (context != null) {
            requestQueue = q.a(context);
            requestQueue.a(jsonObjectRequest1);
        }
    }

    private void addFriend(String userID, String name) {
        a.a("xmpp: addFriend: %s", name);
        if (connection == null) {
            a.a("xmpp: addFriend: connection == null");
            return;
        }

        try {

            Roster roster = Roster.getInstanceFor(connection);
            // An unloaded roster is reloaded and awaited first; if that fails, createEntry is
            // still attempted.
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                    a.a("xmpp: addFriend: error = %s", e.getMessage());
                }
            }

            try {
                roster.createEntry(userID + "@domainname", name, null);
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                a.a("xmpp: addFriend: error = %s", e.getMessage());
            }
        } catch (Throwable e) {
            a.a("xmpp: addFriend: error = %s", e.getMessage());
        }

    }

    /**
     * Installs the group message handler, then starts a Timer that fetches room info right away
     * and every 5000 ms afterwards, passing the occupant count as a string together with the room
     * name.
     */
    private void startRoomUpdates(final String roomName) {
        a.a("xmpp: configRoom: %s", roomName);

        receiveGroupMessages();

        // A new Timer is created on each call and the static field is pointed at it.
        roomTimer = new Timer();
        roomTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer's own thread and reads multiUserChatManager, which
                    // joinChatRoom set before calling this method.
                    roomInfo = multiUserChatManager.getRoomInfo(roomName);
                    occupantsCount = roomInfo.getOccupantsCount();
                    EventBus.getDefault().n(new ConnectionEvent("BROADCAST__ROOM_OCCUPANTS_UPDATED", Integer.toString(occupantsCount), roomName));
                    a.a("xmpp: configRoom: roomName = %s users: %s", roomName, Integer.toString(occupantsCount));
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    a.a("xmpp: configRoom: error = %s", e.getMessage());
                } catch (Throwable t) {
                    a.a("xmpp: configRoom: error = %s", t.getMessage());
                }
            }
        }, 0L, 5_000L);
    }

    /**
     * Sends a HEAD request and treats only 200 as reachable; for example, a 301 answer returns
     * false, and so does any exception.
     */
    private static boolean isUrlReachable(String url) {
        try {
            // This static setting turns off redirect following for all HttpURLConnection instances
            // in the process, not just this one.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the privacy manager is not set up yet or the list cannot be fetched;
     * otherwise returns the list's items after storing each blocked user's id in PrefManager.
     */
    public List<PrivacyItem> getBlockedUsers() {
        a.a("xmpp: getBlockedUserList");
        List<PrivacyItem> blockedUsers = null;
        try {
            if (privacyListManager != null) {
                PrivacyList list = null;
                try {
                    list = privacyListManager.getPrivacyList("BLOCK_LIST_6");
                } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                    a.a("xmpp: getBlockedUserList: error = %s", e.getMessage());
                }
                if (list != null) {
                    blockedUsers = list.getItems();
                    for (PrivacyItem privacyItem : blockedUsers) {
                        // Keeps the part of the JID before "@domainname", so "u42@domainname"
                        // becomes "u42"; a value without that suffix makes substring throw, ending
                        // the loop, and the list is still returned.
                        String user = privacyItem.getValue().substring(0, privacyItem.getValue().indexOf("@domainname"));
                        PrefManager.addBlockedUser(context, new UserModel(user));
                        a.a("xmpp: getBlockedUserList: %s", user);
                    }
                }
            }
        } catch (XMPPException e) {
            a.a("xmpp: getBlockedUserList: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: getBlockedUserList: error = %s", e.getMessage());
        }
        return blockedUsers;
    }

    /**
     * Stores all roster entries of the user as friends.
     */
    public void getFriends() {
        a.a("xmpp: getFriends");
        // Used by the login listener only while PrefManager says friends have not been loaded yet.
        if (connection == null) {
            a.a("xmpp: getFriends: connection == null");
            return;
        }
        try {
            ChatDatabaseHelper mDb = new ChatDatabaseHelper(context);

            roster = Roster.getInstanceFor(connection);
            for (RosterEntry entry : roster.getEntries()) {
                // The user id is the JID's local part, for example "u3@domainname" gives "u3".
                String[] id = entry.getUser().split("@domainname");
                UserModel model = new UserModel(id[0], entry.getName());
                // Each roster entry becomes a friend row and gets its own dialog table.
                mDb.addFriend(model);
                mDb.createDialogTable(model);
                a.a("xmpp: getFriends %s", entry);
            }

        } catch (Throwable e) {
            a.a("xmpp: getFriends: error = %s", e.getMessage());
        }
    }

    /**
     * Builds one online flag per roster entry, passes the whole FriendsStatus, then reinstalls a
     * roster listener that repeats this method when entries are added or presence changes.
     */
    public void getFriendsStatus() {
        a.a("xmpp: getFriendsStatus");
        if (connection == null) {
            a.a("xmpp: getFriendsStatus: connection == null");
            return;
        }
        try {
            boolean available;
            List<FriendOnlineStatus> statusList = new ArrayList<>();

            roster = Roster.getInstanceFor(connection);
            for (RosterEntry entry : roster.getEntries()) {
                Presence presence = roster.getPresence(entry.getUser());
                String userId = entry.getUser().split("@domainname")[0];
                // Online means an available presence whose mode is also available; an available
                // presence in away or dnd mode counts as offline.
                if (presence.isAvailable() && presence.getMode().equals(Presence.Mode.available)) {
                    available = true;
                } else {
                    available = false;
                }
                statusList.add(new FriendOnlineStatus(userId, available));
            }

            FriendsStatus friendsStatus = new FriendsStatus(statusList);
            EventBus.getDefault().n(friendsStatus);

            // The previous listener is removed before the new one is added, so repeated runs still
            // leave one listener on the roster.
            unregisterRosterListener();
            rosterListener = new RosterListener() {
                @Override
                public void entriesAdded(Collection<String> addresses) {
                    getFriendsStatus();
                }

                @Override
                public void entriesUpdated(Collection<String> addresses) {

                }

                @Override
                public void entriesDeleted(Collection<String> addresses) {

                }

                @Override
                public void presenceChanged(Presence presence) {
                    getFriendsStatus();
                }
            };
            roster.addRosterListener(rosterListener);
        } catch (Exception e) {
            a.a("xmpp: getFriendsStatus: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: getFriendsStatus: error = %s", e.getMessage());
        }
    }

    /**
     * Collects the room's occupants as UserModels, excluding the current user, and passes the list
     * even when it is empty or an error cut it short.
     */
    public void getRoomMembers(String roomName) {
        a.a("xmpp: getRoomMembers: %s ", roomName);
        if (connection == null) {
            a.a("xmpp: getRoomMembers: connection == null");
            return;
        }

        List<UserModel> members = new ArrayList<>();

        try {
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            multiUserChat = multiUserChatManager.getMultiUserChat(roomName);

            List<String> noceList = multiUserChat.getOccupants();

            for (String nick : noceList) {
                Occupant occupant = multiUserChat.getOccupant(nick);
                // Occupants whose real JID is not known to this client are left out, since the id
                // comes from that JID.
                if (occupant.getJid() != null) {
                    String[] id1 = occupant.getJid().split("@domainname");
                    // The id is compared with the current user's name, the same value joinChatRoom
                    // uses as the nickname.
                    if (!id1[0].equals(PrefManager.getCurrentUser(context).getName())) {
                        UserModel user = new UserModel(id1[0], occupant.getNick());

                        members.add(user);
                        a.a("xmpp: getRoomMembers: UserModel %n ID = %s %n Name = %s %n Image = %s", user.getId(), user.getName(), user.getImage());
                    }
                }
            }
        } catch (Exception e) {
            a.a("xmpp: getRoomMembers: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: getRoomMembers: error = %s", e.getMessage());
        }

        GroupMembers membersRoom = new GroupMembers(members);

        EventBus.getDefault().n(membersRoom);
    }

    /**
     * Lists the rooms hosted by a MUC service, with one extra room-info query per room, and always
     * passes a Rooms event, empty on failure.
     */
    public void getRoomsList(String serviceName) {
        a.a("xmpp: getRoomsList: started");
        if (connection == null) {
            a.a("xmpp: getRoomsList: connection == null");
            return;
        }
        List<RoomModel> roomList = new ArrayList<>();
        try {
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            Collection<HostedRoom> hostedRoom = multiUserChatManager.getHostedRooms(serviceName);
            // split takes a regular expression, and the unescaped dot matches any character; for
            // "conference.domainname" the first part is "conference".
            String[] domainName = serviceName.split(".domainname");

            if (!hostedRoom.isEmpty()) {
                for (HostedRoom hostedrooms : hostedRoom) {

                    RoomInfo roomInfo = multiUserChatManager.getRoomInfo(hostedrooms.getJid());
                    String[] id = roomInfo.getRoom().split("@" + domainName[0] + ".domainname");
                    // The maximum occupancy is the constant 30, not a value read from the server.
                    RoomModel roomModel = new RoomModel(roomInfo.getRoom(), roomInfo.getName(), roomInfo.getDescription(), roomInfo.getSubject(), 30, roomInfo.getOccupantsCount(), roomInfo.isPasswordProtected(), id[0]);

                    roomList.add(roomModel);
                    a.a("xmpp: getRoomsList: RoomModel %n ID = %s %n Name = %s %n Description = %s %n Topic = %s  %n OccupantsMax = %s %n OccupantsCount = %s %n Password = %s %n Image = %s",
                            roomModel.getId(), roomModel.getName(), roomModel.getDescription(), roomModel.getTopic(), roomModel.getOccupantsMax(), roomModel.getOccupantsCount(), roomModel.isPasswordProtected(), roomModel.getImage());
                }
            }
        } catch (Exception e) {
            a.a("xmpp: getRoomsList: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: getRoomsList: error = %s", e.getMessage());
        }
        Rooms rooms = new Rooms(roomList);
        EventBus.getDefault().n(rooms);
    }

    /**
     * Lists every MUC service with its room count and total occupant count; this needs one
     * room-info query for every room on every service.
     */
    public void getServicesList() {
        a.a("xmpp: getServicesList: started");
        if (connection == null) {
            a.a("xmpp: getServicesList: connection == null");
            return;
        }
        List<ServiceModel> serviceList = new ArrayList<>();
        try {
            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            List<String> serviceNames = multiUserChatManager.getServiceNames();
            for (int i = 0; i < serviceNames.size(); i++) {
                int roomsCount = 0;
                int userCount = 0;

                // Each service has its own try, so one failing service keeps the counts gathered
                // so far, for example 2 rooms and 5 users, and the loop moves on.
                try {
                    Collection<HostedRoom> hostedRoom = multiUserChatManager.getHostedRooms(serviceNames.get(i));

                    if (!hostedRoom.isEmpty()) {
                        for (HostedRoom hostedrooms : hostedRoom) {
                            RoomInfo roomInfo = multiUserChatManager.getRoomInfo(hostedrooms.getJid());
                            roomsCount += 1;
                            userCount += roomInfo.getOccupantsCount();
                        }
                    }
                } catch (Exception e) {
                    a.a("xmpp: getServicesList: error = %s", e.getMessage());
                }
                // The text before ".domainname" is used as both the title and the image argument.
                String[] name = serviceNames.get(i).split(".domainname");
                ServiceModel serviceModel = new ServiceModel(serviceNames.get(i), name[0], userCount, roomsCount, name[0]);
                serviceList.add(serviceModel);
                a.a("xmpp: getServicesList: ServiceModel %n ID = %s %n Title = %s %n users = %s %n rooms = %s %n image = %s",
                        serviceModel.getId(), serviceModel.getTitle(), serviceModel.getUsers(), serviceModel.getRooms(), serviceModel.getImage());
            }
        } catch (Exception e) {
            a.a("xmpp: getServicesList: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: getServicesList: error = %s", e.getMessage());
        }
        Services services = new Services(serviceList);
        EventBus.getDefault().n(services);
    }

    /**
     * Stores the credentials and replaces the connection with a new TCP connection carrying
     * loginListener; connectConnection must follow to actually connect.
     */
    public void initForLogin(String username, String password) {
        a.a("xmpp: initForLogin");
        this.username = username;
        this.password = password;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // Presence is not sent automatically, so other users see this client only after setStatus
        // runs at the end of the authenticated callback.
        builder.setSendPresence(false);
        builder.setUsernameAndPassword(this.username, this.password);
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setCompressionEnabled(true);
        // The resource gets a suffix from AppUtils.createUniqueSuffix, giving every connection its
        // own resource name.
        builder.setResource("Android" + AppUtils.createUniqueSuffix());
        builder.setServiceName("domainname");
        builder.setHost(SettingsHelper.getServerConfig(context).getServer().getHost());
        builder.setPort(5222);
        connection = new XMPPTCPConnection(builder.build());

        connection.addConnectionListener(loginListener);
    }

    /**
     * Same configuration as initForLogin except that automatic presence is left on and
     * registerListener is attached, so connecting leads to account creation.
     */
    public void initForRegistration(String username, String displayName, String password) {
        a.a("xmpp: initForRegistration");
        this.username = username;
        this.displayName = displayName;
        this.password = password;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setUsernameAndPassword(this.username, this.password);
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setCompressionEnabled(true);
        builder.setResource("Android" + AppUtils.createUniqueSuffix());
        builder.setServiceName("domainname");
        builder.setHost(SettingsHelper.getServerConfig(context).getServer().getHost());
        builder.setPort(5222);
        connection = new XMPPTCPConnection(builder.build());

        connection.addConnectionListener(registerListener);
    }

    /**
     * Joins a room with the current user's name as nickname and asks for up to 25 history stanzas;
     * success is judged by isJoined after the attempt, not by whether an exception was thrown.
     */
    public void joinChatRoom(final String roomName) {
        a.a("xmpp: joinChatRoom: %s", roomName);
        if (connection == null) {
            a.a("xmpp: joinChatRoom: connection == null");
            return;
        }
        try {

            multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            multiUserChat = multiUserChatManager.getMultiUserChat(roomName);
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(25);
            // A room that is already joined is left first, so the join below runs again and
            // history is fetched fresh.
            if (multiUserChat.isJoined()) {
                multiUserChat.leave();
            }
            multiUserChat.join(PrefManager.getCurrentUser(context).getName(), null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
        } catch (SmackException | XMPPException.XMPPErrorException e) {
            a.a("xmpp: joinChatRoom: error = %s", e.getMessage());
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        } catch (Throwable e) {
            a.a("xmpp: joinChatRoom: error = %s", e.getMessage());
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }

        if (multiUserChat.isJoined()) {
            a.a("xmpp: joinChatRoom: Success");
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST__JOIN_ROOMS_SUCCESS"));

            // Only a confirmed join starts the group message handler and occupant polling.
            startRoomUpdates(roomName);
        } else {
            a.a("xmpp: joinChatRoom: Failed");
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }
    }

    /**
     * Removes the listener from the roster field, which is the roster fetched most recently by
     * getFriends or getFriendsStatus.
     */
    public void unregisterRosterListener() {
        if (roster != null && rosterListener != null) {
            roster.removeRosterListener(rosterListener);
        }
    }

    /**
     * Sends the text as it is, unencrypted, to the room held in multiUserChat; any failure,
     * including no room having been fetched yet, is only logged.
     */
    public void sendGroupChat(String message) {
        a.a("xmpp: sendGroupChat");
        try {
            Message m = new Message();
            m.setSubject("Robin");
            m.setBody(message);
            multiUserChat.sendMessage(m);
        } catch (SmackException.NotConnectedException e) {
            a.a("xmpp: sendGroupChat: error = %s ", e.getMessage());
        } catch (Throwable t) {
            a.a("xmpp: sendGroupChat: error = %s", t.getMessage());
        }
    }

    /**
     * Takes MessageModel JSON and encrypts it once; the same body goes to the receiver's JID and
     * to the sender's own JID, whose copy receiveMessage uses to clear the pending entry.
     */
    public void sendMessage(String message) {
        a.a("xmpp: sendStanza");
        if (connection == null) {
            a.a("xmpp: sendStanza: connection == null");
            return;
        }
        try {
            MessageModel messageModel = MessageModel.fromJson(message);
            String body = AesCipher.encrypt(message);

            Message stanza = new Message(messageModel.getReceiver().getJid(), Message.Type.chat);
            stanza.setSubject("Robin");
            stanza.setBody(body);
            connection.sendStanza(stanza);

            Message stanza2 = new Message(messageModel.getUser().getJid(), Message.Type.chat);
            stanza2.setSubject("Robin");
            stanza2.setBody(body);
            connection.sendStanza(stanza2);

            // The plain JSON and both user ids are also handed to
            // ChatMessageRequest.sendChatMessage after both stanzas are sent.
            new ChatMessageRequest(context, ChatMessageRequest.defaultTag()).sendChatMessage(messageModel.getUser().getId(), messageModel.getReceiver().getId(), message);
        } catch (SmackException.NotConnectedException e) {
            a.a("xmpp: sendStanza: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: sendStanza: error = %s", e.getMessage());
        }
    }

    /**
     * set presence to given status.
     */
    public void setStatus(boolean available) {
        a.a("xmpp: setStatus %s", available);
        if (connection == null) {
            a.a("xmpp: setStatus: connection == null");
            return;
        }

        // The presence type is always available; the mode is away unless available is true and the
        // app is in the foreground. For example, setStatus(true) in the background still sends
        // away.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.away);
        if (available && MyApplication.appInForeground) {
            presence.setMode(Presence.Mode.available);
        }
        // The status text is "Online" and the priority is 1 in every case.
        presence.setStatus("Online");
        presence.setPriority(1);

        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            a.a("xmpp: setStatus: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: setStatus: error = %s", e.getMessage());
        }
    }

    /**
     * Takes UserModel JSON, adds a deny rule for that user's JID to BLOCK_LIST_6 and makes that
     * list active; after success it passes BlockEvent(true), removes the roster entry and deletes
     * the local dialog.
     */
    public void blockFriend(String userString) {
        try {
            UserModel userModel = UserModel.fromJson(userString);
            String userID = userModel.getId();
            a.a("xmpp: blockFriend: %s", userID);
            List<PrivacyItem> privacyItems = getBlockedUsers();
            if (privacyItems == null) privacyItems = new ArrayList<>();
            // The new rule's order is one above the highest existing order and at least 1;
            // existing orders 1 and 3 give 4, and an empty list gives 1.
            long order = 1;
            for (PrivacyItem existing : privacyItems) {
                order = Math.max(order, existing.getOrder() + 1);
            }
            // false in this constructor marks the item as deny for that JID.
            PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid, userID + "@domainname", false, order);
            privacyItems.add(item);

            try {
                privacyListManager.updatePrivacyList("BLOCK_LIST_6", privacyItems);
                privacyListManager.setActiveListName("BLOCK_LIST_6");
                a.a("xmpp: blockFriend: success");
                EventBus.getDefault().n(new BlockEvent(userModel, true));

                deleteFriend(userString);

                ChatDatabaseHelper mDb = new ChatDatabaseHelper(context);
                mDb.deleteDialog(userModel);
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                a.a("xmpp: blockFriend: error = %s", e.getMessage());
                // A server-side failure passes BlockEvent(false); the friend and the dialog are
                // kept.
                EventBus.getDefault().n(new BlockEvent(userModel, false));
            }
        } catch (Throwable e) {
            a.a("xmpp: blockFriend: error = %s", e.getMessage());
        }
    }

    /**
     * Checks only whether a connection object exists, not whether it is connected, and asks
     * ConnectXmpp to start one when it does not.
     */
    public void checkConnection() {
        if (connection == null) {
            a.a("xmpp: checkConnection: connection = null");
            ConnectXmpp.startConnection(context);
        } else {
            a.a("xmpp: checkConnection: connection != null");
        }
    }

    /**
     * Blocks the calling thread: a failed connect passes BROADCAST_CONNECTION_ERROR, sleeps 10
     * seconds and calls itself again, so the call returns only after a connect succeeds or
     * autoReconnect is false. A null connection makes it a no-op.
     */
    public void connectConnection() {
        a.a("xmpp: connectConnection");
        try {
            if (connection != null) {
                connection.connect();
            }
        } catch (IOException | SmackException | XMPPException e) {
            a.a("xmpp: connectConnection: error %s", e.getMessage());
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            if (autoReconnect) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    a.a("xmpp: connectConnection: interruptedException %s", ie.getMessage());
                }
                a.a("xmpp: connectConnection: recalled");
                connectConnection();
            }
        }
    }

    public void deleteFriend(String userString) {
        a.a("xmpp: deleteFriend:");
        if (connection == null) {
            a.a("xmpp: deleteFriend: connection == null");
            return;
        }

        try {
            UserModel userModel = UserModel.fromJson(userString);
            String userID = userModel.getId();

            Roster roster = Roster.getInstanceFor(connection);
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
                    a.a("xmpp: deleteFriend: error = %s", e.getMessage());
                }
            }

            try {
                roster.removeEntry(roster.getEntry(userID + "@domainname"));
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                a.a("xmpp: deleteFriend: error = %s", e.getMessage());
            }
        } catch (Throwable e) {
            a.a("xmpp: deleteFriend: error = %s", e.getMessage());
        }
    }

    /**
     * Disconnects only a connected connection, then detaches loginListener and the message
     * listener; the group listener, the roster listener and the room timer are handled by
     * exitFromRoom and unregisterRosterListener.
     */
    public void disconnectConnection() {
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
            a.a("xmpp: disconnectConnection");
        }
        // loginListener is removed after disconnect, so it is still attached while the disconnect
        // runs.
        if (loginListener != null && connection != null) {
            connection.removeConnectionListener(loginListener);
        }

        if (messageStanzaListener != null) {
            if (connection != null) {
                connection.removeSyncStanzaListener(messageStanzaListener);
            }
        }
    }

    /**
     * Stops occupant polling, leaves the current room and removes the group message handler; a
     * NotConnectedException from leave skips the listener removal.
     */
    public void exitFromRoom() {
        try {
            if (roomTimer != null) {
                try {
                    roomTimer.cancel();
                } catch (IllegalStateException e) {
                    a.a("xmpp: exitFromRoom error = %s", e.getMessage());
                }
            }

            if (multiUserChat != null) {
                multiUserChat.leave();
            }
            if (connection != null && groupStanzaListener != null) {
                connection.removeSyncStanzaListener(groupStanzaListener);
            }
            a.a("xmpp: exitFromRoom");
        } catch (SmackException.NotConnectedException e) {
            a.a("xmpp: exitFromRoom: error = %s", e.getMessage());
        } catch (Throwable e) {
            a.a("xmpp: exitFromRoom: error = %s", e.getMessage());
        }
    }

    /**
     * Written to ConnectXmpp.connectionState by the listener callbacks below.
     */
    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Written to ConnectXmpp.loginState; LOGGED_IN is set only by the login listener.
     */
    public enum LoginState {
        LOGGED_IN,
        LOGGED_OUT
    }

    /**
     * Drives the registration flow: connecting triggers account creation, and closing the
     * connection marks the session disconnected and logged out.
     */
    public class RegisterConnectionListener implements ConnectionListener {
        @Override
        public void authenticated(final XMPPConnection connection, boolean resumed) {
            if (connection.isAuthenticated()) {
                a.a("xmpp: XMPPConnectionListener(register): authenticated");
                login();
            } else {
                a.a("xmpp: XMPPConnectionListener(register): authenticated error");
            }
        }

        @Override
        public void connected(final XMPPConnection connection) {
            a.a("xmpp: XMPPConnectionListener(register): Connected");
            register();
        }

        @Override
        public void connectionClosed() {
            a.a("xmpp: XMPPConnectionListener(register): ConnectionCLosed");
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            a.a("xmpp: XMPPConnectionListener(register): connectionClosedOnError: error = %s", e.getMessage());
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
        }

        @Override
        public void reconnectingIn(int seconds) {
            a.a("xmpp: XMPPConnectionListener(register): reconnectingIn %s", seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            a.a("xmpp: XMPPConnectionListener(register): reconnectionFailed: error = %s", e.getMessage());
        }

        /**
         * Reconnection marks the connection as connected but leaves the login state at LOGGED_OUT.
         */
        @Override
        public void reconnectionSuccessful() {
            a.a("xmpp: XMPPConnectionListener(register): reconnectionSuccessful");
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
        }
    }

    /**
     * Drives the login flow: connecting triggers login, authentication runs the session setup in a
     * fixed order, and closing marks the session down and stops room polling.
     */
    public class LoginConnectionListener implements ConnectionListener {
        @Override
        public void authenticated(final XMPPConnection connection, boolean resumed) {
            if (connection.isAuthenticated()) {
                a.a("xmpp: XMPPConnectionListener(login): authenticated");

                // Friends are fetched from the server only once, until PrefManager's loaded flag
                // is cleared elsewhere.
                if (!PrefManager.isFriendsLoaded(context)) {
                    // get friends from server
                    getFriends();

                    PrefManager.setFriendsLoaded(context, true);
                }

                // Carbons are enabled so that messages this account exchanges from its other
                // resources are copied to this connection as well.
                CarbonManager carbonManager = CarbonManager.getInstanceFor(XmppManager.this.connection);
                try {
                    carbonManager.enableCarbons();
                } catch (XMPPException | SmackException e) {
                    a.a("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", e.getMessage());
                }

                try {
                    carbonManager.setCarbonsEnabled(true);
                    carbonManager.sendCarbonsEnabled(true);
                } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                    a.a("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", e.getMessage());
                }

                // The message handler is installed after carbons and before the pending resend
                // below, so returning copies of resent messages are processed.
                receiveStanza();

                try {
                    privacyListManager = PrivacyListManager.getInstanceFor(connection);
                    try {
                        // The block list is created empty when the server has none, then made
                        // active and read into PrefManager through getBlockedUsers.
                        PrivacyList list = privacyListManager.getPrivacyList("BLOCK_LIST_6");
                        if (list == null) {
                            ArrayList<PrivacyItem> privacyItems = new ArrayList<>();
                            privacyListManager.createPrivacyList("BLOCK_LIST_6", privacyItems);
                        }
                        privacyListManager.setActiveListName("BLOCK_LIST_6");
                        getBlockedUsers();
                    } catch (SmackException.NoResponseException | SmackException.NotConnectedException e) {
                        a.a("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", e.getMessage());
                    }
                } catch (XMPPException e) {
                    a.a("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", e.getMessage());
                }

                // Any earlier privacy listener is replaced; the new one re-reads the blocked users
                // whenever the list is updated.
                if (privacyListManager != null && privacyListListener != null)
                    privacyListManager.removeListener(privacyListListener);
                privacyListListener = new PrivacyListListener() {
                    @Override
                    public void setPrivacyList(String listName, List<PrivacyItem> listItem) {
                        a.a("xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: setPrivacyList: listName = %s , List<PrivacyItem> = %s", listName, listItem.toString());
                    }

                    @Override
                    public void updatedPrivacyList(String listName) {
                        a.a("xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: updatedPrivacyList: listName = %s", listName);
                        getBlockedUsers();
                    }
                };
                privacyListManager.addListener(privacyListListener);

                OfflineMessageManager offlineMessageManager = new OfflineMessageManager(XmppManager.this.connection);
                try {
                    // Offline messages are fetched and then deleted on the server only when
                    // flexible retrieval is supported.
                    if (offlineMessageManager.supportsFlexibleRetrieval()) {
                        offlineMessageManager.getMessages(); // get flexible Retrieval
                        offlineMessageManager.deleteMessages(); // delete offline message
                    }
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    a.a("xmpp: XMPPConnectionListener(login): authenticated: OfflineMessageManager error = %s", e.getMessage());
                }

                // Presence is sent here because initForLogin turned off automatic presence.
                setStatus(true);

                ConnectXmpp.connectionState = ConnectionState.CONNECTED;
                ConnectXmpp.loginState = LoginState.LOGGED_IN;
                // The persistent logged-in flag is set only when no registration is required.
                if (!AccessStatus.isRegistrationRequired(context)) {
                    PrefManager.setLoggedIn(context, true);
                }
                EventBus.getDefault().n(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getAccountName()));
                EventBus.getDefault().n(new MyOnlineStatus(true));

                // Pending messages are resent last, once the handlers, the privacy list and the
                // presence are in place.
                sendPendingMessages();
            } else {
                a.a("xmpp: XMPPConnectionListener(login): authenticated error");

                // A connection that is not authenticated is marked logged out and reports both a
                // login error and offline status.
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;

                EventBus.getDefault().n(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));
                EventBus.getDefault().n(new MyOnlineStatus(false));
            }
        }

        @Override
        public void connected(final XMPPConnection connection) {
            a.a("xmpp: XMPPConnectionListener(login): Connected");

            ConnectXmpp.connectionState = ConnectionState.CONNECTED;

            // A connection that is already authenticated skips login and reports success at once;
            // otherwise login runs, and its authenticated callback performs the setup.
            if (!connection.isAuthenticated()) {
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;
                login();
            } else {
                ConnectXmpp.loginState = LoginState.LOGGED_IN;
                if (!AccessStatus.isRegistrationRequired(context)) {
                    PrefManager.setLoggedIn(context, true);
                }
                EventBus.getDefault().n(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getAccountName()));
                EventBus.getDefault().n(new MyOnlineStatus(true));
            }
        }

        @Override
        public void connectionClosed() {
            a.a("xmpp: XMPPConnectionListener(login): ConnectionCLosed");
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            EventBus.getDefault().n(new MyOnlineStatus(false));

            // Room polling is stopped because its queries would fail without a connection.
            try {
                if (roomTimer != null) {
                    roomTimer.cancel();
                }
            } catch (IllegalStateException e) {
                a.a("xmpp: connectionClosed error = %s", e.getMessage());
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            a.a("xmpp: XMPPConnectionListener(login): connectionClosedOnError: error = %s", e.getMessage());
            ConnectXmpp.connectionState = ConnectionState.DISCONNECTED;
            ConnectXmpp.loginState = LoginState.LOGGED_OUT;
            EventBus.getDefault().n(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));
            EventBus.getDefault().n(new MyOnlineStatus(false));

            // Same cleanup as connectionClosed, for a connection that dropped with an error.
            try {
                if (roomTimer != null) {
                    roomTimer.cancel();
                }
            } catch (IllegalStateException le) {
                a.a("xmpp: connectionClosedOnError error = %s", le.getMessage());
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
            a.a("xmpp: XMPPConnectionListener(login): reconnectingIn %s", seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            a.a("xmpp: XMPPConnectionListener(login): reconnectionFailed: error = %s", e.getMessage());
        }

        @Override
        public void reconnectionSuccessful() {
            a.a("xmpp: XMPPConnectionListener(login): reconnectionSuccessful");
            ConnectXmpp.connectionState = ConnectionState.CONNECTED;
            // If reconnection did not restore authentication, login runs again and offline status
            // is reported; online status comes later from the authenticated callback.
            if (XmppManager.this.connection != null && !XmppManager.this.connection.isAuthenticated()) {
                ConnectXmpp.loginState = LoginState.LOGGED_OUT;
                login();
                EventBus.getDefault().n(new MyOnlineStatus(false));
            }
        }
    }

}
