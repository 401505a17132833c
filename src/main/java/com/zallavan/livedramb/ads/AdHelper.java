/*
 * Routes ad requests to AdMob or Appnext according to string keys in the stored ads settings, and
 * each placement (home banner, live banner, interstitial, live native) has its own key. Every
 * method except setupAds first calls canShowAds, and a true result means skip, so premium users,
 * active coupons and a null context get no ads. The public methods catch Throwable and only log
 * it, so a failing ad SDK or a missing settings value does not reach the caller. setupAds
 * initializes the SDKs that the other methods call into.
 */
package com.zallavan.livedramb.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appnext.base.Appnext;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.admob.AdMobBinder;
import com.zallavan.livedramb.ads.appnext.AppnextAds;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.util.SettingsStore;

import com.google.android.exoplayer2.util.Util;

import java.util.List;
import timber.log.Timber;

public class AdHelper {

    /**
     * AdMob is initialized on every device; a Throwable from either SDK is logged and swallowed,
     * so startup continues even if initialization fails.
     */
    public static void setupAds(Activity activity, Context context){
        try {
            Timber.d("Demo_test: ADS: setupADS");
            MobileAds.initialize(context);
            // Appnext is used only when the value of Util.SDK_INT is at least 23; below that only AdMob
            // runs.
            if (Util.SDK_INT >= 23) {
                Appnext.init(context);
            }
        } catch (Throwable e){
            Timber.d("Demo_test: ADS: setupADS: error = %s", e.getMessage());
        }
    }

    public static void loadInterstitial(Context context) {
        try {
            // A true result means ads are off for this user, so the method returns before touching
            // either SDK.
            if (canShowAds(context, "loadInterstitial")) return;
            // The key must match exactly. "mob" and "appnext" each load from one network, "equal"
            // preloads from both so either can be shown later, and "nactive" or any unlisted value
            // loads nothing. A null key throws and ends in the catch below.
            switch (SettingsStore.getSettings(context).getAdsModel().getAllInt()){
                case "mob":
                    AdMobBinder.loadInterstitial(context);
                    break;
                case "appnext":
                    if (Util.SDK_INT >= 23) {
                        AppnextAds.loadInterstitial(context);
                    }
                    break;
                case "nactive":
                    break;
                case "equal":
                    AdMobBinder.loadInterstitial(context);
                    if (Util.SDK_INT >= 23) {
                        AppnextAds.loadInterstitial(context);
                    }
                    break;
            }
        } catch (Throwable e){
            Timber.d("Demo_test: ADS: loadInterstitial: error = %s", e.getMessage());
        }
    }

    public static void showInterstitial(Context context, Activity activity) {
        try {
            if (canShowAds(context, "showInterstitial")) return;
            Timber.d("Demo_test: ADS: showInterstitial: showInterstial = %s", SettingsStore.shouldShowInterstitial(context));
            // The interstitial gate in SettingsStore is checked after the premium check and before
            // a network is chosen.
            if (!SettingsStore.shouldShowInterstitial(context)) return;
            switch (SettingsStore.getSettings(context).getAdsModel().getAllInt()){
                case "mob":
                    AdMobBinder.showInterstitial(activity);
                    break;
                case "appnext":
                    // SettingsStore.onInterstitialShown runs only when AppnextAds.showInterstitial
                    // returns true, so an ad that does not appear is not recorded.
                    if (Util.SDK_INT >= 23 && AppnextAds.showInterstitial(context)){
                        SettingsStore.onInterstitialShown(context);
                    }
                    break;
                case "nactive":
                    break;
                case "startapp":
                    break;
                case "equal":
                    // For "equal", isAdMobTurn picks one network per call instead of showing both;
                    // when it is Appnext's turn on a device below SDK 23, nothing is shown.
                    if (SettingsStore.isAdMobTurn(context)){
                        AdMobBinder.showInterstitial(activity);
                    } else {
                        if (Util.SDK_INT >= 23 && AppnextAds.showInterstitial(context)) {
                            SettingsStore.onInterstitialShown(context);
                        }
                    }
                    break;
            }
        } catch (Throwable e){
            Timber.d("Demo_test: ADS: showInterstitial: error = %s", e.getMessage());
        }
    }

    public static AdView showBanner(Context context, Activity activity, String variant){
        try {
            if (canShowAds(context, "showBanner")) return null;
            // Only the "mob" branch returns a view. The "appnext" branch shows its banner inside
            // AppnextAds, and this method still returns null, as it does for "startapp",
            // "nactive", a variant other than ACTIVITY_HOME or ACTIVITY_LIVE, ads switched off or
            // any error, so callers must accept null.
            if (variant.equals("ACTIVITY_HOME") && SettingsStore.getSettings(context).getAdsModel().getHomeBan().equals("mob")
                    || variant.equals("ACTIVITY_LIVE") && SettingsStore.getSettings(context).getAdsModel().getLiveBan().equals("mob")) {
                return AdMobBinder.showBanner(activity);
            } else if ((variant.equals("ACTIVITY_HOME") && SettingsStore.getSettings(context).getAdsModel().getHomeBan().equals("startapp"))
                    || (variant.equals("ACTIVITY_LIVE") && SettingsStore.getSettings(context).getAdsModel().getLiveBan().equals("startapp"))){
            } else if ((variant.equals("ACTIVITY_HOME") && SettingsStore.getSettings(context).getAdsModel().getHomeBan().equals("appnext"))
                    || (variant.equals("ACTIVITY_LIVE") && SettingsStore.getSettings(context).getAdsModel().getLiveBan().equals("appnext"))) {
                if (Util.SDK_INT >= 23) {
                    AppnextAds.showBanner(activity, variant);
                }
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: showBanner: error = %s", e.getMessage());
        }
        return null;
    }

    public static void addNativeAdToView(Context context, Activity activity, int position) {
        try {
            if (canShowAds(context, "addNativeAdToView")) return;
            // In a fixed layout the network comes from the live native key only, and "equal" does
            // nothing here, unlike in the list variant.
            switch (SettingsStore.getSettings(context).getAdsModel().getLiveNat()){
                case "mob":
                    AdMobBinder.addNativeAdToView(context, activity, position);
                    break;
                case "appnext":
                    if (Util.SDK_INT >= 23) {
                        AppnextAds.loadNativeAdIntoLayout(context, activity, position);
                    }
                    break;
                case "nactive":
                    break;
                case "startapp":
                    break;
                case "equal":
                    break;
            }
        } catch (Throwable e){
            Timber.d("Demo_test: ADS: addNativeAdToView: error = %s", e.getMessage());
        }
    }

    public static void addNativeAdToRecycle(Context context, List<Object> nativeContentAdList, RecyclerView.Adapter adapter, int position, String type){
        try {
            if (canShowAds(context, "addNativeAdToRecycle")) return;
            // Here the network comes from the type argument rather than from stored settings, so
            // the caller chooses which key applies.
            switch (type){
                case "mob":
                    AdMobBinder.addNativeAdsToList(context, nativeContentAdList, adapter, position);
                    break;
                case "appnext":
                    if (Util.SDK_INT >= 23) {
                        AppnextAds.loadNativeAdIntoList(context, nativeContentAdList, adapter, position);
                    }
                    break;
                case "nactive":
                    break;
                case "startapp":
                    break;
                case "equal":
                    AdMobBinder.addNativeAdsToList(context, nativeContentAdList, adapter, position);
                    if (Util.SDK_INT >= 23) {
                        // With "equal" both networks insert into the same list, with the Appnext
                        // ad four slots after the AdMob one: for position 3, AdMob goes to 3 and
                        // Appnext to 7.
                        AppnextAds.loadNativeAdIntoList(context, nativeContentAdList, adapter, position + 4);
                    }
                    break;
            }
        } catch (Throwable e) {
            Timber.d("Demo_test: ADS: addNativeAdToRecycle: error = %s", e.getMessage());
        }
    }

    public static void updateBanner(Context context, Activity activity, String variant) {
        try {
            // The banner container is hidden when ads are off for the user or when the page's
            // banner key is "nactive"; otherwise its visibility is left alone, so this method
            // never makes a hidden banner visible again.
            if (canShowAds(context, "updateBanner")
                    || (variant.equals("ACTIVITY_HOME") && SettingsStore.getSettings(context).getAdsModel().getHomeBan().equals("nactive"))
                    || (variant.equals("ACTIVITY_LIVE") && SettingsStore.getSettings(context).getAdsModel().getLiveBan().equals("nactive"))) {
                activity.findViewById(R.id.banner_framelayout).setVisibility(View.GONE);
            }
        } catch (Throwable e){
            Timber.d("Demo_test: ADS: updateBanner: error = %s", e.getMessage());
        }
    }

    // Returns true when ads are to be skipped: no context, premium user or active coupon.
    public static boolean canShowAds(Context context, String method){
        // A null context returns before any settings lookup, because every lookup needs it.
        if (context == null) return true;
        Timber.d("Demo_test: ADS: %s: (Home_ban = %s), (Live_ban = %s), (All_int = %s), (Home_nat = %s), (Live_nat = %s)", method,
                SettingsStore.getSettings(context).getAdsModel().getHomeBan(),
                SettingsStore.getSettings(context).getAdsModel().getLiveBan(),
                SettingsStore.getSettings(context).getAdsModel().getAllInt(),
                SettingsStore.getSettings(context).getAdsModel().getHomeNat(),
                SettingsStore.getSettings(context).getAdsModel().getLiveNat());
        Timber.d("Demo_test: ADS: %s: isPremium = %s", method, PremiumUtils.isPremium(context));
        Timber.d("Demo_test: ADS: %s: isCoupon_active = %s", method, SettingsStore.getSettings(context).getAdsModel().isCouponActive());

        // Premium status takes precedence; for a non-premium user, the coupon flag alone decides
        // whether ads are skipped.
        if (PremiumUtils.isPremium(context)){
            return true;
        } else return SettingsStore.getSettings(context).getAdsModel().isCouponActive();
    }
}
