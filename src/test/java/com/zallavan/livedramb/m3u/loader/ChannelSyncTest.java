package com.zallavan.livedramb.m3u.loader;

import static com.zallavan.livedramb.DeviceRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.db.LiveDao;
import com.zallavan.livedramb.db.LiveData;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.data.AdvancedUrl;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Importing an M3U playlist (or re-syncing it) fills the lives and topics tables with its channels and groups. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LiveDao lives = LiveDatabase.getInstance(context).getLiveDao();
    private volatile M3uDownloaded downloaded;

    @Subscribe
    public void onDownloaded(M3uDownloaded event) {
        downloaded = event;
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private List<String> storedGroups() {
        List<String> ids = new ArrayList<>();
        for (TopicModel topic : LiveDatabase.getInstance(context).getTopicDao().get("M3U_MODEL")) ids.add(topic.getIdTopic());
        return ids;
    }

    @Test
    public void playlistFromTheServerIsStoredWithItsGroups() throws Exception {
        EventBus.getDefault().register(this);
        new ChannelSync(context, ChannelSync.getClassName()).fetchPlaylist(BackendServer.startOnce() + "playlist.m3u");
        await(() -> downloaded != null);
        assertTrue(downloaded.getMessage(), downloaded.isSuccess());
        assertTrue(lives.getByTopic("M3U_MODEL", "All").size() > 0);

        List<String> groups = storedGroups();
        assertEquals("All", groups.get(0));
        assertTrue(groups.toString(), groups.contains("News") && groups.contains("Music"));
        LiveModel news = lives.getById("News One");
        assertEquals("All;News", news.getIdTopic());
        assertEquals("shai", AdvancedUrl.fromJson(news.getUrl()).getAgent());

        // the channel that was playing, renamed since, is pointed at the new row with its URL
        LiveModel playing = new LiveModel();
        playing.setIdLive("Old News");
        playing.setName("Old News");
        playing.setUrl(news.getUrl());
        LocalSettingsModel settings = SettingsStore.getLocalSettings(context);
        settings.setLiveModel(playing);
        SettingsStore.saveLocalSettings(context, settings);
        downloaded = null;
        new ChannelSync(context, ChannelSync.getClassName()).fetchPlaylist(BackendServer.startOnce() + "playlist.m3u");
        await(() -> downloaded != null);
        assertEquals("News One", SettingsStore.getLocalSettings(context).getLiveModel().getName());

        downloaded = null;
        new ChannelSync(context, "").fetchPlaylist(BackendServer.startOnce() + "stream/missing.m3u");
        await(() -> downloaded != null);
        assertFalse(downloaded.isSuccess());
        assertTrue(lives.getById("News One") != null);
    }

    @Test
    public void entriesBecomeChannelsKeepingBackupsAndFavourites() throws Exception {
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1/a.png\" group-title=\"News;Local\",Alpha\n"
                + "#EXTVLCOPT:http-user-agent=Player/1\n"
                + "http://127.0.0.1/alpha1.m3u8\n"
                + "#EXTINF:-1 group-title=\"Sport\",Beta, HD\n"
                + "#EXTGRP:Extra\n"
                + "http://127.0.0.1/beta.m3u8|User-Agent=Box&Referer=http://ref.example/\n"
                + "#EXTINF:-1 group-title=\"Music\",Alpha\n"
                + "http://127.0.0.1/alpha2.m3u8\n";
        ArrayList<M3uParser.M3uEntry> entries = new M3uParser().parse(playlist);
        assertEquals(3, entries.size());
        M3uParser.M3uEntry beta = entries.get(1);
        assertEquals("Beta, HD", beta.getName());
        assertEquals("http://127.0.0.1/beta.m3u8", beta.getUrl());
        assertEquals("Box", beta.getAgent());
        assertEquals("http://ref.example/", beta.getHeader());
        assertEquals("Extra", beta.getGroupTwo());
        assertEquals("Player/1", entries.get(0).getAgent());

        lives.deleteAll();
        ChannelBuilder first = new ChannelBuilder();
        first.populateChannels(context, entries);
        lives.insertAll(first.getChannels());
        lives.addFavourite("Alpha");
        lives.updatePosition("Alpha", 3);

        // a reload keeps the favourite flag and order of a channel that is still in the list
        ChannelBuilder builder = new ChannelBuilder();
        builder.populateChannels(context, entries);
        assertEquals(2, builder.getChannels().size());
        LiveData alpha = builder.getChannels().get(1);
        assertEquals("All;News;Local;Music", alpha.getIdTopic());
        assertEquals("http://127.0.0.1/a.png", alpha.getImgUrl());
        assertTrue(alpha.getBackup(), alpha.getBackup().contains("alpha1.m3u8"));
        assertTrue(alpha.is_favorite);
        assertEquals(3, alpha.order_id);
        assertFalse(builder.getChannels().get(0).is_favorite);
        LiveDatabase.getInstance(context).getTopicDao().deleteAll();
        LiveDatabase.getInstance(context).getTopicDao().insertAll(builder.getTopics());
        assertEquals("[All, News, Local, Sport, Extra, Music]", storedGroups().toString());
    }
}
