// Stand-in for the Google Mobile Ads 20.x API that play-services-ads 19.0.1 (the only usable version here) lacks. Ads
// are not rebuilt: nothing is requested from any server, and every load reports no fill through the caller's callback,
// so the app runs its no-ad paths. Own code, written from the app's callers.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/** A native ad. None is ever made: {@link #load} only reports no fill. */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Stands for AdLoader.Builder(context, adUnitId).forNativeAd(onLoaded).withAdListener(adListener).build().loadAd(..):
     * reports AdRequest.ERROR_CODE_NO_FILL to adListener on the main thread after the call returns.
     */
    public static void load(Context context, String adUnitId, OnNativeAdLoadedListener onLoaded, AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }
}
