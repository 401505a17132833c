// Stand-in for the Appnext ad SDK (not served by any registry). Ads are not rebuilt: nothing is ever requested or
// shown, and every load reports no fill, so the app runs its no-ad paths. Own code, written from the app's callers.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    /** The SDK keeps no state here: there is nothing to start. */
    public static void init(Context context) {
    }
}
