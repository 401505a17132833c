package com.zallavan.livedramb.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.util.NotificationUtils;

/**
 * Stop action of the ongoing-playback notification (NotificationUtils.displayOngoingNotification):
 * pauses the player left running in the background, stops SwipOutService and removes the
 * notification given by the extra "notificationId".
 */
public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LiveActivity.getInstance() != null) {
            LiveActivity.getInstance().pausePlayback();
        }
        context.stopService(new Intent(context, SwipOutService.class));
        NotificationUtils.cancelNotification(context, intent.getIntExtra("notificationId", 1));
    }
}
