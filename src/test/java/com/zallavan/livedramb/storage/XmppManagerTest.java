package com.zallavan.livedramb.storage;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.util.CryptoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 8, 23, 36: through ConnectXmpp's commands, the app's XmppManager registers and logs in an account on the chat
 * server (ejabberd from stubs/ejabberd/start.sh) and exchanges an encrypted private message with a second client.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private XMPPTCPConnection friend;

    public static class Events {
        final List<String> connection = new CopyOnWriteArrayList<>();
        final List<MessageModel> messages = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ConnectionEvent event) {
            connection.add(event.getEvent());
        }

        @Subscribe
        public void on(MessageModel message) {
            messages.add(message);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        ConnectXmpp.disconnectConnection(context);
        runService();
        if (friend != null) friend.disconnect();
    }

    /** Hands the intents the app started to the ConnectXmpp service, as Android would. */
    private void runService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(ConnectXmpp.class, intent).create().startCommand(0, 1);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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

    @Test
    public void registersLogsInAndExchangesAPrivateMessage() throws Exception {
        BackendServer.startOnce();
        EventBus.getDefault().register(events);
        String me = "me" + System.nanoTime();
        String other = "friend" + System.nanoTime();
        PrefManager.saveUserInfo(context, new MyInfoModel(me, me + "@mail.example", "Me", "secret", "male", "", ""));

        ConnectXmpp.registerAccount(context, me, "Me", "secret");
        runService();
        await(() -> events.connection.contains("BROADCAST_LOGIN_SUCCESS"));
        assertEquals(XmppManager.LoginState.LOGGED_IN, ConnectXmpp.getLoginState());
        assertTrue(PrefManager.isLoggedIn(context));

        friend = registerFriend(other);
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        friend.addSyncStanzaListener(stanza -> received.add(((Message) stanza).getBody()), MessageTypeFilter.NORMAL_OR_CHAT);

        UserModel meUser = new UserModel(me, "Me");
        UserModel otherUser = new UserModel(other, "Friend");
        MessageModel hello = new MessageModel("m1", meUser, "hello friend", otherUser);
        PrefManager.addMessageToQueue(context, hello);
        ConnectXmpp.sendPrivateMessage(context, MessageModel.toJson(hello));
        runService();
        String body = received.poll(15, TimeUnit.SECONDS);
        assertEquals("hello friend", MessageModel.fromJson(CryptoUtils.decrypt(body)).getText());
        await(() -> PrefManager.getMessageQueue(context).isEmpty()); // our own copy came back: sent

        Message reply = new Message(me + "@domainname", Message.Type.chat);
        reply.setBody(CryptoUtils.encrypt(MessageModel.toJson(new MessageModel("m2", otherUser, "hello me", meUser))));
        friend.sendStanza(reply);
        await(() -> events.messages.stream().anyMatch(m -> "m2".equals(m.getId())));
        MessageModel got = events.messages.stream().filter(m -> "m2".equals(m.getId())).findFirst().get();
        assertEquals("hello me", got.getText());
        assertEquals(other, got.getUser().getId());
    }
}
