package com.zallavan.livedramb.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.google.AdMobViewHolder;
import com.zallavan.livedramb.models.data.settings.AppCountModel;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.List;

/**
 * Static helpers around AdMob, the counterpart of appnext/AppnextAds: every load that succeeds increments the
 * loaded-ads counter in AppCountModel and every one that fails the failed counter. (AdMob is an ad service and is not
 * rebuilt: its native and interstitial loads here go to the stand-ins in stubs/android, which never fill.)
 */
public class AdMobBinder {

    /**
     * Only one interstitial is kept. Each loadInterstitial call replaces it, and showInterstitial shows it once.
     */
    private static InterstitialAd interstitialAd;

    public static void loadInterstitial(Context context) {
        if (context == null) return;
        InterstitialAd.load(context, "ADMOB_INTERSTITIAL_UNIT_ID", new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
                AppCountModel.incrementAdsLoaded(context);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd = null;
                AppCountModel.incrementAdsFailed(context);
            }
        });
    }

    /**
     * Shows the loaded interstitial, if there is one, and records the showing for the interval gate in SettingsStore.
     */
    public static void showInterstitial(Activity activity) {
        if (activity == null || interstitialAd == null) return;
        interstitialAd.show(activity);
        interstitialAd = null;
        SettingsStore.onInterstitialShown(activity);
    }

    /**
     * Puts an AdMob banner into the activity's banner_framelayout, asks for its ad and returns it, so the activity can
     * pause, resume and destroy it. A failed load is counted like the other slots'. (This is the real 19.0.1 SDK: its request
     * engine, a page it loads from Google's servers into a WebView, never starts under Robolectric, whose WebView loads
     * nothing, so no request leaves and the load fails, error 0, after the SDK's 60 s timeout.)
     */
    public static AdView showBanner(Activity activity) {
        if (activity == null) return null;
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ADMOB_BANNER_UNIT_ID");
        FrameLayout frame = activity.findViewById(R.id.banner_framelayout);
        frame.removeAllViews();
        frame.addView(adView);
        adView.setAdListener(failureCounter(activity));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * The activity must contain a FrameLayout with id frameId when the ad arrives. Its children are removed first, so
     * only the latest ad is shown.
     */
    public static void addNativeAdToView(Context context, Activity activity, int frameId) {
        NativeAd.load(context, "ADMOB_NATIVE_UNIT_ID", loadedAd -> {
            AppCountModel.incrementAdsLoaded(context);
            View mainView = activity.getLayoutInflater().inflate(R.layout.item_ad_unified, null);
            AdMobViewHolder adHolder = new AdMobViewHolder(mainView);
            bind(loadedAd, adHolder.getAdView());
            FrameLayout frame = activity.findViewById(frameId);
            frame.removeAllViews();
            frame.addView(mainView);
        }, failureCounter(context));
    }

    /**
     * Inserts the native ad into models once it loads and notifies the adapter, like AppnextAds: a position past the
     * end of the list puts it at the top. A null context makes the call do nothing.
     */
    public static void addNativeAdsToList(Context context, List<Object> models, RecyclerView.Adapter adapter, int position) {
        if (context == null) return;
        NativeAd.load(context, "ADMOB_NATIVE_LIST_UNIT_ID", loadedAd -> {
            AppCountModel.incrementAdsLoaded(context);
            int at = models.size() >= position ? position : 0;
            models.add(at, loadedAd);
            adapter.notifyItemInserted(at);
        }, failureCounter(context));
    }

    /** Fills the asset views the holder registered and ties the ad to its view. */
    public static void bind(NativeAd nativeAd, NativeAdView adView) {
        setText(adView.getHeadlineView(), nativeAd.getHeadline());
        setText(adView.getBodyView(), nativeAd.getBody());
        setText(adView.getCallToActionView(), nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
    }

    private static void setText(View view, String text) {
        if (!(view instanceof TextView)) return;
        view.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        ((TextView) view).setText(text);
    }

    private static AdListener failureCounter(Context context) {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppCountModel.incrementAdsFailed(context);
            }
        };
    }
}
