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
import android.widget.FrameLayout;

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

/** The launcher and push service the manifest declares, and the layouts every screen inflates. */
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
