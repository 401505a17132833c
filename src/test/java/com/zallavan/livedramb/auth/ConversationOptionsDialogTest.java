package com.zallavan.livedramb.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.chat.fragments.ChatFriendsFragment;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.storage.ChatDatabaseHelper;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user reports a chat friend from the conversation's options; the back end stores the report. */
@RunWith(RobolectricTestRunner.class)
public class ConversationOptionsDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportingAFriendReachesTheBackEnd() throws Exception {
        DeviceRun.boot();
        // behind the FG activation and a sign-in, both set by the test; a friend wrote to the user
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, new FGModel("123456"));
        PrefManager.saveUserInfo(context, new MyInfoModel("me_mail_example", "me@mail.example", "Me", "pw", "m", "", ""));
        PrefManager.setLoggedIn(context, true);
        UserModel bob = new UserModel("bob" + System.nanoTime(), "Bob", "m");
        new ChatDatabaseHelper(context).saveMessage(new MessageModel("m1", bob, "hi", new UserModel("me_mail_example", "Me", "m")));

        // a chat push opens the conversations list
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("message", "{}")).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        fm.executePendingTransactions();
        Fragment chats = fm.findFragmentById(R.id.flContent);
        assertEquals(ChatFriendsFragment.class, chats.getClass());
        RecyclerView list = chats.getView().findViewById(R.id.dialogsList);
        DeviceRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        fm.executePendingTransactions();

        int before = BackendServer.records("report").size();
        fm.findFragmentByTag(ConversationOptionsDialog.class.getName()).getView()
                .findViewById(R.id.report_friend_textView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceRun.await(() -> BackendServer.records("report").size() > before);
        JSONObject report = new JSONObject(BackendServer.records("report").get(before));
        assertEquals("me_mail_example", report.getString("reporter"));
        assertEquals(bob.getId(), new JSONObject(report.getString("reported")).getString("id"));
    }
}
