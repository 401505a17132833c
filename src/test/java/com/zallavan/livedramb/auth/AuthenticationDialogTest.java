package com.zallavan.livedramb.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.network.RegisterRequest;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.SettingsStore;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The guest identity logs into chat; the chat gate of the home screen opens the sign-in dialog; sign in,
 * sign up and reset a password there, after which the sign-in with the new password still logs into the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FragmentActivity home;
    private final List<String> chatLogins = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        if (event.getEvent().equals("BROADCAST_LOGIN_SUCCESS")) chatLogins.add(event.getEvent());
    }

    /** Behind the FG activation (set by the test), a guest opens private chat from the drawer: the app asks to sign in. */
    @Before
    public void openTheChatGate() throws Exception {
        DeviceRun.boot();
        // a fresh process: the chat service's shared manager belongs to an earlier test's application
        java.lang.reflect.Field shared = ConnectXmpp.class.getDeclaredField("xmppManager");
        shared.setAccessible(true);
        shared.set(null, null);
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, new FGModel("123456"));
        Activity screen = DeviceRun.launch(StartActivity.class);
        assertEquals(HomeActivity.class, screen.getClass());
        // the guest identity the app gave this device logs into the chat server first
        EventBus.getDefault().register(this);
        DeviceRun.runServices();
        DeviceRun.await(() -> chatLogins.size() == 1);
        home = (FragmentActivity) screen;
        NavigationView drawer = home.findViewById(R.id.nvView);
        drawer.getMenu().performIdentifierAction(R.id.private_chat, 0);
        dialog(AuthenticationDialog.class);
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        home.getSupportFragmentManager().executePendingTransactions();
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) return (DialogFragment) f;
        }
        throw new AssertionError(type.getSimpleName() + " is not open");
    }

    /** Types into the dialog's fields (id, text pairs) and taps its action button, a second after the last tap. */
    private static void submit(DialogFragment dialog, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.getDialog().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.getDialog().findViewById(R.id.btn_action).performClick();
    }

    private static String toastAfter(String before) throws InterruptedException {
        String[] toast = new String[1];
        DeviceRun.idleUntil(() -> (toast[0] = ShadowToast.getTextOfLatestToast()) != null && !toast[0].equals(before), 15_000);
        return toast[0];
    }

    private void signInAndReachTheChatServer(DialogFragment signIn, String email, String password) throws Exception {
        submit(signIn, R.id.input_email, email, R.id.input_password, password);
        DeviceRun.await(() -> email.equals(PrefManager.getUserInfo(context).getEmail()));
        DeviceRun.runServices();
        DeviceRun.await(() -> chatLogins.size() == 2);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ConnectXmpp.disconnectConnection(context);
        DeviceRun.runServices();
    }

    @Test
    public void wrongPasswordIsToldThenSignInLogsIntoTheChatServer() throws Exception {
        DialogFragment signIn = dialog(AuthenticationDialog.class);
        // sign-in mode from the first look: no name and no gender
        assertFalse(signIn.getDialog().findViewById(R.id.inputLayoutName).isShown());
        assertFalse(signIn.getDialog().findViewById(R.id.gender_layout).isShown());
        submit(signIn, R.id.input_email, "demo@app.example", R.id.input_password, "wrong-pass");
        assertEquals("Wrong password", toastAfter(null));
        assertFalse(PrefManager.getUserInfo(context).getEmail().equals("demo@app.example"));
        chatAccount(MiscUtils.toStorageKey("demo@app.example"), "demo1234"); // made when demo signed up
        signInAndReachTheChatServer(signIn, "demo@app.example", "demo1234");
    }

    @Test
    public void signUpCreatesTheAccount() throws Exception {
        DialogFragment dialog = dialog(AuthenticationDialog.class);
        dialog.getDialog().findViewById(R.id.signup_button).performClick();
        assertTrue(dialog.getDialog().findViewById(R.id.inputLayoutName).isShown());
        assertTrue(dialog.getDialog().findViewById(R.id.gender_layout).isShown());
        String email = "new" + System.nanoTime() + "@mail.example";
        dialog.getDialog().<android.widget.RadioButton>findViewById(R.id.radioF).setChecked(true);
        submit(dialog, R.id.input_email, email, R.id.input_password, "secret1", R.id.input_name, "Sara");
        DeviceRun.await(() -> email.equals(PrefManager.getUserInfo(context).getEmail()));
        assertEquals("Sara", PrefManager.getUserInfo(context).getName());
        DeviceRun.runServices();
        DeviceRun.await(() -> chatLogins.size() == 2);
    }

    /** Creates a chat server account as the app's sign-up did, unless it exists. */
    private static void chatAccount(String name, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("domainname")
                .setHost("127.0.0.1").setPort(5222).build());
        try {
            connection.connect();
            AccountManager.getInstance(connection).createAccount(name, password, new HashMap<>());
        } catch (XMPPException.XMPPErrorException exists) {
            // signed up by an earlier run
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void passwordResetWithTheMailedCodeThenSignIn() throws Exception {
        String email = "reset" + System.nanoTime() + "@mail.example";
        DialogFragment signUp = dialog(AuthenticationDialog.class);
        // an account of its own, so the shared demo account keeps its password
        boolean[] made = {false};
        new RegisterRequest(context, null).register(MiscUtils.toStorageKey(email), email, "Rita", "old-pass", "f", "device", "",
                "1", "store", (result, msg, data, code) -> made[0] = true);
        DeviceRun.await(() -> made[0]);
        chatAccount(MiscUtils.toStorageKey(email), "old-pass");

        signUp.getDialog().findViewById(R.id.reset_password_textview).performClick();
        DialogFragment reset = dialog(RestorePasswordDialog.class);
        submit(reset, R.id.input_email, email);
        assertTrue(DeviceRun.idleUntil(() -> BackendServer.lastMail(email) != null
                && reset.getDialog().findViewById(R.id.inputLayoutToken).isShown(), 15_000));
        String code = BackendServer.lastMail(email).replaceAll("\\D", "");
        submit(reset, R.id.input_token, code, R.id.input_password, "new-pass");
        DeviceRun.await(() -> reset.getDialog() == null || !reset.getDialog().isShowing());

        signInAndReachTheChatServer(dialog(AuthenticationDialog.class), email, "new-pass");
    }
}
