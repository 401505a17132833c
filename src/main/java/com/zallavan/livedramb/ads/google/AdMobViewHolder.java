/*
 * Holds a Google Mobile Ads NativeAdView for a RecyclerView item and, once in the constructor,
 * registers each asset child with it: media, headline, body, call to action, icon, price, stars,
 * store and advertiser. This tells the SDK where each part of a native ad goes; the holder itself
 * puts no ad content into those views.
 */
package com.zallavan.livedramb.ads.google;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zallavan.livedramb.R;

public class AdMobViewHolder extends RecyclerView.ViewHolder {
    private final NativeAdView adView;

    public AdMobViewHolder(@NonNull View itemView) {
        super(itemView);
        // The NativeAdView
        adView = itemView.findViewById(R.id.ad_view);
        // ad_media must be a MediaView, or this cast throws.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
