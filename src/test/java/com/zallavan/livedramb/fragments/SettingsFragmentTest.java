package com.zallavan.livedramb.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.dialogs2.OptionsDialog;
import com.zallavan.livedramb.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen of a playlist activation: channel layout and the Xtream auto-refresh option. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private FragmentManager fm;
    private Fragment settings;

    @Before
    public void setUp() {
        String base = DeviceRun.fetchSettings();
        SettingsStore.setActivationType(context, "M3uUrl");
        SettingsStore.saveXtreamModel(context, new XtreamModel(base + "playlist.m3u", "shai", false, false));
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup();
        fm = controller.get().getSupportFragmentManager();
        settings = fm.findFragmentById(R.id.flContent);
        assertEquals(SettingsFragment.class, settings.getClass());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void gridLayoutIsChosenFromTheOptionsSheet() {
        // the support-team button is for signed-in premium users only
        assertEquals(View.GONE, settings.getView().findViewById(R.id.dedicated_support_button).getVisibility());
        settings.getView().findViewById(R.id.channels_view_FrameLayout).performClick();
        fm.executePendingTransactions();
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag(OptionsDialog.class.getName());
        RecyclerView options = sheet.getView().findViewById(R.id.recycleview);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            android.view.View row = options.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.title_textView)).getText().toString().equals("Grid")) {
                row.findViewById(R.id.relativeLayout).performClick();
            }
        }
        assertEquals("grid", SettingsStore.getLocalSettings(context).getChannelsView());
    }

    @Test
    public void xtreamAutoRefreshIsToggledAndSaved() {
        settings.getView().findViewById(R.id.xtream_auto_refresh_FrameLayout).performClick();
        assertEquals(true, SettingsStore.getXtreamModel(context).isAutoRefresh());
        settings.getView().findViewById(R.id.xtream_auto_refresh_FrameLayout).performClick();
        assertEquals(false, SettingsStore.getXtreamModel(context).isAutoRefresh());
    }
}
