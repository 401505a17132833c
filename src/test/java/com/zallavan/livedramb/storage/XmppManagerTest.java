package com.zallavan.livedramb.storage;

import static com.zallavan.livedramb.DeviceRun.await;
import static com.zallavan.livedramb.DeviceRun.idleUntil;
import static com.zallavan.livedramb.DeviceRun.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.RoomModel;
import com.zallavan.livedramb.chat.model.ServiceModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.model.event.GroupMembers;
import com.zallavan.livedramb.chat.model.event.Services;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.util.CryptoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Through ConnectXmpp's commands, the app's XmppManager registers and logs in an account on the chat
 * server (ejabberd from stubs/ejabberd/start.sh), exchanges an encrypted private message with a second client and
 * talks in a channel room.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private XMPPTCPConnection friend;

    public static class Events {
        final List<String> connection = new CopyOnWriteArrayList<>();
        final List<MessageModel> messages = new CopyOnWriteArrayList<>();
        final List<List<UserModel>> members = new CopyOnWriteArrayList<>();
        final List<List<ServiceModel>> services = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ConnectionEvent event) {
            connection.add(event.getEvent());
            if (event.getRoomName() != null) connection.add(event.getRoomName() + " online " + event.getValue());
        }

        @Subscribe
        public void on(MessageModel message) {
            messages.add(message);
        }

        /** The event's list, which it has no getter for. */
        @SuppressWarnings("unchecked")
        private static <T> List<T> modelList(Object event) throws ReflectiveOperationException {
            java.lang.reflect.Field list = event.getClass().getDeclaredField("modelList");
            list.setAccessible(true);
            return (List<T>) list.get(event);
        }

        @Subscribe
        public void on(GroupMembers event) throws ReflectiveOperationException {
            members.add(modelList(event));
        }

        @Subscribe
        public void on(Services event) throws ReflectiveOperationException {
            services.add(modelList(event));
        }
    }

    /** A fresh process: the service's shared manager belongs to the previous test's application. */
    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field shared = ConnectXmpp.class.getDeclaredField("xmppManager");
        shared.setAccessible(true);
        shared.set(null, null);
        EntityCapsManager.clearMemoryCache();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        ConnectXmpp.disconnectConnection(context);
        runServices();
        await(() -> ConnectXmpp.getConnectionState() == XmppManager.ConnectionState.DISCONNECTED);
        if (friend != null) friend.disconnect();
    }

    private XMPPTCPConnection registerFriend(String name) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(name, "secret").setServiceName("domainname").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect();
        AccountManager.getInstance(connection).createAccount(name, "secret", new HashMap<>());
        connection.login();
        connection.sendStanza(new Presence(Presence.Type.available));
        return connection;
    }

    /** Signs up a new account the way the app does and waits until it is logged in; returns its id. */
    private String signUp() {
        BackendServer.startOnce();
        EventBus.getDefault().register(events);
        String me = "me" + System.nanoTime();
        PrefManager.saveUserInfo(context, new MyInfoModel(me, me + "@mail.example", "Me", "secret", "male", "", ""));
        ConnectXmpp.registerAccount(context, me, "Me", "secret");
        runServices();
        await(() -> events.connection.contains("BROADCAST_LOGIN_SUCCESS"));
        return me;
    }

    @Test
    public void registersLogsInAndExchangesAPrivateMessage() throws Exception {
        String me = signUp();
        assertEquals(XmppManager.LoginState.LOGGED_IN, ConnectXmpp.getLoginState());
        assertTrue(PrefManager.isLoggedIn(context));

        String other = "friend" + System.nanoTime();
        friend = registerFriend(other);
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        friend.addSyncStanzaListener(stanza -> received.add(((Message) stanza).getBody()), MessageTypeFilter.NORMAL_OR_CHAT);

        UserModel meUser = new UserModel(me, "Me");
        UserModel otherUser = new UserModel(other, "Friend");
        MessageModel hello = new MessageModel("m1", meUser, "hello friend", otherUser);
        PrefManager.addMessageToQueue(context, hello);
        ConnectXmpp.sendPrivateMessage(context, MessageModel.toJson(hello));
        runServices();
        String body = received.poll(15, TimeUnit.SECONDS);
        assertEquals("hello friend", MessageModel.fromJson(CryptoUtils.decrypt(body)).getText());
        await(() -> PrefManager.getMessageQueue(context).isEmpty()); // our own copy came back: sent

        // a forced re-login replaces the session: a message still arrives once
        ConnectXmpp.loginWithCredentials(context, me, "secret", true);
        runServices();
        await(() -> events.connection.stream().filter("BROADCAST_LOGIN_SUCCESS"::equals).count() == 2);
        Message reply = new Message(me + "@domainname", Message.Type.chat);
        reply.setBody(CryptoUtils.encrypt(MessageModel.toJson(new MessageModel("m2", otherUser, "hello me", meUser))));
        friend.sendStanza(reply);
        await(() -> events.messages.stream().anyMatch(m -> "m2".equals(m.getId())));
        MessageModel got = events.messages.stream().filter(m -> "m2".equals(m.getId())).findFirst().get();
        assertEquals("hello me", got.getText());
        assertEquals(other, got.getUser().getId());
        idleUntil(() -> false, 1000);
        assertEquals(1, events.messages.stream().filter(m -> "m2".equals(m.getId())).count());
    }

    @Test
    public void joinsAChannelRoomAndTalksInIt() throws Exception {
        String me = signUp();
        String room = "live" + System.nanoTime() + "@conference.domainname";
        RoomModel roomModel = new RoomModel(room, "News", "News", "News", 30, 1, false, "live");
        ConnectXmpp.joinChatRoom(context, room);
        runServices();
        await(() -> events.connection.contains("BROADCAST__JOIN_ROOMS_SUCCESS"));

        String friendId = "friend" + System.nanoTime();
        friend = registerFriend(friendId);
        MultiUserChat friendRoom = MultiUserChatManager.getInstanceFor(friend).getMultiUserChat(room);
        BlockingQueue<String> roomMessages = new LinkedBlockingQueue<>();
        friendRoom.addMessageListener(message -> { if (message.getBody() != null) roomMessages.add(message.getBody()); });
        friendRoom.join("Friend");

        ConnectXmpp.sendGroupMessage(context, MessageModel.toJson(new MessageModel("g1", new UserModel(me, "Me"), "hi room", roomModel)));
        runServices();
        assertEquals("hi room", MessageModel.fromJson(roomMessages.poll(15, TimeUnit.SECONDS)).getText());

        friendRoom.sendMessage(MessageModel.toJson(new MessageModel("g2", new UserModel("friend", "Friend"), "hi all", roomModel)));
        await(() -> events.messages.stream().anyMatch(m -> "g2".equals(m.getId()) && room.equals(m.getRoom().getId())));
        await(() -> events.connection.contains(room + " online 2"));

        // the room's members: the friend, not the room's own presence
        context.startService(new Intent(context, ConnectXmpp.class).putExtra("SERVICE_CODE", "SERVICE_CODE_GET_ROOM_USERS")
                .putExtra("ATTR_ROOM", room));
        runServices();
        await(() -> !events.members.isEmpty());
        assertEquals(1, events.members.get(0).size());
        assertEquals(friendId, events.members.get(0).get(0).getId());
        assertEquals("Friend", events.members.get(0).get(0).getName());

        // another channel's room answers for itself
        String other = "live" + System.nanoTime() + "@conference.domainname";
        ConnectXmpp.exitChatRoom(context);
        ConnectXmpp.joinChatRoom(context, other);
        runServices();
        await(() -> events.connection.contains(other + " online 1"));
    }

    @Test
    public void eachChatServiceCountsOnlyItsOwnRooms() throws Exception {
        signUp();
        // a room in each of the server's two chat services
        for (String service : new String[]{"conference.domainname", "rooms.domainname"}) {
            String room = "live" + System.nanoTime() + "@" + service;
            ConnectXmpp.joinChatRoom(context, room);
            runServices();
            await(() -> events.connection.contains(room + " online 1"));
            ConnectXmpp.exitChatRoom(context);
            runServices();
        }

        context.startService(new Intent(context, ConnectXmpp.class).putExtra("SERVICE_CODE", "SERVICE_CODE_GET_SERVICES"));
        runServices();
        await(() -> !events.services.isEmpty());
        friend = registerFriend("friend" + System.nanoTime());
        MultiUserChatManager rooms = MultiUserChatManager.getInstanceFor(friend);
        assertEquals(2, events.services.get(0).size());
        for (ServiceModel service : events.services.get(0)) {
            assertEquals(service.getId(), rooms.getHostedRooms(service.getId()).size(), service.getRooms());
        }
    }
}
