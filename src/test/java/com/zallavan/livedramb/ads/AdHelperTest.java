package com.zallavan.livedramb.ads;

import static com.zallavan.livedramb.activities.LiveActivityTest.await;
import static com.zallavan.livedramb.activities.LiveActivityTest.watch;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.activities.LiveActivityTest;
import com.zallavan.livedramb.models.data.settings.SettingsModel;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.util.SettingsStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live screen shows the banner its ad setting names, its failed load is counted, and a premium purchase removes it. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        new LiveActivityTest().tearDown();
    }

    @Test
    public void anAdMobLiveBannerIsShownUntilPremiumIsBought() {
        SettingsStore.saveSettings(context, SettingsModel.toJson(SettingsStore.getSettings(context))
                .replace("\"live_ban\":\"nactive\"", "\"live_ban\":\"mob\""));
        LiveActivity live = watch("{\"id_live\":\"live_tv_news1\",\"name\":\"News One\",\"type\":\"tv\",\"agent\":\"hls\","
                + "\"url\":\"{base}stream/live.m3u8\",\"backup\":\"\"}");
        FrameLayout banner = live.findViewById(R.id.banner_framelayout);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // the banner asked for an ad: the SDK reports the failure after its 60 s timeout (the clock moves on a second a
        // step), and it is counted
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return SettingsStore.getAppCountModel(context).getAdsFailed() == 1;
        });

        BillingClient store = PremiumUtils.connect(context);
        BillingClient.completeTestPurchase(context, PremiumUtils.PREMIUM_SKU, BillingClient.SkuType.INAPP);
        store.endConnection();
        await(() -> banner.getVisibility() == View.GONE);
    }
}
