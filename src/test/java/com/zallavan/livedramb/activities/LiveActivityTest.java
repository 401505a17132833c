package com.zallavan.livedramb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.zallavan.backend.BackendServer;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.db.LiveData;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.dialogs2.CastDialog;
import com.zallavan.livedramb.dialogs2.MessageDialog;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.trackselect.TrackSelectionDialog;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.SettingsStore;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A tapped channel opens LiveActivity, which resolves its stream and plays it. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private static ActivityController<LiveActivity> watched;

    @After
    public void tearDown() {
        // leaving the screen releases the player and cancels its pending stream requests
        if (watched != null) watched.pause().stop().destroy();
        watched = null;
    }

    /** Opens the channel as a tap does (Navigator.openLive). */
    static LiveActivity open(String json) {
        String base = BackendServer.startOnce();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openLive(host, LiveModel.fromJson(json.replace("{base}", base)));
        watched = Robolectric.buildActivity(LiveActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return watched.get();
    }

    /** Opens the channel and waits until a stream plays. */
    public static LiveActivity watch(String json) {
        LiveActivity live = open(json);
        // onIsPlayingChanged(true) hides the progress bar and shows the play/pause buttons
        await(() -> live.findViewById(R.id.buttons_linearlayout).getVisibility() == View.VISIBLE);
        return live;
    }

    public static String playing(LiveActivity live) {
        Player player = ((PlayerView) live.findViewById(R.id.video_view)).getPlayer();
        return String.valueOf(player.getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void anHlsChannelPlaysAndListsItsBackupServer() {
        LiveActivity live = watch("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\",\"agent\":\"hls\","
                + "\"url\":\"{base}stream/live.m3u8\",\"backup\":\"{base}stream/sample.mp3 -- progressive\"}");

        assertEquals(BackendServer.startOnce() + "stream/live.m3u8", playing(live));
        RecyclerView backups = live.findViewById(R.id.backup_recycleview);
        assertEquals(View.VISIBLE, backups.getVisibility());
        assertEquals(2, backups.getAdapter().getItemCount());
    }

    @Test
    public void aFailingServerSwitchesToTheBackup() {
        LiveActivity live = watch("{\"id_live\":\"live_tv_broken\",\"name\":\"Broken\",\"type\":\"tv\",\"agent\":\"hls\","
                + "\"url\":\"{base}stream/sample.mp3\",\"backup\":\"{base}stream/live.m3u8 -- hls\"}");

        assertEquals(BackendServer.startOnce() + "stream/live.m3u8", playing(live));
    }

    @Test
    public void anAdvancedChannelPlaysTheUrlInsideItsSettings() {
        LiveActivity live = watch("{\"id_live\":\"live_tv_adv\",\"name\":\"Advanced\",\"type\":\"tv\",\"agent\":\"advanced\","
                + "\"url\":\"{\\\"url\\\":\\\"{base}stream/live.m3u8\\\",\\\"agent\\\":\\\"Mozilla/5.0\\\","
                + "\\\"headers\\\":{\\\"Referer\\\":\\\"{base}\\\"}}\",\"backup\":\"\"}");

        assertEquals(BackendServer.startOnce() + "stream/live.m3u8", playing(live));
    }

    @Test
    public void anAdvancedChannelWithoutAcceptSslLeavesTheAppsHttpsDefaults() {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        watch("{\"id_live\":\"live_tv_adv0\",\"name\":\"Advanced\",\"type\":\"tv\",\"agent\":\"advanced\","
                + "\"url\":\"{\\\"url\\\":\\\"{base}stream/live.m3u8\\\",\\\"acceptSSL\\\":\\\"0\\\"}\",\"backup\":\"\"}");

        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void aWebPlayerChannelOpensItsPageInTheWebView() {
        LiveActivity live = open("{\"id_live\":\"live_tv_web\",\"name\":\"Web\",\"type\":\"tv\",\"agent\":\"web-player\","
                + "\"url\":\"{base}page/sport2.htm\",\"backup\":\"\"}");

        WebView web = live.findViewById(R.id.exo_webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(BackendServer.startOnce() + "page/sport2.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theQualityDialogCanTurnTheAudioTrackOff() {
        LiveActivity live = watch("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\",\"agent\":\"hls\","
                + "\"url\":\"{base}stream/live.m3u8\",\"backup\":\"\"}");

        live.findViewById(R.id.exo_quality_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TrackSelectionDialog dialog = (TrackSelectionDialog) live.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TrackSelectionDialog).findFirst().get();
        TrackSelectionView tracks = dialog.requireView().findViewById(R.id.exo_track_selection_view);
        tracks.getChildAt(0).performClick(); // the "None" choice
        dialog.requireView().findViewById(R.id.track_selection_dialog_ok_button).performClick();

        DefaultTrackSelector selector = (DefaultTrackSelector) ((SimpleExoPlayer) ((PlayerView) live.findViewById(R.id.video_view)).getPlayer()).getTrackSelector();
        assertTrue(selector.getParameters().getRendererDisabled(1));
    }

    @Test
    public void aRedirectChannelPlaysTheStreamItResolvesTo() {
        LiveActivity live = watch("{\"id_live\":\"live_tv_sport1\",\"name\":\"Sport One\",\"type\":\"tv\",\"agent\":\"redirect\","
                + "\"url\":\"sport1\",\"backup\":\"\"}");

        assertEquals(BackendServer.startOnce() + "stream/live.m3u8", playing(live));
    }

    @Test
    public void aDoubleRedirectChannelPlaysTheStreamItsPageNames() {
        LiveActivity live = watch("{\"id_live\":\"live_tv_sport2\",\"name\":\"Sport Two\",\"type\":\"tv\",\"agent\":\"double_redirect\","
                + "\"url\":\"{\\\"url\\\":\\\"{base}page/sport2.htm\\\",\\\"data\\\":\\\"\\\",\\\"headers\\\":\\\"\\\","
                + "\\\"returnFrom\\\":\\\"<video\\\",\\\"returnTo\\\":\\\"</video>\\\"}\",\"backup\":\"\"}");

        assertEquals(BackendServer.startOnce() + "stream/live.m3u8", playing(live));
    }

    @Test
    public void theForcedLogoutPromptWipesLocalDataAndRestarts() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore.setActivationType(context, "M3uUrl");
        LiveData favourite = new LiveData();
        favourite.id_live = "live_tv_kids1";
        favourite.type = "tv";
        favourite.is_favorite = true;
        LiveDatabase.getInstance(context).getLiveDao().insertAll(Collections.singletonList(favourite));

        // the stand-in's settings say the FG licence is not active, so LiveActivity.onResume prompts the logout
        LiveActivity live = watch("{\"id_live\":\"live_tv_kids1\",\"name\":\"Kids Corner\",\"type\":\"tv\",\"agent\":\"hls\","
                + "\"url\":\"{base}stream/live.m3u8\",\"backup\":\"\"}");
        DialogFragment prompt = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag(MessageDialog.class.getName());
        prompt.requireView().findViewById(R.id.ok_button).performClick();

        assertFalse(SettingsStore.isActivated(context));
        assertTrue(LiveDatabase.getInstance(context).getLiveDao().getFavourites().isEmpty());
        assertEquals(StartActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertTrue(live.isFinishing());
    }

    @Test
    public void castingHandsTheStreamToWebVideoCasterAndPausesThePlayer() {
        PackageInfo caster = new PackageInfo();
        caster.packageName = "com.instantbits.cast.webvideo";
        caster.applicationInfo = new ApplicationInfo();
        caster.applicationInfo.packageName = caster.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caster);
        LiveActivity live = watch("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\",\"agent\":\"hls\","
                + "\"url\":\"{base}stream/live.m3u8\",\"backup\":\"\"}");

        shadowOf(live).clickMenuItem(R.id.action_cast);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment cast = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag(CastDialog.class.getName());
        cast.requireDialog().findViewById(R.id.web_caster_textView).performClick();

        Intent sent = shadowOf(live).getNextStartedActivity();
        assertEquals("com.instantbits.cast.webvideo", sent.getPackage());
        assertEquals(BackendServer.startOnce() + "stream/live.m3u8", String.valueOf(sent.getData()));
        assertEquals("hls", sent.getBundleExtra("android.media.intent.extra.HTTP_HEADERS").getString("User-Agent"));
        assertFalse(((PlayerView) live.findViewById(R.id.video_view)).getPlayer().getPlayWhenReady());
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in time", System.currentTimeMillis() < end);
            // the fake clock moves on too, so the player's delayed work on its own thread runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
