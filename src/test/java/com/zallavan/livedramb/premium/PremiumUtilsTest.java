package com.zallavan.livedramb.premium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A subscription bought while the app was away counts from the next store connection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void subscriptionBoughtWhileDisconnectedCountsFromTheNextConnection() {
        BillingClient.completeTestPurchase(context, PremiumUtils.PREMIUM_SUBSCRIPTION_SKU, BillingClient.SkuType.SUBS);
        assertFalse(PremiumUtils.isSubscribed(context));
        PremiumUtils.connect(context).endConnection();
        assertTrue(PremiumUtils.isSubscribed(context));
        assertTrue(PremiumUtils.isPremium(context));
    }
}
