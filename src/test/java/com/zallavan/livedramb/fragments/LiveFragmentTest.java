package com.zallavan.livedramb.fragments;

import static com.zallavan.livedramb.DeviceRun.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapter.LiveSearchAdapter;
import com.zallavan.livedramb.adapter.MixedListAdapter;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.util.SettingsStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tv section opened from the home screen, its topics, channels and search. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private LiveFragment live;

    @Before
    public void setUp() {
        DeviceRun.fetchSettings();
        // Tests begin behind the licence check: the activated state is set by the test itself.
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, new FGModel("123456"));
        Intent intent = new Intent(context, HomeActivity.class).putExtra("tab", "tv");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        live = (LiveFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private List<String> shownChannels() {
        RecyclerView list = live.getView().findViewById(R.id.recycle_view);
        List<String> names = new ArrayList<>();
        if (list.getAdapter() instanceof MixedListAdapter) {
            for (LiveModel channel : ((MixedListAdapter) list.getAdapter()).getLiveItems()) names.add(channel.getName());
        }
        return names;
    }

    @Test
    public void pickingAnotherTopicShowsItsChannels() {
        await(() -> shownChannels().contains("News One"));
        RecyclerView topics = live.getView().findViewById(R.id.recycleview_horizontal);
        topics.measure(0, 0);
        topics.layout(0, 0, 3000, 200);
        topics.getChildAt(1).performClick();
        await(() -> new HashSet<>(shownChannels()).equals(Set.of("Sport One", "Sport Two")));
        assertEquals("ar_4", SettingsStore.getSelectedTopic(context, "tv").getIdTopic());
    }

    @Test
    public void searchAsksTheBackEndAndListsMatches() {
        MenuItem search = home.toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        live.onOptionsItemSelected(search);
        SearchView view = (SearchView) search.getActionView();
        view.setQuery("news", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SearchView.SearchAutoComplete field = view.findViewById(R.id.search_src_text);
        LiveSearchAdapter results = (LiveSearchAdapter) field.getAdapter();
        await(() -> results.getCount() == 3);
        assertEquals("News One", results.getItem(0).getName());
    }
}
