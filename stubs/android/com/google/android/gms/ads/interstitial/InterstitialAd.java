// Stand-in for the Google Mobile Ads 20.x API that play-services-ads 19.0.1 (the only usable version here) lacks. Ads
// are not rebuilt: nothing is requested from any server, and every load reports no fill through the caller's callback,
// so the app runs its no-ad paths. Own code, written from the app's callers.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** A full-screen ad. None is ever made: {@link #load} only reports no fill. */
public abstract class InterstitialAd {

    public abstract void show(Activity activity);

    /** Reports AdRequest.ERROR_CODE_NO_FILL to the callback on the main thread after the call returns. */
    public static void load(Context context, String adUnitId, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }
}
