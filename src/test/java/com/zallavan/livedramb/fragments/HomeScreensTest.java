package com.zallavan.livedramb.fragments;

import static com.zallavan.livedramb.DeviceRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.activities.IntroActivity;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.dialogs2.MessageDialog;
import com.zallavan.livedramb.dialogs2.NotificationTopicsDialog;
import com.zallavan.livedramb.dialogs2.WebViewDialog;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.models.data.settings.SettingsModel;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Terms slide, matches of the day, notification topics, our apps, prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // Tests begin behind the licence check: the activated state is set by the test itself, before the settings fetch
        // that sends it.
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, new FGModel("123456"));
        DeviceRun.fetchSettings();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private HomeActivity home(String tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        if (tab != null) intent.putExtra("tab", tab);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return controller.get();
    }

    private static int rows(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void termsSlideOpensThePrivacyPage() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Fragment terms = null;
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (f instanceof TermsOfUseFragment) terms = f;
        }
        terms.getView().findViewById(R.id.textview_privacy_policy).performClick();
        intro.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(intro.getSupportFragmentManager().findFragmentByTag(WebViewDialog.class.getName()));
    }

    @Test
    public void matchesOfTheDayAreListed() {
        HomeActivity home = home("sport");
        Fragment matches = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(MatchesOfDayFragment.class, matches.getClass());
        await(() -> rows(matches, R.id.recycleview) == 2);
    }

    @Test
    public void aRecycledMatchRowShowsTheScoreOfTheMatchItIsBoundTo() {
        HomeActivity home = home("sport");
        Fragment matches = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        await(() -> rows(matches, R.id.recycleview) == 2);
        RecyclerView list = matches.getView().findViewById(R.id.recycleview);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        // the semi-final has not started and has no score yet
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.textView_1_result).getVisibility());
    }

    @Test
    public void ourAppsAreListed() {
        HomeActivity home = home(null);
        Navigator.openHomeFragment(home);
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment apps = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(OurAppsFragment.class, apps.getClass());
        await(() -> rows(apps, R.id.recycleview) == 2);
    }

    @Test
    public void anUncheckedNotificationTopicIsSaved() {
        HomeActivity home = home(null);
        FragmentManager fm = home.getSupportFragmentManager();
        DialogLauncher.showFeedbackDialog(home, fm);
        fm.executePendingTransactions();
        DialogFragment topics = (DialogFragment) fm.findFragmentByTag(NotificationTopicsDialog.class.getName());
        RecyclerView list = topics.getView().findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        topics.getView().findViewById(R.id.btn_action).performClick();
        assertEquals("0", SettingsStore.getNotificationTopics(context).get(0).getState());
        assertEquals("1", SettingsStore.getNotificationTopics(context).get(1).getState());
    }

    @Test
    public void logoutPromptOnlyWhileTheServerReportsNoActiveFgAccount() {
        HomeActivity home = home(null);
        FragmentManager fm = home.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MessageDialog) ((MessageDialog) f).dismiss();
        }
        fm.executePendingTransactions();
        DialogLauncher.showLogoutDialog(home, fm);
        fm.executePendingTransactions();
        MessageDialog prompt = (MessageDialog) fm.findFragmentByTag(MessageDialog.class.getName());
        assertEquals("KEY_LOGOUT", prompt.getArguments().getString("type"));
        prompt.dismiss();
        fm.executePendingTransactions();

        SettingsStore.saveSettings(context, SettingsModel.toJson(SettingsStore.getSettings(context)).replace("\"fg_active\":false", "\"fg_active\":true"));
        DialogLauncher.showLogoutDialog(home, fm);
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag(MessageDialog.class.getName()));
    }
}
