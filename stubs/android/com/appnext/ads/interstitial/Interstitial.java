// Stand-in for the Appnext ad SDK (not served by any registry). Ads are not rebuilt: nothing is ever requested or
// shown, and every load reports no fill, so the app runs its no-ad paths. Own code, written from the app's callers.
package com.appnext.ads.interstitial;

import android.content.Context;

/** A full-screen ad that never loads: isAdLoaded() stays false and showAd() has nothing to show. */
public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    /** No ad is requested. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
