/*
 * Sends one page event by building a new AppLogRequest for that page on each call.
 */
package com.zallavan.livedramb.util;

import android.content.Context;

import com.zallavan.livedramb.network2.AppLogRequest;

public class EventTracker {

    public static void track(Context context, String page, String event) {
        new AppLogRequest(context, page).logEvent(page, event);
    }
}
