// Stand-in for Google Play Billing (com.android.billingclient:billing). Billing is not rebuilt: there is no store on
// this machine, so nothing can be bought from the app and every account starts unpaid. Only a test's own call to
// BillingClient.completeTestPurchase makes the store hold a purchase. Own code, written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

/** One product the account owns. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** What queryPurchases answers: the owned purchases, none while not connected. */
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
