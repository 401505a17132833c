package com.zallavan.livedramb.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.zallavan.livedramb.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Background playback keeps an ongoing notification whose Stop action ends it. */
@RunWith(RobolectricTestRunner.class)
public class SwipOutServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theOngoingNotificationNamesTheChannelAndItsStopActionRemovesIt() throws Exception {
        SettingsStore.setPlayingName(context, "News One");
        ServiceController<SwipOutService> controller = Robolectric.buildService(SwipOutService.class).create();
        // LiveActivity binds the service and asks for the notification when it goes to the background
        SwipOutBinder binder = (SwipOutBinder) controller.get().onBind(new Intent(context, SwipOutService.class));
        binder.getService().showForegroundNotification();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("News One", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SwipOutService.class.getName(), started.getComponent().getClassName());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.notify(1, notification);
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(manager).getNotification(1));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SwipOutService.class.getName(), stopped.getComponent().getClassName());
    }
}
