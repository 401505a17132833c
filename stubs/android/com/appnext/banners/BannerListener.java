// Stand-in for the Appnext ad SDK (not served by any registry). Ads are not rebuilt: nothing is ever requested or
// shown, and every load reports no fill, so the app runs its no-ad paths. Own code, written from the app's callers.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/** Banner callbacks; the app overrides the ones it needs. */
public class BannerListener {

    public void onAdLoaded(String placementId, AppnextAdCreativeType creativeType) {
    }

    public void onError(AppnextError error) {
    }

    public void adImpression() {
    }

    public void onAdClicked() {
    }
}
