package com.zallavan.livedramb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's layouts inflate with the views their classes look up, and the manifest declares what the code starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // resources only: the app's own start is not part of these checks
public class ResourcesTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            try {
                inflate(R.layout.class.getField(name).getInt(null));
            } catch (Exception | LinkageError e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(files.length > 70);
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void playerViewCarriesTheControllerIdsLiveActivityReads() {
        for (int layout : new int[] {R.layout.activity_live, R.layout.fragment_player}) {
            PlayerView playerView = inflate(layout).findViewById(R.id.video_view);
            PlayerControlView controller = playerView.findViewById(R.id.exo_controller);
            assertNotNull(playerView.findViewById(R.id.exo_artwork));
            assertTrue(playerView.findViewById(R.id.exo_webView) instanceof WebView);
            for (int id : new int[] {R.id.exo_online_users, R.id.server_quality, R.id.exo_fullscreen_icon, R.id.exo_volume,
                    R.id.exo_quality_icon, R.id.indeterminateBar, R.id.buttons_linearlayout, R.id.duration_linear_layout,
                    R.id.backup_title}) {
                assertNotNull(controller.findViewById(id));
            }
            assertTrue(controller.findViewById(R.id.recycleview) instanceof RecyclerView);
            assertTrue(controller.findViewById(R.id.backup_recycleview) instanceof RecyclerView);
        }
    }

    @Test
    public void homeDrawerHasItsHeaderAndTheItemsHomeActivityChecks() {
        NavigationView navigationView = inflate(R.layout.activity_home).findViewById(R.id.nvView);
        View header = navigationView.getHeaderView(0);
        for (int id : new int[] {R.id.social_linear_layout, R.id.status_linear_layout, R.id.profile_imageView,
                R.id.chooseimage_imageView, R.id.onlineIndicator_imageview, R.id.onlineIndicator_textview, R.id.progress_bar}) {
            assertNotNull(header.findViewById(id));
        }
        for (int id : new int[] {R.id.tv, R.id.radio, R.id.multy_player, R.id.favourite_channels, R.id.matches_of_the_day,
                R.id.Series, R.id.Settings, R.id.private_chat}) {
            assertTrue(navigationView.getMenu().findItem(id).isCheckable());
        }
    }

    @Test
    public void manifestDeclaresTheLauncherAndWhatTheCodeStarts() throws Exception {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        assertEquals("com.zallavan.livedramb.activities.StartActivity", pm.resolveActivity(launcher, 0).activityInfo.name);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        assertEquals("com.zallavan.livedramb.services.MyFcmListenerService", pm.resolveService(push, 0).serviceInfo.name);
        String p = "com.zallavan.livedramb.";
        for (String activity : new String[] {"activities.IntroActivity", "activities.HomeActivity", "activities.LiveActivity",
                "activities.FullScreenActivity", "activities.MultyPlayerActivity"}) {
            pm.getActivityInfo(new android.content.ComponentName(context, p + activity), 0);
        }
        pm.getActivityInfo(new android.content.ComponentName(context, "com.yalantis.ucrop.UCropActivity"), 0);
        pm.getServiceInfo(new android.content.ComponentName(context, p + "services.SwipOutService"), 0);
        pm.getServiceInfo(new android.content.ComponentName(context, p + "chat.services.ConnectXmpp"), 0);
        pm.getReceiverInfo(new android.content.ComponentName(context, p + "services.ActionReceiver"), 0);
        // the provider a device starts from the manifest makes the default FirebaseApp from the google-services strings,
        // which StartActivity's topic subscriptions need (Robolectric creates no provider by itself)
        new FirebaseInitProvider().attachInfo(context, pm.resolveContentProvider(context.getPackageName() + ".firebaseinitprovider", 0));
        assertNotNull(FirebaseMessaging.getInstance());
    }
}
