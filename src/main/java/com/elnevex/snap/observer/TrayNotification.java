/*
 * Builds, posts and removes the app's tray notification that says whether the screenshot observer
 * is watching. getNotification picks the text from the id and the title from pro status, and adds
 * a tap action that opens SnapActivity. On Android O and later it also creates the channel the
 * notification needs. showNotification posts under id 1 only while the app has no active
 * notification; hideNotification clears the app's notifications and, on O, deletes the channel.
 */
package com.elnevex.snap.observer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnevex.snap.R;
import com.elnevex.snap.main.SnapActivity;
import com.elnevex.snap.utils.GeneralUtils;

public class TrayNotification {

    public static final String NOTIFICATION_CHANNEL_ID = "com.elnevex.snap";
    public static final String NOTIFICATION_NAME = "Screenshot Observer";

    /**
     * These values only choose the text; the posted notification id is always 1.
     */
    public static int OBSERVER_IS_WATCHING = 0;
    public static int OBSERVER_IS_NOT_WATCHING = 1;


    public static void hideNotification(Context context, int mId) {

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll already removes every notification of this app, whatever mId is.
		mNotificationManager.cancelAll();
		mNotificationManager.cancel(mId);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Once the channel is deleted, the next getNotification creates it again before
			// posting.
			mNotificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
		}
	}


    public static void showNotification(Context context, int mId) {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Prevents a second copy; below Android M showsNotification is always false, so it always
        // posts.
        if (!showsNotification(context))
            mNotificationManager.notify(1, getNotification(context, mId));
    }


    public static Notification getNotification(Context context, int mId) {

        String notificationText;

        if (mId == OBSERVER_IS_WATCHING)
            notificationText = context.getString(R.string.snap_observing_notification);
        else
            notificationText = context.getString(R.string.snap_not_observing_notification);


        String appName;

        // Any non-zero isPro result gives the plain app name; 0 adds the " Free" suffix.
        if (GeneralUtils.isPro(context) != 0)
            appName = context.getString(R.string.app_name);
        else
            appName = context.getString(R.string.app_name) + " Free";


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification))
                        .setContentTitle(appName)
                        .setContentText(notificationText);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Intent notificationIntent = new Intent(context, SnapActivity.class);

        // SINGLE_TOP with CLEAR_TOP brings an existing SnapActivity forward instead of stacking a
        // new one. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingContentIntent);


        Notification notification = mBuilder.build();
        // Assignment replaces whatever flags the builder set; ONLY_ALERT_ONCE keeps a re-post from
        // alerting again.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;


        return notification;
    }

    private static void createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates it, so calling this on every
            // build is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Counts only this app's active notifications, of any kind. Below Android M it cannot check
     * and always returns false.
     */
    public static boolean showsNotification(Context context) {

        int notifCount = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            //this call needs higher API version
            notifCount = mNotificationManager.getActiveNotifications().length;

            if (notifCount > 0)
                return true;

        }
        return false;
    }
}
