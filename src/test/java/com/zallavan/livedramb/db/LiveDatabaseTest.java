package com.zallavan.livedramb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zallavan.livedramb.models.data.LiveModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lives and topics queries the channel lists, the playlist's local search and refreshes rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveDatabaseTest {
    private LiveDao lives;
    private TopicDao topics;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        lives = LiveDatabase.getInstance(context).getLiveDao();
        topics = LiveDatabase.getInstance(context).getTopicDao();
        lives.deleteAll();
        topics.deleteAll();
        lives.insertAll(Arrays.asList(live("n1", "News One", "tv", "ar_1"), live("n2", "News Two", "tv", "ar_1"),
                live("s1", "Sport One", "tv", "ar_4;ar_1"), live("k1", "Kids", "tv", "ar_7"),
                live("r1", "News Radio", "radio", "ar_1")));
    }

    private static LiveData live(String id, String name, String type, String idTopic) {
        LiveData live = new LiveData();
        live.id_live = id;
        live.name = name;
        live.type = type;
        live.id_topic = idTopic;
        live.url = "http://127.0.0.1/" + id;
        return live;
    }

    public static List<String> ids(List<LiveModel> models) {
        List<String> ids = new ArrayList<>();
        for (LiveModel model : models) ids.add(model.getIdLive());
        return ids;
    }

    @Test
    public void topicsLivesByTopicPagesAndSearch() {
        TopicData news = new TopicData("ar_1", "News", "");
        news.setType("tv");
        TopicData music = new TopicData("radio_1", "Music", "");
        music.setType("radio");
        topics.insertAll(Arrays.asList(news, music));
        assertEquals(1, topics.get("tv").size());
        assertEquals("News", topics.get("tv").get(0).getNameTopic());
        topics.deleteByType("radio");
        assertEquals(0, topics.get("radio").size());

        // a live listed under several topics ("ar_4;ar_1") is found under each; the type is kept apart
        assertEquals(Arrays.asList("n1", "n2", "s1"), ids(lives.getByTopic("tv", "ar_1")));
        assertEquals(Arrays.asList("n2", "s1"), ids(lives.getByTopic("tv", "ar_1", 1, 5)));
        assertEquals(Arrays.asList("n1"), ids(lives.getByTopic("tv", "ar_1", 0, 1)));
        assertEquals(Arrays.asList("n1", "n2", "r1"), ids(lives.searchByName("news")));

        lives.updateChannel("News 1", "http://127.0.0.1/new", "img", "advanced", "", "n1");
        assertEquals("News 1", lives.getById("n1").getName());
        assertEquals("http://127.0.0.1/new", lives.getById("n1").getUrl());
        assertEquals(1, lives.countById("n1"));
        assertNull(lives.getById("missing"));

        lives.deleteByTopic("tv", "ar_1");
        assertEquals(Arrays.asList("s1"), ids(lives.getByTopic("tv", "ar_1")));
        assertEquals(Arrays.asList("r1"), ids(lives.getByTopic("radio", "ar_1")));
    }
}
