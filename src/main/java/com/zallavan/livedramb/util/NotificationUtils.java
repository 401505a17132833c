/*
 * Builds and posts the app's notifications on one channel, whose id and name are both the app name
 * string; the channel is created before each build. Each show method pairs a big-text style and
 * the default sound with a PendingIntent from a private factory. Most of these reopen
 * StartActivity with one extra (message, LIVE_MODEL or tab), and one opens a URL.
 * displayOngoingNotification only builds and returns its notification, with a tap intent to
 * LiveActivity and a stop action broadcast to ActionReceiver; posting it is left to the caller.
 */
package com.zallavan.livedramb.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.storage.ImageHelper;
import com.zallavan.livedramb.services.ActionReceiver;

import java.util.Date;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;
import timber.log.Timber;

public class NotificationUtils {

    /**
     * A shared generator for notification ids and PendingIntent request codes.
     */
    private static final Random random = new Random();

    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManagerCompat.from(context).cancel(notifyId);
    }

    public static void cancelNotificationByTag(Context context, String tag, int notifyId) {
        NotificationManagerCompat.from(context).cancel(tag, notifyId);
    }

    /**
     * Creating a channel whose id already exists does not add a second channel, so this runs
     * before every notification. The same app_name string is the channel id here and in every
     * builder, so changing that string moves notifications to a new channel.
     */
    private static void createNotificationChannel3(Context context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(description, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.enableLights(true);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts under tag title with id 5, so a new notification with the same title replaces the
     * earlier one instead of stacking. The large icon is a circular bitmap loaded by the base name
     * of image with a jpg extension, with the default account drawable passed along. date must be
     * non-null, and the liveModel string becomes the message extra of the tap intent.
     */
    public static void showLiveNotification(Context context, String title, String desc, Date date,
                                            String image, String liveModel, String url) {
        createNotificationChannel3(context);

        Bitmap bitmap = ImageHelper.loadCircularBitmap(context, FilenameUtils.getBaseName(image), "jpg", R.drawable.ic_account_default);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(desc);
        mBuilder.setShowWhen(true);
        mBuilder.setWhen(date.getTime());
        mBuilder.setContentIntent(createMessageIntent(context, liveModel));
        mBuilder.setSound(notificationSound);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(desc);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        mBuilder.setChannelId(context.getString(R.string.app_name));
        NotificationManagerCompat.from(context).notify(title, 5, mBuilder.build());
    }

    /**
     * Posts under a random id so each URL notification stacks, and tapping it opens url through
     * createUrlIntent.
     */
    public static void showUrlNotification(Context context, String value, String url) {
        createNotificationChannel3(context);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(value);


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(value);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentIntent(createUrlIntent(context, url));
        mBuilder.setSound(notificationSound);
        mBuilder.setAutoCancel(true);

        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setChannelId(context.getString(R.string.app_name));
        NotificationManagerCompat.from(context).notify(random.nextInt(), mBuilder.build());
    }

    /**
     * Same layout as showUrlNotification, but tapping reopens StartActivity with liveModel in the
     * LIVE_MODEL extra.
     */
    public static void showLiveModelNotification(Context context, String value, String liveModel) {
        createNotificationChannel3(context);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));

        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(value);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(value);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentIntent(createLiveModelIntent(context, liveModel));
        mBuilder.setSound(notificationSound);
        mBuilder.setAutoCancel(true);

        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setChannelId(context.getString(R.string.app_name));
        NotificationManagerCompat.from(context).notify(random.nextInt(), mBuilder.build());
    }

    /**
     * Same layout as showUrlNotification, but tapping reopens StartActivity with tab in the tab
     * extra.
     */
    public static void showTabNotification(Context context, String value, String tab) {
        createNotificationChannel3(context);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(value);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(value);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentIntent(createTabIntent(context, tab));
        mBuilder.setSound(notificationSound);
        mBuilder.setAutoCancel(true);

        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setChannelId(context.getString(R.string.app_name));
        NotificationManagerCompat.from(context).notify(random.nextInt(), mBuilder.build());
    }

    /**
     * Builds an ongoing, max-priority notification that cannot be swiped away and has a stop
     * action; it is not posted here. Any Throwable while building is logged and null is returned,
     * so callers have to handle null.
     */
    public static Notification displayOngoingNotification(Context context, String value) {
        try {
            createNotificationChannel3(context);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(value);
            mBuilder.setContentIntent(createLiveActivityIntent(context));
            mBuilder.setOngoing(true);
            mBuilder.addAction(R.drawable.ic_stop_circle_outline_black_24dp, context.getString(R.string.message_stop),
                    createStopIntent(context));
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setChannelId(context.getString(R.string.app_name));
            return mBuilder.build();
        } catch (Throwable e) {
            Timber.d("mira_test: displayOngoingNotification: error = %s", e.getMessage());
            return null;
        }
    }

    private static PendingIntent createMessageIntent(Context context, String message) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("message", message);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK together with CLEAR_TASK starts StartActivity as the root of a fresh task and
        // drops whatever screens were open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A random request code keeps the "message" extra of each notification apart.
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }

    /**
     * url must be non-null, because it is parsed and searched directly. When the link text matches
     * and the related app is installed, the intent is pinned to that app's package. Otherwise any
     * app that handles the link may open it.
     */
    private static PendingIntent createUrlIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Open the link in the matching app when it is installed
        if (url.contains("instagram.com") && Navigator.isPackageInstalled(context, "com.instagram.android")) {
            intent.setPackage("com.instagram.android");
        } else if (url.contains("youtube.com") && Navigator.isPackageInstalled(context, "com.google.android.ic_youtube")) {
            intent.setPackage("com.google.android.ic_youtube");
        }
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }

    private static PendingIntent createLiveModelIntent(Context context, String liveModel) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("LIVE_MODEL", liveModel);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }

    private static PendingIntent createTabIntent(Context context, String tab) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("tab", tab);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Timber.d("Mira_test: normal: tab: %s", intent.getStringExtra("tab"));
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }

    /**
     * A fixed request code 0 and no extras mean every ongoing notification shares one
     * PendingIntent that brings up LiveActivity.
     */
    private static PendingIntent createLiveActivityIntent(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Broadcasts to ActionReceiver with notificationId 1. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses one PendingIntent and refreshes its extras on each call.
     */
    private static PendingIntent createStopIntent(Context context) {
        Intent intent = new Intent(context, ActionReceiver.class);
        intent.putExtra("notificationId", 1);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
