package com.zallavan.livedramb.shows.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Show favourites ("fav") and history ("his") kept apart by type, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ShowDatabaseTest {
    private static ShowData show(String name, String type) {
        ShowData show = new ShowData();
        show.setId("id_" + name);
        show.setName(name);
        show.type = type;
        return show;
    }

    private static List<String> names(List<ShowData> shows) {
        List<String> names = new ArrayList<>();
        for (ShowData show : shows) names.add(show.getName());
        return names;
    }

    @Test
    public void favouritesAndHistoryByType() {
        Context context = RuntimeEnvironment.getApplication();
        ShowDao shows = ShowDatabase.getInstance(context).getShowDao();
        shows.clearAll();
        shows.insert(show("A", "his"));
        shows.insert(show("B", "his"));
        shows.insert(show("A", "fav"));
        // the same show seen again moves to the top of the history instead of repeating
        shows.insert(show("A", "his"));

        assertEquals(Arrays.asList("A", "B"), names(shows.getShowsByType("his")));
        assertEquals(Arrays.asList("A"), names(shows.getShowsByType("fav")));
        assertTrue(shows.existsByTypeAndName("fav", "A"));
        assertFalse(shows.existsByTypeAndName("fav", "B"));

        shows.deleteByTypeAndName("fav", "A");
        assertFalse(shows.existsByTypeAndName("fav", "A"));
        assertTrue(shows.existsByTypeAndName("his", "A"));

        shows.deleteByType("his");
        assertEquals(0, shows.getShowsByType("his").size());
    }
}
