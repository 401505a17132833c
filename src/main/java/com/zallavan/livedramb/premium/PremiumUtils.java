package com.zallavan.livedramb.premium;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zallavan.livedramb.billing.event.NewPurchase;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Whether the user bought premium, from the purchases the store last reported. They are kept in the app's
 * preferences, so the answer is there before the store replies; without a purchase there is no premium.
 */
public class PremiumUtils {

    /** The premium products: a one-time purchase and a subscription. */
    public static final String PREMIUM_SKU = "premium";
    public static final String PREMIUM_SUBSCRIPTION_SKU = "premium_subscription";

    private static final String PREFS_NAME = "premium_purchases";
    private static final String KEY_PREMIUM = "owns_premium";
    private static final String KEY_SUBSCRIPTION = "owns_subscription";

    /** Premium bought once or subscribed. */
    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean(KEY_PREMIUM, false) || isSubscribed(context);
    }

    /** Premium is in force (the settings screen checks the premium feature switch itself). */
    public static boolean isPremiumActive(Context context) {
        return isPremium(context);
    }

    public static boolean isSubscribed(Context context) {
        return prefs(context).getBoolean(KEY_SUBSCRIPTION, false);
    }

    /**
     * Connects to the store: the owned purchases replace the kept ones, and a premium purchase made while connected is
     * kept and announced with a NewPurchase event. The caller ends the connection.
     */
    public static BillingClient connect(Context context) {
        final Context app = context.getApplicationContext();
        final BillingClient client = BillingClient.newBuilder(app)
                .setListener((result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                            && keep(app, purchases)) {
                        EventBus.getDefault().post(new NewPurchase());
                    }
                })
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                prefs(app).edit().clear().apply();
                keep(app, client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
                keep(app, client.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    /** Keeps the premium products among purchases; true if there was one. */
    private static boolean keep(Context context, List<Purchase> purchases) {
        boolean premium = false;
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (PREMIUM_SKU.equals(purchase.getSku())) {
                editor.putBoolean(KEY_PREMIUM, true);
                premium = true;
            } else if (PREMIUM_SUBSCRIPTION_SKU.equals(purchase.getSku())) {
                editor.putBoolean(KEY_SUBSCRIPTION, true);
                premium = true;
            }
        }
        editor.apply();
        return premium;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
