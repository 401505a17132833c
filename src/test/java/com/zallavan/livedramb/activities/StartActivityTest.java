package com.zallavan.livedramb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An activated install goes from the launcher through home to the channel a notification carries. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anActivatedPlaylistRoutesThroughHomeToTheNotifiedChannel() throws Exception {
        String base = DeviceRun.boot();
        SettingsStore.setFirstLaunchDone(context);
        SettingsStore.setActivationType(context, "M3uUrl");
        Intent launch = new Intent(context, StartActivity.class).putExtra("LIVE_MODEL", "{\"id_live\":\"live_tv_news1\","
                + "\"name\":\"News One\",\"type\":\"tv\",\"id_topic\":\"ar_1\",\"agent\":\"hls\",\"url\":\"" + base + "stream/live.m3u8\"}");

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Activity screen = DeviceRun.follow(start);

        assertTrue(start.isFinishing());
        assertEquals(LiveActivity.class, screen.getClass());
        assertEquals("News One", ((LiveActivity) screen).getSupportActionBar().getTitle().toString());
    }
}
