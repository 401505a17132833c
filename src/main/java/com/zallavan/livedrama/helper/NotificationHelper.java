package com.zallavan.livedrama.helper;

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

import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.activities.StartActivity;
import com.zallavan.livedrama.services.ActionReceiver;
import com.wang.avi.R;
import com.zallavan.livedrama.util.ImageHelper;

import java.util.Date;
import java.util.Random;

import l.a.a.a.a;

/**
 * All notifications share one channel whose id and name are the app_name string, so renaming it
 * creates a new channel.
 */
public class NotificationHelper {

    /**
     * Random ids let several notifications coexist; a collision replaces the older one.
     */
    private static final Random random = new Random();


    /**
     * cancel all notifications
     *
     * @param context the caller context
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }


    /**
     * cancel specific notification by id
     *
     * @param context        the caller context
     * @param notificationId the notification id to be canceled
     */
    public static void cancelNotificationById(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }


    /**
     * cancel specific notification by tag and id
     *
     * @param context        the caller context
     * @param tag            the notification tag to be canceled
     * @param notificationId the notification id to be canceled
     */
    public static void cancelNotificationWithTag(Context context, String tag, int notificationId) {
        NotificationManagerCompat.from(context).cancel(tag, notificationId);
    }


    /**
     * create the app notification channel
     *
     * @param context the caller context
     */
    private static void createNotificationChannel2(Context context) {
        // Channels exist only from Android O on; older versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        String channelNameId = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Creating a channel that already exists does not reset its settings, so calling this
        // before every notification is harmless; later changes to importance here do not reach
        // users who already have the channel.
        NotificationChannel ch = new NotificationChannel(channelNameId, channelNameId, importance);
        ch.setDescription(channelNameId);
        ch.enableVibration(true);
        ch.enableLights(true);

        context.getSystemService(NotificationManager.class).createNotificationChannel(ch);
    }


    /**
     * show a multi-line text notification of text message
     *
     * @param context        the caller context
     * @param title          message title, also used as the notification tag
     * @param description    message details
     * @param time           message create date
     * @param largeImageLink image show on the right side of the notification
     * @param extraItem      the message passed to the opened activity
     * @param extraClazz     not used
     */
    public static void showLiveStreamNotification(Context context, String title, String description, Date time, String largeImageLink, String extraItem, String extraClazz) {
        // The channel must exist before notifying on O and later, or nothing is shown.
        createNotificationChannel2(context);

        Bitmap largeImage = ImageHelper.loadCircularBitmap(context, a.a(largeImageLink), "jpg", com.zallavan.livedramb.R.drawable.ic_account_default);
        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                        .setSmallIcon(com.zallavan.livedramb.R.mipmap.ic_launcher)
                        .setLargeIcon(largeImage)
                        .setContentTitle(title)
                        .setContentText(description)
                        .u(true)
                        .setWhen(time.getTime())
                        .setContentIntent(createMessagePendingIntent(context, extraItem))
                        .setSound(notificationSoundUri)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_DEFAULT);


        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle().h(description);
        builder.setStyle(s);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.g(context.getString(R.string.app_name));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Tag is the title with the fixed id 5, so a new notification with the same title replaces
        // the old one, and different titles stack.
        notificationManager.notify(title, 5, builder.build());
    }


    /**
     * show a notification with no image
     *
     * @param context the caller context
     * @param title   text title
     * @param url     on click url
     */
    public static void showUrlNotification(Context context, String title, String url) {
        createNotificationChannel2(context);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                        .setSmallIcon(com.zallavan.livedramb.R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(title)
                        .setStyle(new NotificationCompat.BigTextStyle().h(title))
                        .setContentIntent(createUrlPendingIntent(context, url))
                        .setSound(notificationSoundUri)
                        .setAutoCancel(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .g(context.getString(R.string.app_name));

        // A new random id each time means these notifications never replace one another.
        NotificationManagerCompat.from(context).notify(random.nextInt(), builder.build());
    }

    /**
     * show a notification with no image
     *
     * @param context   the caller context
     * @param title     text title
     * @param modelJson the live model passed to the opened activity
     */
    public static void showLiveModelNotification(Context context, String title, String modelJson) {
        createNotificationChannel2(context);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                        .setSmallIcon(com.zallavan.livedramb.R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(title)
                        .setStyle(new NotificationCompat.BigTextStyle().h(title))
                        .setContentIntent(createLiveModelPendingIntent(context, modelJson))
                        .setSound(notificationSoundUri)
                        .setAutoCancel(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .g(context.getString(R.string.app_name));

        NotificationManagerCompat.from(context).notify(random.nextInt(), builder.build());
    }

    /**
     * show a notification with no image
     *
     * @param context the caller context
     * @param title   text title
     * @param tab     the tab to open on click
     */
    public static void showTabNotification(Context context, String title, String tab) {
        createNotificationChannel2(context);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                        .setSmallIcon(com.zallavan.livedramb.R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(title)
                        .setStyle(new NotificationCompat.BigTextStyle().h(title))
                        .setContentIntent(createTabPendingIntent(context, tab))
                        .setSound(notificationSoundUri)
                        .setAutoCancel(true)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .g(context.getString(R.string.app_name));

        NotificationManagerCompat.from(context).notify(random.nextInt(), builder.build());
    }

    /**
     * build an ongoing notification with a stop action
     *
     * @param context  the caller context
     * @param itemName the item name
     * @return return a notification, or null on error
     */
    public static Notification buildOngoingNotification(Context context, String itemName) {
        try {
            createNotificationChannel2(context);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                            .setSmallIcon(com.zallavan.livedramb.R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(itemName)
                            .setContentIntent(createMainPendingIntent(context))
                            .setOngoing(true)
                            .addAction(com.zallavan.livedramb.R.drawable.ic_stop_circle_outline_black_24dp, context.getString(com.zallavan.livedramb.R.string.message_stop), createStopPendingIntent(context))
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPriority(Notification.PRIORITY_MAX)
                            .g(context.getString(R.string.app_name));

            return builder.build();

        } catch (Throwable throwable) {
            m.a.a.a("nora_test: displayOngoingNotification: error = %s", throwable.getMessage());
        }

        return null;
    }


    /**
     * determine what to do on click (Intent) for message notifications
     *
     * @param context the caller context
     * @return return the pending intent
     */
    private static PendingIntent createMessagePendingIntent(Context context, String extra) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("message", extra);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A random request code keeps each message's extra distinct.
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }


    /**
     * determine what to do on click (Intent) url notifications
     *
     * @param context the caller context
     * @param url     the url to open
     * @return return the pending intent
     */
    private static PendingIntent createUrlPendingIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Only the matching app is targeted, and only if it is installed; otherwise any handler
        // for the URL can open it.
        if (url.contains("instagram.com") && Navigator.isPackageInstalled(context, "com.instagram.android"))
            intent.setPackage("com.instagram.android");
        else if (url.contains("youtube.com") && Navigator.isPackageInstalled(context, "com.google.android.ic_youtube"))
            intent.setPackage("com.google.android.ic_youtube");

        // A random request code keeps each notification's URL apart instead of reusing one
        // PendingIntent.
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }


    /**
     * determine what to do on click (Intent) live model notifications
     *
     * @param context   the caller context
     * @param modelJson the live model passed to the opened activity
     * @return return the pending intent
     */
    private static PendingIntent createLiveModelPendingIntent(Context context, String modelJson) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("LIVE_MODEL", modelJson);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A random request code keeps each model's extra distinct.
        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }


    /**
     * determine what to do on click (Intent) tab notifications
     *
     * @param context the caller context
     * @param tab     the tab to open
     * @return return the pending intent
     */
    private static PendingIntent createTabPendingIntent(Context context, String tab) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("tab", tab);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        m.a.a.a("Nora_test: normal: tab: %s", intent.getStringExtra("tab"));

        return PendingIntent.getActivity(context, random.nextInt(), intent, 0);
    }


    /**
     * open the live activity on click
     *
     * @param context the caller context
     * @return return the pending intent
     */
    private static PendingIntent createMainPendingIntent(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context, 0, intent, 0);
    }


    /**
     * broadcast the stop action from the notification
     *
     * @param context the caller context
     * @return return the pending intent
     */
    private static PendingIntent createStopPendingIntent(Context context) {
        // The id 1 is passed to the receiver as the notification to act on; it must match the id
        // used to post the ongoing notification.
        int notificationId = 1;
        Intent notificationIntent = new Intent(context, ActionReceiver.class);
        notificationIntent.putExtra("notificationId", notificationId);

        // FLAG_UPDATE_CURRENT replaces the extras on the single shared request code 0.
        return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


}
