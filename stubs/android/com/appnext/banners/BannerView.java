// Stand-in for the Appnext ad SDK (not served by any registry). Ads are not rebuilt: nothing is ever requested or
// shown, and every load reports no fill, so the app runs its no-ad paths. Own code, written from the app's callers.
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appnext.core.AppnextError;

/**
 * A banner slot that stays empty: loadAd reports no fill to the listener on the main thread after the call returns
 * (the app sets its listener right after loadAd).
 */
public class BannerView extends FrameLayout {

    private BannerListener bannerListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerSize(BannerSize bannerSize) {
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerListener != null) bannerListener.onError(new AppnextError());
        });
    }
}
