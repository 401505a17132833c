package com.zallavan.livedramb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the launcher on a fresh install fetches the settings and routes to the intro; accepting the terms and activating
 * with the stand-in's M3U playlist then reaches home with its channels. tools/start.sh runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : DeviceRun.visibleTexts(screen)) System.out.println("  " + text);
    }

    @Test
    public void firstLaunchReachesTheIntroAndThePlaylistReachesHome() throws Exception {
        Activity screen = DeviceRun.launch(StartActivity.class);
        print(screen);
        assertEquals(IntroActivity.class, screen.getClass());
        // the settings the stand-in served replaced the defaults shipped with the app
        String backend = DeviceRun.boot();
        assertTrue(SettingsStore.getSettings(RuntimeEnvironment.getApplication()).getServerSettingsModel().getServerUrl()
                .startsWith(backend));

        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        DeviceRun.idleUntil(() -> false, 500);
        ((EditText) screen.findViewById(R.id.edittext_m3u_url)).setText(backend + "playlist.m3u");
        screen.findViewById(R.id.button_activate_m3u_url).performClick();
        Activity home = DeviceRun.follow(screen);
        DeviceRun.idleUntil(() -> false, 500);
        print(home);
        assertEquals(HomeActivity.class, home.getClass());
        RecyclerView channels = home.findViewById(R.id.recycle_view);
        assertTrue(channels.getAdapter().getItemCount() > 0);
    }
}
