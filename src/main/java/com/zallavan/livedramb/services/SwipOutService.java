/*
 * Service that can move to the foreground with an ongoing notification showing the stored playing
 * name. It stops itself when the app's task is removed.
 */
package com.zallavan.livedramb.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.zallavan.livedramb.util.NotificationUtils;
import com.zallavan.livedramb.util.SettingsStore;

public class SwipOutService extends Service {
  private final SwipOutBinder binder = new SwipOutBinder();

  public void showForegroundNotification() {
    // Only API 26 and above go to the foreground; older versions do nothing here. Notification id
    // 1 is the same id that onDestroy cancels.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Notification notification = NotificationUtils.displayOngoingNotification(getApplicationContext(),
          SettingsStore.getPlayingName(getApplicationContext()));
      // If no notification can be built, the service is not started in the foreground at all.
      if (notification != null) {
        ContextCompat.startForegroundService(this, new Intent(this, SwipOutService.class));
        startForeground(1, notification);
      }
    }
  }

  @Override public IBinder onBind(Intent intent) {
    // Each bind stores this service in the binder so clients can reach it through getService.
    binder.setService(this);

    return binder;
  }

  @Override public void onTaskRemoved(Intent rootIntent) {
    stopSelf();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    NotificationUtils.cancelNotification(getApplicationContext(), 1);
  }
}
