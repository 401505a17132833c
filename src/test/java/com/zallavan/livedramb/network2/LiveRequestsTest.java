package com.zallavan.livedramb.network2;

import static com.zallavan.livedramb.DeviceRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.db.LiveData;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.event.EmptyLiveTopics;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Favourites' refresh, a channel report and the empty-topics branch of the channel list, through the app's own request
 * classes against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private volatile EmptyLiveTopics emptyTopics;

    @Before
    public void setUp() {
        DeviceRun.boot();
        LiveDatabase.getInstance(context).getLiveDao().deleteAll();
        LiveDatabase.getInstance(context).getTopicDao().deleteAll();
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEmptyLiveTopics(EmptyLiveTopics event) {
        emptyTopics = event;
    }

    @Test
    public void favouritesAreRefreshedByTheirIds() {
        LiveData stale = new LiveData();
        stale.id_live = "live_tv_kids1";
        stale.name = "Old name";
        stale.type = "tv";
        stale.id_topic = "ar_7";
        stale.is_favorite = true;
        LiveDatabase.getInstance(context).getLiveDao().insertAll(Collections.singletonList(stale));

        new LiveByIdRequest(context, null).sendRequest("[\"live_tv_kids1\"]");
        await(() -> "Kids Corner".equals(LiveDatabase.getInstance(context).getLiveDao().getById("live_tv_kids1").getName()));
        assertEquals(DeviceRun.boot() + "stream/live.m3u8", LiveDatabase.getInstance(context).getLiveDao().getById("live_tv_kids1").getUrl());
    }

    @Test
    public void aChannelReportReachesTheBackEnd() {
        new LiveReportRequest(context, null).reportLive("live_tv_news2");
        await(() -> BackendServer.records("reportLive").stream().anyMatch(r -> r.contains("\"id_live\":\"live_tv_news2\"")));
    }

    @Test
    public void aTypeWithoutTopicsClearsTheStoredChannelsAndSaysSo() {
        LiveData old = new LiveData();
        old.id_live = "old_channel";
        old.type = "M3U_MODEL";
        old.id_topic = "old_topic";
        LiveDatabase.getInstance(context).getLiveDao().insertAll(Collections.singletonList(old));
        EventBus.getDefault().register(this);
        new LiveTopicsRequest(context, null).fetchLiveTopics("M3U_MODEL");
        await(() -> emptyTopics != null);
        assertEquals("No channels of this kind", emptyTopics.getMessage());
        assertNull(LiveDatabase.getInstance(context).getLiveDao().getById("old_channel"));
    }
}
