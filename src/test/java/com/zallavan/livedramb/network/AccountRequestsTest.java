package com.zallavan.livedramb.network;

import static com.zallavan.livedramb.BackendCalls.awaitValue;
import static com.zallavan.livedramb.BackendCalls.backend;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.storage.MiscUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up, sign in and password reset through the app's request classes against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend();
    }

    private String login(String email, String password) {
        AtomicReference<String> reply = new AtomicReference<>();
        new LoginRequest(context, null).sendLogin(MiscUtils.toStorageKey(email), password, "device-1", "fcm-1", "1.0", "google",
                (result, message, userData, code) -> reply.set(result + "|" + message + "|" + userData + "|" + code));
        return awaitValue(reply);
    }

    private String register(String email, String password) {
        AtomicReference<String> registered = new AtomicReference<>();
        new RegisterRequest(context, null).register(MiscUtils.toStorageKey(email), email, "Sara", password, "female",
                "device-1", "fcm-1", "1.0", "google", (result, message, data, code) -> registered.set(result + "|" + code + "|" + data));
        return awaitValue(registered);
    }

    @Test
    public void registerThenLoginAndAWrongPasswordIsRefused() {
        String email = "reg" + System.nanoTime() + "@mail.example";
        String[] reply = register(email, "secret1").split("\\|", 3);
        assertEquals("success", reply[0]);
        assertEquals("", reply[1]);
        assertEquals("Sara", MyInfoModel.fromJson(reply[2]).getName());

        String[] login = login(email, "secret1").split("\\|", 4);
        assertEquals("success", login[0]);
        assertEquals(MiscUtils.toStorageKey(email), MyInfoModel.fromJson(login[2]).getId());
        assertEquals("", login[3]);
        assertEquals("error|Wrong password||", login(email, "secret2"));
    }

    @Test
    public void passwordResetWithTheMailedCode() {
        String email = "reset" + System.nanoTime() + "@mail.example";
        register(email, "demo1234");
        AtomicReference<String> requested = new AtomicReference<>();
        new PasswordResetRequest(context, null).requestPasswordReset(MiscUtils.toStorageKey(email), email,
                (result, message) -> requested.set(result));
        assertEquals("success", awaitValue(requested));
        String code = BackendServer.lastMail(email).replaceAll("\\D", "");

        AtomicReference<String> wrongCode = new AtomicReference<>();
        new PasswordResetConfirmRequest(context, null).confirmPasswordReset(MiscUtils.toStorageKey(email), email,
                code.equals("000000") ? "111111" : "000000", "newpass1", (result, message) -> wrongCode.set(result));
        assertEquals("error", awaitValue(wrongCode));

        AtomicReference<String> confirmed = new AtomicReference<>();
        new PasswordResetConfirmRequest(context, null).confirmPasswordReset(MiscUtils.toStorageKey(email), email, code, "newpass1",
                (result, message) -> confirmed.set(result));
        assertEquals("success", awaitValue(confirmed));
        assertEquals("success", login(email, "newpass1").split("\\|")[0]);
        assertEquals("error", login(email, "demo1234").split("\\|")[0]);
    }
}
