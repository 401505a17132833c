/*
 * Runs as a bound service that can promote itself to the foreground on API 26 and later, using
 * notification id 1 built from the stored foreground data. Binding hands out the single binder
 * this service holds for its life, pointed at this instance on each bind. Destroying the service
 * cancels notification id 1, and removing the app's task stops it.
 */
package com.zallavan.livedrama.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.zallavan.livedrama.helper.NotificationHelper;
import com.zallavan.livedrama.helper.SettingsHelper;

public class SwipOutService extends Service {

    private final SwipOutBinder binder = new SwipOutBinder();

    public SwipOutService() {
    }

    public void showForegroundNotification(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification = NotificationHelper.buildForegroundNotification(
                    getApplicationContext(),
                    SettingsHelper.getForegroundData(getApplicationContext()));

            // Without a notification the service is not started in the foreground at all.
            if (notification != null) {
                Intent startServiceIntent = new Intent(this, SwipOutService.class);

                // The service is started through startForegroundService and startForeground
                // follows at once, as Android requires after that call.
                ContextCompat.startForegroundService(this, startServiceIntent);

                startForeground(1, notification);
            }

        }

    }

    @Override
    public IBinder onBind(Intent intent) {

        // The binder is pointed at this instance again on every bind.
        binder.setService(this);

        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Id 1 is the same id passed to startForeground, so the foreground notification goes with
        // the service.
        NotificationHelper.cancelNotification(getApplicationContext(),1);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }
}
