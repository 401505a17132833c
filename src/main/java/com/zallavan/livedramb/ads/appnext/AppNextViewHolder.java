/*
 * Binds one Appnext native ad to a RecyclerView item view. The constructor finds the icon, title,
 * media, rating and description views inside the root. bindAd fills them from a loaded NativeAd,
 * sets the media to play muted and automatically, and registers the root as both the clickable
 * area and the ad's view.
 */
package com.zallavan.livedramb.ads.appnext;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.zallavan.livedramb.R;

public class AppNextViewHolder extends RecyclerView.ViewHolder {
    private final NativeAdView adView;

    private final ImageView iconView;
    private final TextView titleView;
    private final MediaView mediaView;
    private final TextView ratingView;
    private final TextView descriptionView;

    public AppNextViewHolder(@NonNull View itemView) {
        super(itemView);
        // The item view itself must be a NativeAdView, otherwise this cast throws
        // ClassCastException.
        adView = (NativeAdView) itemView;
        this.iconView = itemView.findViewById(R.id.na_icon);
        this.titleView = itemView.findViewById(R.id.na_title);
        this.mediaView = itemView.findViewById(R.id.na_media);
        this.ratingView = itemView.findViewById(R.id.rating);
        this.descriptionView = itemView.findViewById(R.id.description);
    }

    public void bindAd(NativeAd nAd) {
        // The SDK downloads the icon from its URL and sets it on the view.
        nAd.downloadAndDisplayImage(iconView, nAd.getIconURL());
        titleView.setText(nAd.getAdTitle());
        nAd.setMediaView(mediaView);
        mediaView.setMute(true);
        mediaView.setAutoPLay(true);
        mediaView.setClickEnabled(true);
        ratingView.setText(nAd.getStoreRating());
        descriptionView.setText(nAd.getAdDescription());
        // Registering the root makes the whole item clickable; the root is set as the ad's view
        // after all assets are in place.
        nAd.registerClickableViews(adView);
        nAd.setNativeAdView(adView);
    }

    /**
     * Package-private; AppnextAds adds this root to a FrameLayout.
     */
    NativeAdView getAdView() {
        return adView;
    }
}
