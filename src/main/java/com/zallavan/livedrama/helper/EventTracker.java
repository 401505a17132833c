/*
 * Builds a new LogAppRequest for the given app on each call and passes it the app and message.
 */
package com.zallavan.livedrama.helper;

import android.content.Context;

import com.zallavan.livedrama.chat.sync.LogAppRequest;

public class EventTracker {

    public static void logEvent(Context context, String app, String message) {
        new LogAppRequest(context, app).logApp(app, message);
    }

}
