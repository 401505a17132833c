package com.zallavan.livedramb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.IntroActivity;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.fragments.ActivateFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: an action that logs (activating with a playlist from the intro) reaches the back end's logApp. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void activationIsLogged() throws Exception {
        Activity intro = DeviceRun.launch(StartActivity.class);
        assertEquals(IntroActivity.class, intro.getClass());
        String playlist = DeviceRun.boot() + "playlist.m3u";
        int before = BackendServer.records("logApp").size();
        for (Fragment f : ((FragmentActivity) intro).getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivateFragment) {
                ((EditText) f.getView().findViewById(R.id.edittext_m3u_url)).setText(playlist);
                f.getView().findViewById(R.id.button_activate_m3u_url).performClick();
            }
        }
        assertTrue(DeviceRun.idleUntil(() -> BackendServer.records("logApp").size() > before, 15_000));
        JSONObject logged = new JSONObject(BackendServer.records("logApp").get(before));
        assertEquals("ACTIVATE_M3uUrl", logged.getString("type"));
        assertEquals(playlist, logged.getString("value"));
    }
}
