package com.zallavan.livedramb.fragments2;

import static com.zallavan.livedramb.DeviceRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.dialogs3.LongClickFavouriteDialog;
import com.zallavan.livedramb.dialogs3.LongClickReportDialog;
import com.zallavan.livedramb.dialogs3.SmartSearchDialog;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.shows.adapter.ShowsAdapter;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Show topics, pages, episodes and an episode played; show favourites, history and reports; smart search. */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private FragmentManager fm;

    @Before
    public void setUp() {
        DeviceRun.fetchSettings();
        // Tests begin behind the licence check: the activated state is set by the test itself.
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, new FGModel("123456"));
        ShowDatabase.getInstance(context).getShowDao().clearAll();
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("tab", "shows")).setup();
        home = controller.get();
        fm = home.getSupportFragmentManager();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static int rows(Fragment fragment) {
        return ((ShowsAdapter) list(fragment).getAdapter()).getShows().size();
    }

    private static View row(Fragment fragment, int position) {
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment shown() {
        fm.executePendingTransactions();
        return fm.findFragmentById(R.id.flContent);
    }

    private Fragment openTopicThenShow() {
        Navigator.openShowInfoFragment(home, ShowData.fromJson("{\"id\":\"st_drama\",\"name\":\"Drama\"}"));
        Fragment shows = shown();
        await(() -> rows(shows) == 5);
        list(shows).smoothScrollBy(0, 100); // at the bottom the next page is added
        await(() -> rows(shows) == 6);
        row(shows, 0).performClick();
        Fragment episodes = shown();
        assertEquals(EpisodesFragment.class, episodes.getClass());
        await(() -> rows(episodes) == 3);
        return episodes;
    }

    @Test
    public void topicsPagesAndEpisodesAreShownAndAPlayedEpisodeGoesToHistory() throws Exception {
        Fragment main = shown();
        assertEquals(ShowsMainFragment.class, main.getClass());
        Fragment series = null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof SeriesFragment) series = f;
        }
        Fragment topics = series;
        await(() -> rows(topics) == 3);

        Fragment episodes = openTopicThenShow();
        row(episodes, 0).performClick();
        fm.executePendingTransactions();
        assertNotNull(fm.findFragmentByTag(SmartSearchDialog.class.getName()));
        assertEquals(1, ShowDatabase.getInstance(context).getShowDao().getShowsByType("his").size());
        // the sheet resolves the episode's link and plays it
        Intent[] played = new Intent[1];
        await(() -> (played[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(DeviceRun.boot() + "stream/live.m3u8", LiveModel.fromJson(played[0].getStringExtra("LIVE_MODEL")).getUrl());

        // back from the show the list starts again at the first page; back again, the history tab lists the episode once
        home.onBackPressed();
        Fragment shows = shown();
        await(() -> rows(shows) == 5 && ((ShowsAdapter) list(shows).getAdapter()).getShows().get(0).getName().equals("The Old House"));
        home.onBackPressed();
        Fragment tabs = shown();
        ((ViewPager2) home.findViewById(R.id.pager)).setCurrentItem(3, false);
        Fragment[] history = new Fragment[1];
        await(() -> (history[0] = tabs.getChildFragmentManager().findFragmentByTag("f3")) != null
                && list(history[0]).getAdapter() != null && rows(history[0]) == 1);
        DeviceRun.idleUntil(() -> rows(history[0]) > 1, 1000);
        assertEquals(1, rows(history[0]));
    }

    @Test
    public void aShowIsMadeFavouriteFromItsSheet() {
        Navigator.openShowInfoFragment(home, ShowData.fromJson("{\"id\":\"st_drama\",\"name\":\"Drama\"}"));
        Fragment shows = shown();
        await(() -> rows(shows) == 5);
        String name = ((ShowsAdapter) list(shows).getAdapter()).getShows().get(1).getName();
        row(shows, 1).performLongClick();
        fm.executePendingTransactions();
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag(LongClickFavouriteDialog.class.getName());
        sheet.getView().findViewById(R.id.favourite_textView).performClick();
        assertTrue(ShowDatabase.getInstance(context).getShowDao().existsByTypeAndName("fav", name));
    }

    @Test
    public void anEpisodeIsReportedFromItsSheet() {
        Fragment episodes = openTopicThenShow();
        row(episodes, 0).performLongClick();
        fm.executePendingTransactions();
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag(LongClickReportDialog.class.getName());
        sheet.getView().findViewById(R.id.report_textView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> BackendServer.records("reportShow").size() > 0);
    }

    @Test
    public void smartSearchFindsAShowByName() {
        Navigator.openDefaultFragment(home);
        SmartSearchFragment search = (SmartSearchFragment) shown();
        MenuBuilder menu = new MenuBuilder(home);
        search.onCreateOptionsMenu(menu, new SupportMenuInflater(home));
        SearchView view = (SearchView) menu.findItem(R.id.action_search).getActionView();
        view.setQuery("house", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> rows(search) == 1);
        assertEquals("The Old House", ((ShowsAdapter) list(search).getAdapter()).getShows().get(0).getName());

        // a search sent just before leaving the screen goes with it
        view.setQuery("garden", true);
        home.onBackPressed();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(search.isAdded());
    }
}
