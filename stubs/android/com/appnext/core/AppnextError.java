// Stand-in for the Appnext ad SDK (not served by any registry). Ads are not rebuilt: nothing is ever requested or
// shown, and every load reports no fill, so the app runs its no-ad paths. Own code, written from the app's callers.
package com.appnext.core;

/** Why a load failed; here it is always no fill, and the app's listeners only count it. */
public class AppnextError {
}
