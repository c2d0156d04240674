/*
 * Posts a notification whose tap opens DebugTogglerMainActivity. showDTNotification builds the
 * notification, attaches a PendingIntent for that activity, and hands the result to the system
 * NotificationManager.
 */
package com.amazon.avod.debugtoggler.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.debugtoggler.DebugTogglerMainActivity;

public class DebugTogglerNotificationController {
    /**
     * Posting again with this same id replaces the existing notification instead of adding a
     * second one.
     */
    public static final int NOTIFICATION_ID = 9999;

    public static void showDTNotification(Context context) {
        Notification.Builder  mBuilder =
                new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(DebugTogglerResources.Strings.NOTIFICATION_CONTENT_TITLE)
                .setContentText(DebugTogglerResources.Strings.NOTIFICATION_CONTENT_TEXT)
                .setWhen(System.currentTimeMillis());

        Intent notifyIntent = new Intent(context, DebugTogglerMainActivity.class);
        // NEW_TASK lets the activity start from the notification outside any existing task, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        notifyIntent.addFlags(flags);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
    }
}
