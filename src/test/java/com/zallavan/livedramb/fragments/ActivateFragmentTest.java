package com.zallavan.livedramb.fragments;

import static com.zallavan.livedramb.DeviceRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.IntroActivity;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The intro's activation slide, by FG code (refused) and Xtream login (the M3U URL is AppStartTest's). */
@RunWith(RobolectricTestRunner.class)
public class ActivateFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private IntroActivity intro;
    private View slide;

    @Before
    public void setUp() {
        DeviceRun.fetchSettings();
        LiveDatabase.getInstance(context).getLiveDao().deleteAll();
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivateFragment) slide = f.getView();
        }
        assertNotNull("the intro shows the activation slide", slide);
    }

    private void type(int id, String text) {
        ((EditText) slide.findViewById(id)).setText(text);
    }

    private void assertActivatedAs(String type) {
        await(() -> SettingsStore.isActivated(context));
        assertEquals(type, SettingsStore.getActivationType(context));
        assertTrue(LiveDatabase.getInstance(context).getLiveDao().getByTopic("M3U_MODEL", "All").size() > 0);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fgCodeIsRefusedAndTheRefusalShown() {
        type(R.id.edittext_fg, "123456");
        slide.findViewById(R.id.button_activate_fg).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The activation code is not valid", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsStore.isActivated(context));
    }

    @Test
    public void xtreamLoginImportsThroughThePlaylistProxy() {
        type(R.id.edittext_xtream_username, "demo");
        type(R.id.edittext_xtream_password, "demo1234");
        type(R.id.edittext_xtream_server, "iptv.example:8080/");
        type(R.id.edittext_xtream_agent, "Box");
        slide.findViewById(R.id.button_activate_xtream).performClick();
        assertActivatedAs("Xtream");
        assertEquals("Box", SettingsStore.getXtreamModel(context).getAgent());
    }

    @Test
    public void wrongXtreamLoginLeavesTheAppUnactivated() {
        type(R.id.edittext_xtream_username, "demo");
        type(R.id.edittext_xtream_password, "wrong");
        type(R.id.edittext_xtream_server, "iptv.example");
        slide.findViewById(R.id.button_activate_xtream).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(SettingsStore.isActivated(context));
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }
}
