package com.zallavan.livedramb.fragments;

import static com.zallavan.livedramb.DeviceRun.await;
import static com.zallavan.livedramb.db.LiveDatabaseTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.M3uPlayer.model.XtreamModel;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapter.MixedListAdapter;
import com.zallavan.livedramb.db.LiveDao;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.dialogs2.LiveLongClickDialog;
import com.zallavan.livedramb.m3u.loader.ChannelSync;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.SettingsStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** A playlist's channels made favourites from the channel sheet, reordered, swiped away and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LiveDao lives = LiveDatabase.getInstance(context).getLiveDao();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        String base = DeviceRun.fetchSettings();
        lives.deleteAll();
        SettingsStore.setActivationType(context, "M3uUrl");
        SettingsStore.saveXtreamModel(context, new XtreamModel(base + "playlist.m3u", "shai", false, false));
        new ChannelSync(context, ChannelSync.getClassName()).fetchPlaylist(base + "playlist.m3u");
        await(() -> lives.getByTopic("M3U_MODEL", "All").size() > 2);
        SettingsStore.markHintShown(context, "action_edit");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void tapFavouriteInSheet(LiveModel channel) {
        DialogLauncher.showLiveLongClickDialog(home, channel, null, home.getSupportFragmentManager());
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LiveLongClickDialog.class.getName());
        sheet.getView().findViewById(R.id.favourite_textView).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private FavouriteFragment openFavourites() {
        FavouriteFragment favourites = new FavouriteFragment();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, favourites).commitNow();
        return favourites;
    }

    @Test
    public void favouritesAreListedReorderedAndRemoved() {
        List<LiveModel> all = lives.getByTopic("M3U_MODEL", "All");
        for (int i = 0; i < 3; i++) tapFavouriteInSheet(all.get(i));
        FavouriteFragment favourites = openFavourites();
        RecyclerView list = favourites.getView().findViewById(R.id.recycleview);
        await(() -> list.getAdapter() != null && ((MixedListAdapter) list.getAdapter()).getLiveItems().size() == 3);
        MixedListAdapter adapter = (MixedListAdapter) list.getAdapter();
        List<String> before = ids(adapter.getLiveItems());

        // Edit mode, one drag step from the first row to the last, then save by leaving edit mode.
        MenuItem edit = new RoboMenuItem(R.id.action_edit);
        favourites.onOptionsItemSelected(edit);
        adapter.moveItem(0, 2);
        favourites.onOptionsItemSelected(edit);
        List<String> expected = new ArrayList<>(before.subList(1, 3));
        expected.add(before.get(0));
        await(() -> ids(lives.getFavourites()).equals(expected));

        // A swipe to the side takes the first row out of the list.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        float y = list.findViewHolderForAdapterPosition(0).itemView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 50; x <= 900; x += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 900, y, 0));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return adapter.getLiveItems().size() == 2;
        });
        assertEquals(expected.subList(1, 3), ids(adapter.getLiveItems()));

        // A long press on a row opens the channel sheet; removing there takes the row out of the list.
        LiveModel last = adapter.getLiveItems().get(1);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LiveLongClickDialog.class.getName());
        // the light row works on the live screen only
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.light_textView).getVisibility());
        sheet.getView().findViewById(R.id.favourite_textView).performClick();
        assertEquals(1, adapter.getLiveItems().size());
        assertFalse(lives.isFavourite(last.getIdLive()));
    }
}
