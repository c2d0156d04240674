/*
 * Builds download notifications as RemoteViews on download_notification_layout_amzn, wrapped by a
 * NotificationCompat builder. createNotification shows a plain status with no buttons and no
 * progress bar. createNotifictionWithProgressBar adds a progress bar, percent text, and click
 * intents for pause or resume and for cancel. Both share createNotificationViews for the title,
 * subtitle, status text, icon and button visibility. Buttons are chosen by comparing the status
 * text with string resources: the error text hides pause and resume, the paused text shows resume,
 * and any other text shows pause.
 */
package com.amazon.avod.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.amazon.avod.R;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Facade to create event notifications.
 */
public class EventNotificationFactory {

    /** The app context */
    protected final Context mAppContext;

    /** Constructor
     * @param context The app context
     */
    public EventNotificationFactory(final Context context) {
        // Used for every string lookup, as the RemoteViews package source and as the builder's
        // context.
        mAppContext = context;
    }

    /**
     * Format the download percent complete.
     * @param percent The percent complete.
     */
    protected final String getUpdateNotificationProgress(final float percent) {
        // %.0f drops all decimals with rounding, so 42.6 gives "43%" and a negative -1 gives
        // "-1%".
        return String.format("%.0f", percent) + "%";
    }

    /**
     * Create event notification without a progress bar.
     * @param notificationTime The notification time, typically 'now'
     * @param notificationTitle The notification title
     * @param contextText The notification text
     * @param cancelIntent The pending intent to start when the
     *            notification is cancelled
     */
    public Notification createNotification(final long notificationTime,
                                           @Nonnull final String notificationTitle,
                                           @Nonnull final Optional<String> notificationSubtitle,
                                           @Nonnull final String contextText,
                                           @Nonnull final Bitmap largeIcon,
                                           @Nonnull final PendingIntent cancelIntent,
                                           @Nonnull final PendingIntent pendingContextIntent) {

        // Pause, resume and cancel are all passed as hidden, so this notification shows no action
        // buttons.
        final RemoteViews contentView = createNotificationViews(notificationTitle,
                notificationSubtitle,
                pendingContextIntent,
                largeIcon,
                /*isCancelButtonVisible*/ false,
                /*isResumeButtonVisible*/ false,
                /*isPauseButtonVisible*/ false,
                contextText);

        // Binds cancelIntent to the cancel button, which createNotificationViews has set to GONE
        // for this notification.
        contentView.setOnClickPendingIntent(R.id.dn_cancel_button, cancelIntent);

        // Set view
        contentView.setViewVisibility(R.id.dn_progress_bar, View.GONE);

        // The app name string is used as the ticker text.
        final String tickerText = mAppContext.getString(R.string.app_name);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext);
        // setContent supplies the custom view. Title and text are also set on the builder, so the
        // notification still carries them apart from the RemoteViews.
        builder.setContentIntent(pendingContextIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerText)
                .setWhen(notificationTime)
                .setContentTitle(notificationTitle)
                .setContentText(contextText)
                .setContent(contentView);

        return builder.build();
    }

    /**
     * Create notification with a progress bar
     */
    public Notification createNotifictionWithProgressBar(
                        final long          notificationTime,
                        @Nonnull final String        notificationTitle,
                        @Nonnull final Optional<String> notificationSubtitle,
                        @Nonnull final String        contextText,
                        @Nonnull final Bitmap        largeIcon,
                        final int           progressPercent,
                        final int           maximum,
                        @Nonnull final PendingIntent pendingPauseIntent,
                        @Nonnull final PendingIntent pendingResumeIntent,
                        @Nonnull final PendingIntent pendingCancelIntent,
                        @Nonnull final PendingIntent pendingContextIntent) {

        // Declared final and assigned exactly once in each branch below.
        final boolean isResumeButtonVisible;
        final boolean isPauseButtonVisible;

        // An error status text gets neither a pause nor a resume button.
        final boolean hasActionButton = this.hasActionButton(contextText);
        if (hasActionButton) {
            final String pausedLabel = mAppContext.getString(R.string.download_status_paused);
            // Exact match against the localized paused label. If contextText is the paused text,
            // resume shows. Any other non-error text, such as the downloading text, shows pause.
            isResumeButtonVisible = contextText.equals(pausedLabel);
            isPauseButtonVisible = !isResumeButtonVisible;
        } else {
            isResumeButtonVisible = false;
            isPauseButtonVisible = false;
        }

        // Cancel is passed as hidden, so this call can make only pause or resume visible.
        final RemoteViews contentView = createNotificationViews(notificationTitle,
                notificationSubtitle,
                pendingContextIntent,
                largeIcon,
                /*isCancelButtonVisible*/ false,
                isResumeButtonVisible,
                isPauseButtonVisible,
                contextText);

        // If the progress percent is negative the notification shows an animation to
        // indicate that there is work being performed, but the duration is unknown
        contentView.setTextViewText(R.id.dn_tv_progress_percent,
                getUpdateNotificationProgress(progressPercent));

        // The percent text is forced visible because the shared view builder leaves it untouched.
        contentView.setViewVisibility(R.id.dn_tv_progress_percent, View.VISIBLE);
        // Any negative value, for example -1, selects indeterminate mode. In that mode
        // RemoteViews.setProgressBar ignores the max and progress values.
        final boolean isIndeterminite = (progressPercent < 0);
        // With maximum 100 and progressPercent 40, the bar is drawn 40 percent full.
        contentView.setProgressBar(R.id.dn_progress_bar, maximum, progressPercent, isIndeterminite);
        contentView.setViewVisibility(R.id.dn_progress_bar, View.VISIBLE);

        // We show either a resume button or a pause button
        if (isResumeButtonVisible) {
            // Only the visible button gets its intent. When both are hidden, as in the error case,
            // the pause intent still goes to the hidden pause button.
            contentView.setOnClickPendingIntent(R.id.dn_resume_button, pendingResumeIntent);
        } else {
            contentView.setOnClickPendingIntent(R.id.dn_pause_button, pendingPauseIntent);
        }

        // And a cancel button
        contentView.setOnClickPendingIntent(R.id.dn_cancel_button, pendingCancelIntent);

        // The builder setup matches createNotification apart from the call order.
        final String tickerText = mAppContext.getString(R.string.app_name);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext);
        builder.setContentIntent(pendingContextIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerText)
                .setWhen(notificationTime)
                .setContentTitle(notificationTitle)
                .setContent(contentView)
                .setContentText(contextText);

        return builder.build();
    }

    /* Initialize a view and set content from notification data */
    private RemoteViews createNotificationViews(@Nonnull final String notificationTitle,
                                               @Nonnull final Optional<String> notificationSubtitle,
                                               @Nonnull final PendingIntent pendingContextIntent,
                                               @Nonnull final Bitmap largeIcon,
                                               final boolean isCancelButtonVisible,
                                               final boolean isResumeButtonVisible,
                                               final boolean isPauseButtonVisible,
                                               @Nonnull final String contextText) {

        // Each call inflates a fresh RemoteViews from this app's own package layout, so no state
        // carries over between notifications.
        final RemoteViews contentView = new RemoteViews(mAppContext
                .getPackageName(), R.layout.download_notification_layout_amzn);

        // Show either resume button or pause button
        contentView.setViewVisibility(R.id.dn_resume_button, isResumeButtonVisible ? View.VISIBLE : View.GONE);
        // At most one of pause and resume is true when this is called from
        // createNotifictionWithProgressBar.
        contentView.setViewVisibility(R.id.dn_pause_button, isPauseButtonVisible ? View.VISIBLE : View.GONE);

        // Both callers pass false here.
        contentView.setViewVisibility(R.id.dn_cancel_button, isCancelButtonVisible ? View.VISIBLE : View.GONE);

        contentView.setTextViewText(R.id.dn_tv_download_title, notificationTitle);
        contentView.setViewVisibility(R.id.dn_tv_download_title, android.view.View.VISIBLE);
        // Subtitle visibility is set only when a subtitle is present; otherwise the layout's
        // default visibility applies.
        if (notificationSubtitle.isPresent()) {
            contentView.setTextViewText(R.id.dn_tv_download_subtitle, notificationSubtitle.get());
            contentView.setViewVisibility(R.id.dn_tv_download_subtitle, android.view.View.VISIBLE);
        }

        // contextText is the status line, for example the downloading, paused or error string.
        contentView.setTextViewText(R.id.dn_tv_progress_status, contextText);
        contentView.setViewVisibility(R.id.dn_tv_progress_status, View.VISIBLE);

        // largeIcon is the Bitmap returned by EventNotificationIconManager.requestIcon when
        // DownloadNotificationData is built.
        contentView.setImageViewBitmap(R.id.dn_imgv_download_icon, largeIcon);
        contentView.setViewVisibility(R.id.dn_imgv_download_icon, View.VISIBLE);

        contentView.setOnClickPendingIntent(R.layout.download_notification_layout_amzn,
                                                                      pendingContextIntent);
        return contentView;
    }

    /*
     * Returns true if this notification should have an action button (pause, resume, or cancel)
     */
    private boolean hasActionButton(final String contextText) {
        // This compares with the localized error string, so contextText must be that same resource
        // text. DownloadNotificationData produces it from getStatusTextRefId, where
        // STATUS_DOWNLOAD_FAIL maps to download_status_error.
        final String errorState = mAppContext.getString(R.string.download_status_error);
        return !contextText.equals(errorState);
    }

}
