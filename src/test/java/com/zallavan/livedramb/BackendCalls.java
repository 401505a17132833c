package com.zallavan.livedramb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallavan.backend.BackendServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Runs the app's request classes against the back-end stand-in: Volley answers on the main looper. */
public final class BackendCalls {
    private BackendCalls() {
    }

    /** Starts the stand-in (once per JVM) and returns its base URL. */
    public static String backend() {
        return BackendServer.startOnce();
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer from the back end in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for a callback that sets the reference, and returns its value. */
    public static <T> T awaitValue(AtomicReference<T> value) {
        await(() -> value.get() != null);
        return value.get();
    }
}
