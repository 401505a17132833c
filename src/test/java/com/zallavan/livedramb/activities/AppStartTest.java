package com.zallavan.livedramb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher on a fresh install fetches the settings and routes to the intro. tools/start.sh runs this. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchFetchesSettingsAndReachesTheIntro() throws Exception {
        Activity screen = DeviceRun.launch(StartActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : DeviceRun.visibleTexts(screen)) System.out.println("  " + text);

        assertEquals(IntroActivity.class, screen.getClass());
        // the settings the stand-in served replaced the defaults shipped with the app
        assertTrue(SettingsStore.getSettings(RuntimeEnvironment.getApplication()).getServerSettingsModel().getServerUrl()
                .startsWith(DeviceRun.boot()));
    }
}
