// Stand-in for Google Play Billing (com.android.billingclient:billing). Billing is not rebuilt: there is no store on
// this machine, so nothing can be bought from the app and every account starts unpaid. Only a test's own call to
// BillingClient.completeTestPurchase makes the store hold a purchase. Own code, written from the app's callers.
package com.android.billingclient.api;

/** What a purchase flow is for: one product of one type (BillingClient.SkuType). */
public class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
