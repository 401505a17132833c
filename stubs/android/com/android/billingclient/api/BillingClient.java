// Stand-in for Google Play Billing (com.android.billingclient:billing). Billing is not rebuilt: there is no store on
// this machine, so nothing can be bought from the app and every account starts unpaid. Only a test's own call to
// BillingClient.completeTestPurchase makes the store hold a purchase. Own code, written from the app's callers.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Connection to the store. The store keeps, per application, the purchases a test completed (none otherwise) and hands
 * a new purchase to every client of that application that is connected, as the real store does with purchases made
 * outside the app.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    /** Owned purchases by sku type, per application. */
    private static final Map<Context, Map<String, List<Purchase>>> STORE = new WeakHashMap<>();
    private static final Map<Context, List<BillingClient>> CONNECTED = new WeakHashMap<>();

    private final Context app;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.app = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (STORE) {
            if (!CONNECTED.containsKey(app)) CONNECTED.put(app, new ArrayList<>());
            if (!CONNECTED.get(app).contains(this)) CONNECTED.get(app).add(this);
        }
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        synchronized (STORE) {
            if (CONNECTED.containsKey(app)) CONNECTED.get(app).remove(this);
        }
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(new ArrayList<>());
        synchronized (STORE) {
            List<Purchase> owned = STORE.containsKey(app) && STORE.get(app).containsKey(skuType)
                    ? new ArrayList<>(STORE.get(app).get(skuType)) : new ArrayList<>();
            return new Purchase.PurchasesResult(owned);
        }
    }

    /** There is no store here to buy from: the flow is refused and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    /**
     * For tests only: the store records that the account bought sku (of BillingClient.SkuType skuType) and tells the
     * connected clients of the application.
     */
    public static void completeTestPurchase(Context context, String sku, String skuType) {
        Context app = context.getApplicationContext();
        Purchase purchase = new Purchase(sku, Purchase.PurchaseState.PURCHASED);
        List<BillingClient> clients;
        synchronized (STORE) {
            if (!STORE.containsKey(app)) STORE.put(app, new HashMap<>());
            if (!STORE.get(app).containsKey(skuType)) STORE.get(app).put(skuType, new ArrayList<>());
            STORE.get(app).get(skuType).add(purchase);
            clients = CONNECTED.containsKey(app) ? new ArrayList<>(CONNECTED.get(app)) : new ArrayList<>();
        }
        for (BillingClient client : clients) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
