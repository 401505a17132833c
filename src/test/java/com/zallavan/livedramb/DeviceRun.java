package com.zallavan.livedramb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.network2.SettingsRequest;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a device would under Robolectric: the back-end stand-in up, the manifest's Firebase provider created
 * (Robolectric creates no provider by itself), an activity launched and each activity the app starts followed.
 */
public final class DeviceRun {
    private DeviceRun() {
    }

    /** Starts the back-end stand-in and creates the manifest's Firebase provider; returns the stand-in's base URL. */
    public static String boot() {
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        }
        return BackendServer.startOnce();
    }

    /** Boots and stores the stand-in's settings, as each start of the app does; returns the stand-in's base URL. */
    public static String fetchSettings() {
        String base = boot();
        Context context = RuntimeEnvironment.getApplication();
        new SettingsRequest(context, null).fetchSettings();
        await(() -> base.equals(SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl()));
        return base;
    }

    /** Idles the main looper until the condition holds; fails the test after 15 s. */
    public static void await(BooleanSupplier done) {
        try {
            assertTrue("not reached in time", idleUntil(done, 15_000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a callback that sets the reference, and returns its value. */
    public static <T> T awaitValue(AtomicReference<T> value) {
        await(() -> value.get() != null);
        return value.get();
    }

    /** Idles the main looper until {@code done} holds or {@code millis} pass; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean held;
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    /** Boots, launches {@code first} and follows the activities the app starts until it stays on one; returns that one. */
    public static Activity launch(Class<? extends Activity> first) throws InterruptedException {
        boot();
        return follow(Robolectric.buildActivity(first).setup().get());
    }

    /** Follows the activities the app starts from {@code current} until it stays on one (waiting up to 3 s each). */
    public static Activity follow(Activity current) throws InterruptedException {
        for (int hops = 0; hops < 5; hops++) {
            Intent[] next = new Intent[1];
            Activity from = current;
            idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 3_000);
            if (next[0] == null || next[0].getComponent() == null) break;
            current = Robolectric.buildActivity(DeviceRun.<Activity>classOf(next[0]), next[0]).setup().get();
        }
        return current;
    }

    /** Hands the intents the app sent to its services to them, as Android would. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(DeviceRun.<Service>classOf(intent), intent).create().startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(Intent intent) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the activity's window (on screen, not hidden), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
