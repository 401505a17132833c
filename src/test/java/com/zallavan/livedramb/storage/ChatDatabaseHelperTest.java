package com.zallavan.livedramb.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallavan.livedramb.chat.model.DialogModel;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.UserModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored conversations behind the chat list: friends, their messages, the unread count, mute and delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseHelperTest {
    @Test
    public void friendMessagesUnreadAndMute() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager.saveUserInfo(context, new MyInfoModel("me", "me@app.example", "Me", "", "m", "", "20260101120000"));
        ChatDatabaseHelper database = new ChatDatabaseHelper(context);
        UserModel me = new UserModel("me", "Me", "m");
        UserModel bob = new UserModel("bob", "Bob", "m");

        // an incoming message is new once; a redelivery of the same id is not counted again
        assertTrue(database.saveMessage(new MessageModel("m1", bob, "hi", me)));
        assertFalse(database.saveMessage(new MessageModel("m1", bob, "hi", me)));
        assertTrue(database.saveMessage(new MessageModel("m2", bob, "there?", me)));
        DialogModel dialog = database.getDialogs().get(0);
        assertEquals("bob", dialog.getId());
        assertEquals(2, dialog.getUnreadCount());
        assertEquals("there?", dialog.getLastMessage().getText());

        // our reply joins the same dialog and marks it read
        assertFalse(database.saveMessage(new MessageModel("m3", me, "yes", bob)));
        assertEquals(0, database.getDialog(new MessageModel("m4", bob, "", me)).getUnreadCount());
        assertEquals(3, database.getLastMessageId(bob));
        ArrayList<MessageModel> range = database.getMessagesRange(bob, 2, 3);
        assertEquals("there?", range.get(0).getText());
        assertEquals("yes", range.get(1).getText());
        assertEquals(3, database.getMessages(bob).size());

        database.setFriendMuted(bob, "1");
        assertEquals("1", database.isFriendMuted(bob));
        assertEquals("Bob", database.getFriendById("bob").getName());

        database.deleteMessage(range.get(1), bob);
        assertEquals(2, database.getMessages(bob).size());
        database.deleteDialog(bob);
        assertEquals(0, database.getFriends().size());
        assertEquals(0, database.getMessages(bob).size());
    }
}
