/*
 * Static helpers over the Appnext SDK: a native ad inserted into a RecyclerView list, a native ad
 * shown in a FrameLayout of an activity, a banner in banner_framelayout, and one shared
 * interstitial. Each successful load increments AppCountModel's loaded-ads counter, and a banner
 * error increments the failed counter. loadInterstitial must be called before showInterstitial,
 * which shows the ad only when it is loaded and SettingsStore allows it.
 */
package com.zallavan.livedramb.ads.appnext;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.settings.AppCountModel;
import com.zallavan.livedramb.util.SettingsStore;

import java.util.List;

public class AppnextAds {

    /**
     * One interstitial shared across the app; null until loadInterstitial runs, and replaced by
     * each later call.
     */
    private static Interstitial interstitialAd;

    public static void loadNativeAdIntoList(Context context, final List<Object> models, final RecyclerView.Adapter adapter, final int position) {
        if (context != null) {
            NativeAd nativeAd = new NativeAd(context, "APPNEXT_NATIVE_LIST_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd loadedAd, AppnextAdCreativeType creativeType) {
                    super.onAdLoaded(loadedAd, creativeType);
                    AppCountModel.incrementAdsLoaded(context);
                    // Inserts at the requested index when it fits and at the top otherwise: with 3
                    // items, position 3 appends at the end and position 5 inserts at 0. A negative
                    // position makes add throw.
                    if (models.size() >= position) {
                        models.add(position, loadedAd);
                        // The adapter is told of the exact inserted index so the RecyclerView
                        // stays in step with models, which must be the adapter's backing list.
                        adapter.notifyItemInserted(position);
                    } else {
                        models.add(0, loadedAd);
                        adapter.notifyItemInserted(0);
                    }
                }
            });
            // List ads ask for static creatives only.
            nativeAd.loadAd(new NativeAdRequest()
                    .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                    .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY));
        }
    }

    /**
     * Unlike the other helpers this one has no null checks; the activity must still contain
     * layoutId when the ad arrives.
     */
    public static void loadNativeAdIntoLayout(Context context, Activity activity, int layoutId) {
        NativeAd nativeAd = new NativeAd(context, "APPNEXT_NATIVE_LAYOUT_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd loadedAd, AppnextAdCreativeType creativeType) {
                super.onAdLoaded(loadedAd, creativeType);
                AppCountModel.incrementAdsLoaded(context);
                // Inflated with no parent, so the layout's root params are not applied until the
                // view is added.
                View mainView = activity.getLayoutInflater().inflate(R.layout.item_ad_unified_appnext, null);
                AppNextViewHolder adHolder = new AppNextViewHolder(mainView);
                adHolder.bindAd(loadedAd);
                FrameLayout item_framelayout = activity.findViewById(layoutId);
                // Clearing first means repeated calls leave only the latest ad in the frame.
                item_framelayout.removeAllViews();
                item_framelayout.addView(adHolder.getAdView());
            }
        });
        // Layout ads allow all creative types, with short, low-quality video.
        nativeAd.loadAd(new NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.LOW)
        );
    }

    public static void showBanner(Activity activity, String placement) {
        if (activity != null) {
            BannerView bannerView = new BannerView(activity);
            // "ACTIVITY_HOME" gets its own placement and any other value gets the general one;
            // placement must not be null.
            if (placement.equals("ACTIVITY_HOME")) {
                bannerView.setPlacementId("APPNEXT_BANNER_HOME_PLACEMENT_ID");
            } else {
                bannerView.setPlacementId("APPNEXT_BANNER_PLACEMENT_ID");
            }
            bannerView.setBannerSize(BannerSize.BANNER);
            bannerView.loadAd(new BannerAdRequest());
            bannerView.setBannerListener(new BannerListener() {
                @Override
                public void onAdLoaded(String placementID, AppnextAdCreativeType adImpression) {
                    super.onAdLoaded(placementID, adImpression);
                    AppCountModel.incrementAdsLoaded(activity);
                    FrameLayout item_framelayout = activity.findViewById(R.id.banner_framelayout);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Each loaded banner is added to banner_framelayout, filling it in both
                    // directions.
                    item_framelayout.addView(bannerView, layoutParams);
                }

                @Override
                public void onError(AppnextError error) {
                    super.onError(error);
                    AppCountModel.incrementAdsFailed(activity);
                }

                @Override
                public void adImpression() {
                    super.adImpression();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
        }
    }

    public static void loadInterstitial(Context context) {
        if (context != null) {
            // Each call creates a fresh Interstitial and starts loading it, replacing any earlier
            // one.
            interstitialAd = new Interstitial(context, "APPNEXT_INTERSTITIAL_PLACEMENT_ID");
            InterstitialConfig config = new InterstitialConfig();
            config.backButtonCanClose = true;
            config.autoPlay = true;
            config.mute = true;
            interstitialAd.loadAd();
        }
    }

    public static boolean showInterstitial(Context context) {
        if (context != null) {
            if (interstitialAd != null) {
                // All checks must pass; the result tells the caller whether showAd was actually
                // called.
                if (interstitialAd.isAdLoaded()) {
                    if (SettingsStore.shouldShowInterstitial(context)) {
                        interstitialAd.showAd();
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
