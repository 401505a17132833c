package com.zallavan.livedramb.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.zallavan.livedramb.billing.event.NewPurchase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Premium follows the store: unpaid by default, paid once the store reports a purchase (only a test makes one). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int newPurchases;

    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        newPurchases++;
    }

    @Test
    public void purchaseWhileConnectedMakesPremiumAndPostsNewPurchase() {
        BillingClient client = PremiumUtils.connect(context);
        assertFalse(PremiumUtils.isPremium(context));
        assertFalse(PremiumUtils.isPremiumActive(context));
        EventBus.getDefault().register(this);
        try {
            BillingClient.completeTestPurchase(context, PremiumUtils.PREMIUM_SKU, BillingClient.SkuType.INAPP);
        } finally {
            EventBus.getDefault().unregister(this);
            client.endConnection();
        }
        assertEquals(1, newPurchases);
        assertTrue(PremiumUtils.isPremium(context));
        assertTrue(PremiumUtils.isPremiumActive(context));
        assertFalse(PremiumUtils.isSubscribed(context));
    }

    @Test
    public void subscriptionBoughtWhileDisconnectedCountsFromTheNextConnection() {
        BillingClient.completeTestPurchase(context, PremiumUtils.PREMIUM_SUBSCRIPTION_SKU, BillingClient.SkuType.SUBS);
        assertFalse(PremiumUtils.isSubscribed(context));
        PremiumUtils.connect(context).endConnection();
        assertTrue(PremiumUtils.isSubscribed(context));
        assertTrue(PremiumUtils.isPremium(context));
    }
}
