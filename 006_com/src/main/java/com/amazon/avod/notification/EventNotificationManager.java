/*
 * Posts, updates and cancels system notifications for downloads, giving each ASIN a stable integer
 * notification id, with ids handed out in increasing order from 1.
 * updateAndPostDownloadNotification gets or assigns the id and builds the notification through the
 * factory: with a progress bar and pause, resume and cancel intents while the download is in
 * progress, otherwise with cancel only. It then turns on lights, sets flags from the download
 * state and posts under that id, so repeated updates for one ASIN replace the same notification.
 * deleteNotification drops the mapping and cancels the posted notification. The id also serves as
 * the request code of every PendingIntent built for that notification.
 */
package com.amazon.avod.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

@SuppressWarnings("deprecation")
public class EventNotificationManager {
    /**
     * Progress is passed to the factory as a percentage out of this maximum.
     */
    private static final int MAX_PROGRESS = 100;
    @Nonnull
    private final Context mContext;
    private final EventNotificationFactory mEventNotificationFactory;

    /**
     * Read and advanced only inside the block synchronized on the map; ids are never reused, so an
     * ASIN removed and added again gets a fresh id.
     */
    private int mNextNotificationId = 1;
    @Nonnull
    private final Map<String, Integer> mAsinToNotificationIdMap = Collections.synchronizedMap(
            new HashMap<String, Integer>());

    /**
     * This constructor is only meant for tests. The intended use is:
     *
     * public EventNotificationManager(@Nonnull final Context
     * context)
     */
    @VisibleForTesting
    EventNotificationManager(@Nonnull final Context context, @Nonnull final EventNotificationFactory eventNotificationFactory) {
        mContext = context;
        mEventNotificationFactory = eventNotificationFactory;
    }

    public EventNotificationManager(@Nonnull final Context context) {
        this(context, new EventNotificationFactory(context));
    }

    private int getNotificationIdByAsin(final String asin) {
        // Locking the map makes the check, the insert and the counter increment one step; the
        // synchronized wrapper alone guards only single calls. With ASIN A then B then A, the ids
        // returned are 1, 2 and 1.
        synchronized (mAsinToNotificationIdMap) {
            int notificationId;
            if (mAsinToNotificationIdMap.containsKey(asin)) {
                notificationId = mAsinToNotificationIdMap.get(asin);
            } else {
                notificationId = mNextNotificationId;
                DLog.devf("Update_Notification Adding new ID for Asin[%s] Id[%s]", asin, notificationId);
                mAsinToNotificationIdMap.put(asin, notificationId);
                mNextNotificationId++;
            }
            return notificationId;
        }
    }

    /**
     * True from the first update for the ASIN until deleteNotification or
     * removeNotificationIdByAsin drops it.
     */
    public boolean notificationExistsForAsin(@Nonnull final String asin) {
        return mAsinToNotificationIdMap.containsKey(asin);
    }

    /**
     * Only forgets the mapping; a notification already posted stays visible, whereas
     * deleteNotification both removes the mapping and cancels.
     */
    public Integer removeNotificationIdByAsin(@Nonnull final String asin) {
        return mAsinToNotificationIdMap.remove(asin);
    }

    /*
     * Updates and builds a Notification state Object based on a event data Object. The notification is posted on the system's notification bar
     */
    public void updateAndPostDownloadNotification(@Nonnull final DownloadNotificationData notificationData) {
        // The id must be known first because the intents built in createNotification use it as
        // their request code.
        final int notificationId = getNotificationIdByAsin(notificationData.getAsin());
        final Notification notification = createNotification(notificationId, notificationData);
        configureNotification(notification, notificationData.getDownloadNotification());
        postNotification(notification, notificationId);
    }

    public void deleteNotification(@Nonnull final String asin) {
        DLog.dev("Deleting notification for ", asin);
        // Null when no update was ever posted for this ASIN or it was already deleted, so nothing
        // is cancelled.
        final Integer idToCancel = removeNotificationIdByAsin(asin);
        // The ID should never be null, but guard against it anyway
        if (idToCancel == null) {
            DLog.warnf("Null notificationId found for download that is requested to be deleted. ASIN[%s]", asin);
        } else {
            DLog.dev("delete", idToCancel);
            final NotificationManager notifierManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notifierManager.cancel(idToCancel);

        }
    }

    private void postNotification(@Nonnull final Notification notification, final int notificationId) {
        final NotificationManager notifierManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifierManager.notify(notificationId, notification);
    }

    private void configureNotification(final Notification notification, final DownloadNotificationState downloadStatus) {
        // By default turn on the light
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        setNotificationFlags(notification, downloadStatus);
    }

    @Nonnull
    private Notification createNotification(final int notificationId, @Nonnull final DownloadNotificationData notificationData) {
        final PendingIntent actionIntent = generateNotificationIntent(notificationData.getAsin(), notificationId, notificationData.getContentType(),
                notificationData.getIntentActionString());
        final long timeStamp = System.currentTimeMillis();

        final PendingIntent cancelIntent = generateNotificationButtonIntent(notificationData.getAsin(),
                DownloadNotificationActionReceiver.DownloadNotificationAction.CANCEL.getName(), mContext, notificationId,
                R.string.ref_notification_bar_cancel_download);
        final PendingIntent pauseIntent = generateNotificationButtonIntent(notificationData.getAsin(),
                DownloadNotificationActionReceiver.DownloadNotificationAction.PAUSE.getName(), mContext, notificationId,
                R.string.ref_notification_bar_pause_download);
        final PendingIntent resumeIntent = generateNotificationButtonIntent(notificationData.getAsin(),
                DownloadNotificationActionReceiver.DownloadNotificationAction.RESUME.getName(), mContext, notificationId,
                R.string.ref_notification_bar_resume_download);

        Notification notification;

        // Only in-progress downloads get the progress bar and the pause and resume buttons; the
        // percentage is measured against MAX_PROGRESS.
        if (notificationData.isInProgress()) {
            notification = mEventNotificationFactory.createNotifictionWithProgressBar(timeStamp, notificationData.getNotificationTitle(), notificationData
                    .getNotificationSubtitle(), notificationData.getNotificationMessage(), notificationData.getLargeIcon(), notificationData
                    .getPercentage(), MAX_PROGRESS, pauseIntent, resumeIntent, cancelIntent, actionIntent);
        } else {
            notification = mEventNotificationFactory.createNotification(timeStamp, notificationData.getNotificationTitle(), notificationData
                    .getNotificationSubtitle(), notificationData.getNotificationMessage(), notificationData.getLargeIcon(), cancelIntent, actionIntent);
        }

        return notification;
    }

    @Nonnull
    private PendingIntent generateNotificationIntent(@Nonnull final String asin, final int notificationId, @Nonnull final ContentType contentType, @Nonnull final String intentActionString) {
        final Intent notificationIntent = new Intent(mContext, DetailPageActivity.class);
        notificationIntent.putExtra("asin", asin);
        notificationIntent.putExtra("com.amazon.avod.util.EventNotification", true);
        notificationIntent.setAction(intentActionString);
        notificationIntent.putExtra("content_type", contentType.name());

        final String refMarker = mContext.getString(R.string.ref_download_notification_to_detail);
        notificationIntent.putExtra("refMarker", refMarker);

        // Episodes also carry their own ASIN as the episode to scroll to; other non-movie types
        // are logged but still get a working intent.
        if (ContentType.isEpisode(contentType)) {
            notificationIntent.putExtra("com.amazon.avod.EXTRA_STRING_SCROLL_TO_EPISODE", asin);
        } else if (!ContentType.isMovie(contentType)) {
            DLog.errorf("Invalid ContentType[%s] only Movies, and TV Episodes are valid downloads.", contentType);
        }

        // Using the notification id as request code with FLAG_UPDATE_CURRENT gives each ASIN its
        // own PendingIntent and lets a repeated update replace the extras of the existing one.
        return PendingIntent.getActivity(mContext, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Nonnull
    private PendingIntent generateNotificationButtonIntent(@Nonnull final String asin, @Nonnull final String intentAction,
                                                           @Nonnull final Context context, final int notificationId, final int refMarkerResId) {
        final Intent actionIntent = new Intent(context, DownloadNotificationActionReceiver.class);
        actionIntent.setAction(intentAction);
        actionIntent.putExtra("asin", asin);

        final String refMarker = context.getString(refMarkerResId);
        actionIntent.putExtra("refMarker", refMarker);

        // The cancel, pause and resume intents share a request code but differ in action, so
        // Android keeps them as three separate PendingIntents.
        return PendingIntent.getBroadcast(context, notificationId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setNotificationFlags(@Nonnull final Notification notification, final DownloadNotificationState downloadStatus) {
        // A finished download can be dismissed and vanishes when tapped; any other state is marked
        // ongoing and not clearable, so the user cannot swipe it away mid-download.
        if (DownloadNotificationState.STATUS_DOWNLOAD_COMPLETE == downloadStatus) {
            enableFlag(notification, Notification.FLAG_AUTO_CANCEL);
            clearFlag(notification, Notification.FLAG_ONGOING_EVENT);
        } else {
            enableFlag(notification, Notification.FLAG_ONGOING_EVENT);
            enableFlag(notification, Notification.FLAG_NO_CLEAR);
        }
    }

    private void enableFlag(@Nonnull final Notification notification, final int flag) {
        notification.flags |= flag;
    }

    private void clearFlag(@Nonnull final Notification notification, final int flag) {
        // AND with the complement clears only this bit and leaves the other flags as they were.
        notification.flags &= ~flag;
    }
}
