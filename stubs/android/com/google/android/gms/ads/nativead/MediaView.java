// Stand-in for the Google Mobile Ads 20.x API that play-services-ads 19.0.1 (the only usable version here) lacks. Ads
// are not rebuilt: nothing is requested from any server, and every load reports no fill through the caller's callback,
// so the app runs its no-ad paths. Own code, written from the app's callers.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a native ad's main image or video would show. */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
