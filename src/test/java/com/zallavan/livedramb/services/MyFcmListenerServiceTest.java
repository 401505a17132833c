package com.zallavan.livedramb.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.SettingsStore;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message push (a RemoteMessage handed to the service) is shown only with notifications on; a chat push reaches the open chat, unless its sender is blocked. */
@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<MessageModel> posted = new CopyOnWriteArrayList<>();
    private final UserModel me = new UserModel("me", "Me");

    @Subscribe
    public void on(MessageModel message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        PrefManager.saveUserInfo(context, new MyInfoModel("me", "me@mail.example", "Me", "secret", "male", "", ""));
        PrefManager.setLoggedIn(context, true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void push(String id, UserModel from) throws Exception {
        String json = MessageModel.toJson(new MessageModel(id, from, "hi " + id, me));
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "message_chat").addData("data", URLEncoder.encode(json, "UTF-8")).build();
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
    }

    @Test
    public void messagePushIsShownOnlyWithNotificationsOn() {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "message")
                .addData("destinations", "all").addData("activations", "all").addData("topics", "all")
                .addData("message", "").addData("message_en", "New episodes").addData("tab", "shows").build();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
        assertEquals(1, shadowOf(notifications).size());

        LocalSettingsModel settings = SettingsStore.getLocalSettings(context);
        settings.setNormalNotification(false);
        SettingsStore.saveLocalSettings(context, settings);
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void chatPushIsPostedAndABlockedSenderIsDropped() throws Exception {
        push("p1", new UserModel("friend", "Friend"));
        assertEquals(1, posted.size());
        assertEquals("hi p1", posted.get(0).getText());

        UserModel pest = new UserModel("pest", "Pest");
        PrefManager.addUserToBlockList(context, pest);
        push("p2", pest);
        assertEquals(1, posted.size());
    }
}
