// Stand-in for Google Play Billing (com.android.billingclient:billing). Billing is not rebuilt: there is no store on
// this machine, so nothing can be bought from the app and every account starts unpaid. Only a test's own call to
// BillingClient.completeTestPurchase makes the store hold a purchase. Own code, written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

/** Hears purchases made through the store while the client is connected. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
