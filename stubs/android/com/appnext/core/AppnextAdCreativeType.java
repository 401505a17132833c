// Stand-in for the Appnext ad SDK (not served by any registry). Ads are not rebuilt: nothing is ever requested or
// shown, and every load reports no fill, so the app runs its no-ad paths. Own code, written from the app's callers.
package com.appnext.core;

/** Kind of creative a loaded ad carries (never reported: nothing loads). */
public enum AppnextAdCreativeType {
    STATIC, VIDEO
}
