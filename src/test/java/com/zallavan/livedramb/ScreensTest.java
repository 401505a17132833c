package com.zallavan.livedramb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.activities.FullScreenActivity;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.auth.ChatFragmentLauncher;
import com.zallavan.livedramb.auth.MessageOptionsDialog;
import com.zallavan.livedramb.chat.fragments.ChatRoomFragment;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.models.data.AppModel;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each screen inflates its layout through its own class, as the app opens it: the drawer's and shows' screens, the
 * prompts and sheets no other test opens, and the player's chat panes and the full-screen photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void boot() {
        DeviceRun.boot();
        SettingsStore.setActivationType(context, "M3uUrl");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(FragmentActivity activity, int container) {
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        if (container == R.id.pager) {
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
            ViewPager2 pager = activity.findViewById(R.id.pager);
            fragment = host.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        }
        return fragment == null ? "none" : fragment.getClass().getSimpleName() + (fragment.getView() == null ? " without view" : "");
    }

    @Test
    public void homeScreensInflateThroughTheirFragments() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nvView);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        List<String> seen = new ArrayList<>();
        for (int id : new int[] {R.id.tv, R.id.radio, R.id.multy_player, R.id.favourite_channels, R.id.matches_of_the_day,
                R.id.Settings, R.id.private_chat, R.id.Series}) {
            drawer.openDrawer(Gravity.START, false);
            home.selectDrawerItem(nav.getMenu().findItem(id));
            drawer.closeDrawer(Gravity.START, false);
            seen.add(shown(home, R.id.flContent));
        }
        // the shows screen's tabs
        ViewPager2 pager = home.findViewById(R.id.pager);
        for (int tab = 0; tab < pager.getAdapter().getItemCount(); tab++) {
            pager.setCurrentItem(tab, false);
            idle();
            seen.add(shown(home, R.id.pager) + "@" + tab);
        }
        ShowData show = ShowData.fromJson("{\"id\":\"sh_1\",\"parent_id\":\"st_drama\",\"name\":\"The Old House\"}");
        Navigator.openShowFragment(home, show);
        seen.add(shown(home, R.id.flContent));
        Navigator.openShowInfoFragment(home, show);
        seen.add(shown(home, R.id.flContent));
        Navigator.openDefaultFragment(home);
        seen.add(shown(home, R.id.flContent));
        Navigator.openHomeFragment(home);
        seen.add(shown(home, R.id.flContent));
        assertEquals(java.util.Arrays.asList("LiveFragment", "LiveFragment", "MultiplayerFragment", "FavouriteFragment",
                "MatchesOfDayFragment", "SettingsFragment", "ChatFriendsFragment", "ShowsMainFragment",
                "SeriesFragment@0", "SmartSearchFragment@1", "ShowsFragment@2", "HistoryFragment@3",
                "EpisodesFragment", "ShowsFragment", "SmartSearchFragment", "OurAppsFragment"), seen);
    }

    /** Runs each launcher that no other test opens on the home screen and collects what did not show (or threw). */
    @Test
    public void dialogsShowTheirLayouts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        String base = BackendServer.startOnce();
        LiveModel live = LiveModel.fromJson("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\","
                + "\"id_topic\":\"ar_1\",\"url\":\"" + base + "stream/live.m3u8\"}");
        ShowData show = ShowData.fromJson("{\"id\":\"sh_1\",\"parent_id\":\"st_drama\",\"name\":\"The Old House\"}");
        UserModel friend = new UserModel("friend@domainname", "Sara", "female");
        MessageModel message = new MessageModel("m1", friend, "hello", new UserModel("me@domainname"));
        java.util.LinkedHashMap<String, Runnable> launchers = new java.util.LinkedHashMap<>();
        launchers.put("exit", () -> DialogLauncher.showExitDialog(home, fm));
        launchers.put("oldVersions", () -> DialogLauncher.showOldVersionsDialog(home, "1.0", fm));
        launchers.put("background", () -> DialogLauncher.showInfoDialog(home, fm));
        launchers.put("channelsView", () -> DialogLauncher.showChannelsDialog(fm));
        launchers.put("videoQuality", () -> DialogLauncher.showVideoQualityDialog(fm));
        launchers.put("coupon", () -> DialogLauncher.showNoticeDialog(home, fm));
        launchers.put("more", () -> DialogLauncher.showMoreDialog(home, fm));
        launchers.put("topics", () -> DialogLauncher.showTopicsDialog(home, "tv", new ArrayList<>(), fm));
        launchers.put("app", () -> DialogLauncher.showAppDialog(home, AppModel.fromJson("{\"title\":\"Radio\",\"url\":\"market://details?id=x\"}"), fm));
        launchers.put("prompt", () -> DialogLauncher.showPromptDialog(home, fm));
        launchers.put("showOptions", () -> com.zallavan.livedramb.dialogs3.DialogLauncher.showOptionsDialog(home, show, fm));
        launchers.put("showInfo", () -> com.zallavan.livedramb.dialogs3.DialogLauncher.showInfoDialog(home, show, fm));
        launchers.put("showSearch", () -> com.zallavan.livedramb.dialogs3.DialogLauncher.showSearchDialog(home, show, fm));
        launchers.put("liveLongClick3", () -> com.zallavan.livedramb.dialogs3.DialogLauncher.showLiveLongClick(home, live, null, fm));
        launchers.put("message", () -> ChatFragmentLauncher.openUserMessage(home, friend, message, fm));
        List<String> failed = new ArrayList<>();
        for (java.util.Map.Entry<String, Runnable> launcher : launchers.entrySet()) {
            try {
                launcher.getValue().run();
                idle();
                DialogFragment shown = null;
                for (Fragment f : fm.getFragments()) if (f instanceof DialogFragment) shown = (DialogFragment) f;
                if (shown == null || shown.getDialog() == null || !shown.getDialog().isShowing()) {
                    failed.add(launcher.getKey() + ": not shown " + (shown == null ? "none" : shown.getClass().getSimpleName() + shown.getDialog()));
                }
                else { shown.dismiss(); idle(); }
            } catch (Throwable e) {
                failed.add(launcher.getKey() + ": " + e);
            }
        }
        assertEquals("", String.join("\n", failed));
    }

    @Test
    public void playerScreensInflateThroughTheirActivities() {
        PrefManager.saveUserInfo(context, new MyInfoModel("me@domainname", "me@mail.example", "Me", "secret1", "male", "", ""));
        PrefManager.setLoggedIn(context, true);
        String base = BackendServer.startOnce();
        LiveModel live = LiveModel.fromJson("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\","
                + "\"id_topic\":\"ar_1\",\"url\":\"" + base + "stream/live.m3u8\"}");
        List<String> seen = new ArrayList<>();
        // a channel: the player with its controller, and the channel's chat room beside it; swap to the friends list
        LiveActivity liveActivity = Robolectric.buildActivity(LiveActivity.class,
                new Intent(context, LiveActivity.class).putExtra("LIVE_MODEL", LiveModel.toJson(live))).setup().get();
        seen.add(shown(liveActivity, R.id.chat_frame));
        // a room message's sheet: its sender's "Start chat" opens the private chat in the same pane
        ChatRoomFragment room = (ChatRoomFragment) liveActivity.getSupportFragmentManager().findFragmentById(R.id.chat_frame);
        room.onMessageClick(new MessageModel("g1", new UserModel("sara@domainname", "Sara", "female"), "hello", new UserModel("me@domainname")));
        idle();
        ((DialogFragment) liveActivity.getSupportFragmentManager().findFragmentByTag(MessageOptionsDialog.class.getName()))
                .getView().findViewById(R.id.start_chat_linearlayout).performClick();
        seen.add(shown(liveActivity, R.id.chat_frame));
        shadowOf(liveActivity).clickMenuItem(R.id.action_swap);
        seen.add(shown(liveActivity, R.id.chat_frame));
        FullScreenActivity image = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent(context, FullScreenActivity.class).putExtra("image_url", base + "img/live_tv_news1.png")).setup().get();
        seen.add(image.findViewById(R.id.photo_view).getClass().getSimpleName());
        assertEquals(java.util.Arrays.asList("ChatRoomFragment", "PrivateMessagingFragment", "ChatFriendsFragment", "AppCompatImageView"), seen);
    }
}
