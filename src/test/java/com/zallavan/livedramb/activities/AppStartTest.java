package com.zallavan.livedramb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.dialogs2.MessageDialog;
import com.zallavan.livedramb.util.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher on a fresh install fetches the settings and routes to the intro; accepting the terms and
 * activating with the stand-in's M3U playlist (which is logged) then reaches home with its channels and no FG logout
 * prompt. tools/start.sh runs this.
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
        int logged = BackendServer.records("logApp").size();
        ((EditText) screen.findViewById(R.id.edittext_m3u_url)).setText(backend + "playlist.m3u");
        screen.findViewById(R.id.button_activate_m3u_url).performClick();
        Activity home = DeviceRun.follow(screen);
        assertEquals(HomeActivity.class, home.getClass());
        RecyclerView channels = home.findViewById(R.id.recycle_view);
        assertTrue(DeviceRun.idleUntil(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() > 0, 3_000));
        print(home);
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof MessageDialog && "KEY_LOGOUT".equals(f.getArguments().getString("type")));
        }
        // the activation was logged to the back end
        assertTrue(DeviceRun.idleUntil(() -> BackendServer.records("logApp").size() > logged, 3_000));
        JSONObject log = new JSONObject(BackendServer.records("logApp").get(logged));
        assertEquals("ACTIVATE_M3uUrl", log.getString("type"));
        assertEquals(backend + "playlist.m3u", log.getString("value"));
    }
}
