package com.zallavan.livedramb.network2;

import static com.zallavan.livedramb.BackendCalls.await;
import static com.zallavan.livedramb.BackendCalls.awaitValue;
import static com.zallavan.livedramb.BackendCalls.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.db.LiveData;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.data.AppModel;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.MatchModel;
import com.zallavan.livedramb.models.event.EmptyLiveTopics;
import com.zallavan.livedramb.models.event.RefreshSettings;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel jobs through the app's own request classes against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private volatile RefreshSettings refreshSettings;
    private volatile EmptyLiveTopics emptyTopics;

    @Before
    public void setUp() {
        backend();
        LiveDatabase.getInstance(context).getLiveDao().deleteAll();
        LiveDatabase.getInstance(context).getTopicDao().deleteAll();
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshSettings(RefreshSettings event) {
        refreshSettings = event;
    }

    @Subscribe
    public void onEmptyLiveTopics(EmptyLiveTopics event) {
        emptyTopics = event;
    }

    private static List<String> names(List<LiveModel> lives) {
        List<String> names = new ArrayList<>();
        for (LiveModel live : lives) names.add(live.getName());
        Collections.sort(names);
        return names;
    }

    @Test
    public void settingsFetchIsSavedAndRefreshSettingsPosted() {
        EventBus.getDefault().register(this);
        new SettingsRequest(context, null).fetchSettings();
        await(() -> refreshSettings != null);
        assertEquals(backend(), SettingsStore.getSettings(context).getServerSettingsModel().getServerUrl());
        assertEquals(backend(), SettingsStore.getSettings(context).getServerSettingsModel().getLiveUrl());
    }

    @Test
    public void topicsAndLivesOfATopicAreStored() {
        new LiveTopicsRequest(context, null).fetchLiveTopics("tv");
        await(() -> LiveDatabase.getInstance(context).getTopicDao().get("tv").size() == 3);
        assertEquals("ar_1", LiveDatabase.getInstance(context).getTopicDao().get("tv").get(0).getIdTopic());

        new TopicRequest(context, null).sendRequest("tv", "ar_1");
        await(() -> !LiveDatabase.getInstance(context).getLiveDao().getByTopic("tv", "ar_1").isEmpty());
        assertEquals(Arrays.asList("News One", "News Two", "Sport One"),
                names(LiveDatabase.getInstance(context).getLiveDao().getByTopic("tv", "ar_1")));
        assertTrue(LiveDatabase.getInstance(context).getLiveDao().getByTopic("radio", "ar_1").isEmpty());
    }

    @Test
    public void searchFindsChannelsByWord() {
        AtomicReference<List<LiveModel>> found = new AtomicReference<>();
        new LiveSearchRequest(context, null).searchLive("NEWS", (status, msg, data) -> found.set(data.getChannelItemList()));
        assertEquals(Arrays.asList("News One", "News Radio", "News Two"), names(awaitValue(found)));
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
        assertEquals(backend() + "stream/live.m3u8", LiveDatabase.getInstance(context).getLiveDao().getById("live_tv_kids1").getUrl());
    }

    @Test
    public void aChannelReportReachesTheBackEnd() {
        new LiveReportRequest(context, null).reportLive("live_tv_news2");
        await(() -> BackendServer.records("reportLive").stream().anyMatch(r -> r.contains("\"id_live\":\"live_tv_news2\"")));
    }

    @Test
    public void matchesOfTheDayAreListed() {
        AtomicReference<String> data = new AtomicReference<>();
        new MatchesRequest(context, null).fetchMatches((status, msg) -> data.set(status + ":" + msg));
        String reply = awaitValue(data);
        assertTrue(reply, reply.startsWith("success:"));
        ArrayList<MatchModel> matches = MatchModel.parseList(reply.substring("success:".length()));
        assertEquals(2, matches.size());
        assertEquals("live_tv_sport1", matches.get(0).getChannel());
    }

    @Test
    public void ourAppsAreListed() {
        AtomicReference<String> data = new AtomicReference<>();
        new OurAppsRequest(context, null).fetchOurApps((status, msg) -> data.set(status + ":" + msg));
        String reply = awaitValue(data);
        assertTrue(reply, reply.startsWith("success:"));
        assertEquals("Quran Radio", AppModel.parseList(reply.substring("success:".length())).get(0).getTitle());
    }

    @Test
    public void aRedirectChannelResolvesToItsStream() {
        AtomicReference<String> data = new AtomicReference<>();
        new RedirectRequest(context, null).sendRequest("live_tv_sport1", "sport1", "redirect", (result, message) -> data.set(result + ":" + message));
        String reply = awaitValue(data);
        assertTrue(reply, reply.startsWith("success:"));
        LiveModel live = LiveModel.fromJson(reply.substring("success:".length()));
        assertEquals(backend() + "stream/live.m3u8", live.getUrl());
        assertEquals("hls", live.getAgent());
    }

    @Test
    public void aDoubleRedirectChannelResolvesFromThePageItNames() {
        String url = "{\"url\":\"" + backend() + "page/sport2.htm\",\"data\":\"\",\"headers\":\"\",\"returnFrom\":\"<video\",\"returnTo\":\"</video>\"}";
        AtomicReference<String> page = new AtomicReference<>();
        new CustomRequest(context, null).sendRequest(url, (result, message) -> page.set(result + ":" + message));
        String fetched = awaitValue(page);
        assertTrue(fetched, fetched.startsWith("success:"));

        AtomicReference<String> data = new AtomicReference<>();
        new DoubleRedirectRequest(context, null).sendRequest("live_tv_sport2", url, "double_redirect",
                fetched.substring("success:".length()), (result, message) -> data.set(result + ":" + message));
        String reply = awaitValue(data);
        assertTrue(reply, reply.startsWith("success:"));
        assertEquals(backend() + "stream/live.m3u8", LiveModel.fromJson(reply.substring("success:".length())).getUrl());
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

    @Test
    public void activationCodeIsRefused() {
        AtomicReference<String> result = new AtomicReference<>();
        new ActivationRequest(context, null).sendActivation("202122", (status, message, data) -> result.set(status + ":" + message));
        assertEquals("error:The activation code is not valid", awaitValue(result));
    }

    @Test
    public void aCouponIsRefused() {
        AtomicReference<String> result = new AtomicReference<>();
        new CouponValidator(context, null).validate("FREE-MONTH", (status, message, data) -> result.set(status + ":" + message));
        assertEquals("error:The coupon is not valid", awaitValue(result));
    }
}
