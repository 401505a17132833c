package com.zallavan.livedramb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.models.data.settings.SettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store: shipped defaults, what is saved reads back, and the activation state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsWhenNothingStored() {
        SettingsModel settings = SettingsStore.getSettings(context);
        assertEquals("http://app.example/api/", settings.getServerSettingsModel().getServerUrl());
        assertEquals("nactive", settings.getAdsModel().getAllInt());
        assertFalse(settings.getAppVersionModel().isForceUpdate());

        LocalSettingsModel local = SettingsStore.getLocalSettings(context);
        assertTrue(local.isNormalNotification());
        assertEquals("grid", local.getChannelsView());

        assertFalse(SettingsStore.isActivated(context));
        assertEquals("", SettingsStore.getActivationType(context));
        assertTrue(SettingsStore.isFirstLaunch(context));
        assertEquals("", SettingsStore.getSelectedTopic(context, "tv").getIdTopic());
        assertEquals(7, SettingsStore.getNotificationTopics(context).size());
    }

    @Test
    public void savedSettingsReadBack() {
        SettingsStore.saveSettings(context, "{\"serverSettingsModel\":{\"server_url\":\"http://127.0.0.1:1/\"},\"fg_active\":true}");
        assertEquals("http://127.0.0.1:1/", SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl());
        assertTrue(SettingsStore.getSettings(context).isFgActive());

        LocalSettingsModel local = SettingsStore.getLocalSettings(context);
        local.setChannelsView("list");
        local.setNormalNotification(false);
        SettingsStore.saveLocalSettings(context, local);
        assertEquals("list", SettingsStore.getLocalSettings(context).getChannelsView());
        assertFalse(SettingsStore.getLocalSettings(context).isNormalNotification());

        // each live type keeps its own selected topic
        SettingsStore.setSelectedTopic(context, "tv", new TopicModel("ar_1", "News", ""));
        SettingsStore.setSelectedTopic(context, "radio", new TopicModel("radio_1", "Music", ""));
        assertEquals("ar_1", SettingsStore.getSelectedTopic(context, "tv").getIdTopic());
        assertEquals("radio_1", SettingsStore.getSelectedTopic(context, "radio").getIdTopic());
    }

    @Test
    public void activationAndClear() {
        SettingsStore.setActivationType(context, "Xtream");
        SettingsStore.saveXtreamModel(context, new XtreamModel("http://playlist-api.example/list", "ua", true, false));
        SettingsStore.setSelectedTopic(context, "M3U_MODEL", new TopicModel("g1", "Group", ""));
        assertTrue(SettingsStore.isActivated(context));
        assertEquals("Xtream", SettingsStore.getActivationType(context));
        assertEquals("ua", SettingsStore.getXtreamModel(context).getAgent());
        // the playlist was just loaded by the activation: Home skips reloading it once
        assertTrue(SettingsStore.isFirstLaunchXtream(context));
        assertFalse(SettingsStore.isFirstLaunchXtream(context));

        SettingsStore.clear(context);
        assertFalse(SettingsStore.isActivated(context));
        assertNull(SettingsStore.getXtreamModel(context));
        assertEquals("", SettingsStore.getSelectedTopic(context, "M3U_MODEL").getIdTopic());
        assertTrue(SettingsStore.isFirstLaunchXtream(context));
    }
}
