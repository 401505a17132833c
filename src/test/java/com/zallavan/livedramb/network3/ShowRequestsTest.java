package com.zallavan.livedramb.network3;

import static com.zallavan.livedramb.BackendCalls.awaitValue;
import static com.zallavan.livedramb.BackendCalls.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallavan.livedramb.shows.db.ShowData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The show jobs (series topics, pages, episodes, playing an episode, search) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend();
    }

    /** The shows a successful reply lists; a failed reply fails the test with its message. */
    private static List<String> ids(AtomicReference<String> reply) {
        String value = awaitValue(reply);
        assertTrue(value, value.startsWith("success:"));
        List<String> ids = new ArrayList<>();
        for (ShowData show : ShowData.fromJsonArray(value.substring("success:".length()))) ids.add(show.getId());
        return ids;
    }

    @Test
    public void showTopicsAreListed() {
        AtomicReference<String> reply = new AtomicReference<>();
        new ShowsTopicsApi(context, null).fetchShowsTopics((status, data) -> reply.set(status + ":" + data));
        assertEquals(List.of("st_drama", "st_docs", "st_web"), ids(reply));
    }

    @Test
    public void showsOfATopicComeInPages() {
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        new ShowsPageApi(context, null).fetchShowsPage("st_drama", 1, (status, data) -> first.set(status + ":" + data));
        assertEquals(List.of("sh_1", "sh_2", "sh_3", "sh_4", "sh_5"), ids(first));
        new ShowsPageApi(context, null).fetchShowsPage("st_drama", 2, (status, data) -> second.set(status + ":" + data));
        assertEquals(List.of("sh_6"), ids(second));
    }

    @Test
    public void episodesOfAShowAndTheLinkOfAnEpisode() {
        AtomicReference<String> episodes = new AtomicReference<>();
        new EpisodesApi(context, null).fetchEpisodes("sh_1", (status, data) -> episodes.set(status + ":" + data));
        assertEquals(List.of("ep_1_1", "ep_1_2", "ep_1_3"), ids(episodes));

        AtomicReference<String> links = new AtomicReference<>();
        new SearchApi(context, null).analyzeSearch("ep_1_1", (status, data) -> links.set(status + ":" + data));
        assertEquals(List.of(backend() + "stream/live.m3u8"), ids(links));
    }

    @Test
    public void searchFindsShowsByWord() {
        AtomicReference<String> reply = new AtomicReference<>();
        new SearchShowsRequest(context, null).searchShows("house", "true", (status, data) -> reply.set(status + ":" + data));
        assertEquals(List.of("sh_1"), ids(reply));
    }
}
