package com.zallavan.livedramb.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Shows the message over the activity; nothing when the activity is gone or finishing.
     */
    public static void show(String message, Activity activity, int duration) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
        }
    }
}
