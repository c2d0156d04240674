package com.amazon.avod.notification;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.amazon.avod.R;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.media.download.DownloadInfo;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class to hold download notification related data.
 */
public class DownloadNotificationData {
    /**
     * All fields are final and set once in the constructor. Only the subtitle may be empty.
     */
    private final String mAsin;
    private final ContentType mContentType;
    private final DownloadNotificationState mDownloadNotification;
    private final String mIntentActionString;
    private final String mNotificationTitle;
    private final Optional<String> mNotificationSubtitle;
    private final String mNotificationMessage;
    private final Bitmap mLargeIcon;
    private final boolean mIsInProgress;
    private final int mPercentage;

    /**
     * @param asin The asin
     * @param contentType The {@link ContentType} of the asin
     * @param downloadNotification The {@link DownloadNotificationState} 
     * @param intentActionString The action to trigger when the notification is selected
     * @param notificationTitle The notification title
     * @param notificationSubtitle The notification subtitle
     * @param notificationMessage The notification message
     * @param largeIcon The large icon {@link Bitmap} to display with the notification
     * @param isInProgress Flag to indicate if the download is in progress
     * @param percentage Percentage of the download completed
     */
    public DownloadNotificationData(@Nonnull final String asin,
                                    @Nonnull final ContentType contentType,
                                    @Nonnull final DownloadNotificationState downloadNotification,
                                    @Nonnull final String intentActionString,
                                    @Nonnull final String notificationTitle,
                                    @Nullable final String notificationSubtitle,
                                    @Nonnull final String notificationMessage,
                                    @Nonnull final Bitmap largeIcon,
                                    final boolean isInProgress,
                                    final int percentage) {
        // Every @Nonnull reference argument is checked here. A null therefore fails at
        // construction with NullPointerException, not later while the notification is being built.
        mAsin = checkNotNull(asin);
        mContentType = checkNotNull(contentType);
        mDownloadNotification = checkNotNull(downloadNotification);
        mIntentActionString = checkNotNull(intentActionString);
        mNotificationTitle = checkNotNull(notificationTitle);
        // The subtitle alone may be null. It is stored as Optional.absent(), so
        // getNotificationSubtitle never returns null.
        mNotificationSubtitle = Optional.fromNullable(notificationSubtitle);
        mNotificationMessage = checkNotNull(notificationMessage);
        mLargeIcon = checkNotNull(largeIcon);
        mIsInProgress = checkNotNull(isInProgress);
        mPercentage = checkNotNull(percentage);
    }

    // === Getters === //

    /** Get the asin */
    public String getAsin() {
        return mAsin;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public DownloadNotificationState getDownloadNotification() {
        return mDownloadNotification;
    }

    public String getIntentActionString() {
        return mIntentActionString;
    }

    /** Get the notification title */
    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    /** Get the notification subtitle */
    public Optional<String> getNotificationSubtitle() {
        return mNotificationSubtitle;
    }

    /** Get the notification message */
    public String getNotificationMessage() {
        return mNotificationMessage;
    }

    /** Get the large icon to be displayed with the notification */
    public Bitmap getLargeIcon() {
        return mLargeIcon;
    }

    /** Is the download currently in progress? */
    public boolean isInProgress() {
        return mIsInProgress;
    }

    /** Get the download percentage complete */
    public int getPercentage() {
        return mPercentage;
    }

    // === Data Builder === //

    /**
     * Builder class for {@link DownloadNotificationData}
     */
    public static class NotificationDataBuilder {

        private final EventNotificationIconManager mEventNotificationIconManager;
        private final Context mAppContext;

        /**
         * The arguments are stored as given, without null checks.
         */
        public NotificationDataBuilder(@Nonnull final EventNotificationIconManager eventNotificationIconManager,
                                       @Nonnull final Context appContext) {
            mEventNotificationIconManager = eventNotificationIconManager;
            mAppContext = appContext;
        }

        /**
         * Generate the {@link DownloadNotificationData} for a download
         */
        public DownloadNotificationData buildNotificationData(@Nonnull final ClientDownloadInfo clientDownloadInfo,
                final DownloadNotificationState downloadNotification,
                final String intentAction, final boolean isInProgress,
                final EventNotificationIconLoadedCallback imageDownloadResponseListener) {

            // The download must carry a library item, because it is dereferenced for the content
            // type, titles, image URL and adult flag.
            final String asin = clientDownloadInfo.getAsin();
            final DownloadInfo downloadInfo = clientDownloadInfo.getDownloadInfo();
            final LibraryItem libraryItem = clientDownloadInfo.getLibraryItem();

            final String message = mAppContext.getString(downloadNotification.getStatusTextRefId());
            // Compact mode comes from a resource boolean, so it follows whichever resource set the
            // device configuration selects.
            final boolean isCompactsScreen =
                    mAppContext.getResources().getBoolean(
                            R.bool.is_sw360dp_device);
            final String title = getTitle(libraryItem, isCompactsScreen);
            final String subtitle = getSubtitle(libraryItem, isCompactsScreen);

            final ContentType contentType = libraryItem.getContentType();
            // requestIcon must return a Bitmap right away, because the constructor rejects null.
            // The listener is handed over for when the image finishes loading.
            final Bitmap largeIcon = mEventNotificationIconManager.requestIcon(
                    asin,
                    contentType,
                    libraryItem.getImageUrl(),
                    imageDownloadResponseListener,
                    libraryItem.isAdultContent());

            // The cast truncates the percentage. For example, 99.9 becomes 99, so 100 appears only
            // once the download reports a full 100.
            return new DownloadNotificationData(
                                        asin,
                                        contentType,
                                        downloadNotification,
                                        intentAction,
                                        title,
                                        subtitle,
                                        message,
                                        largeIcon,
                                        isInProgress,
                                        (int)downloadInfo.getPercentage());
        }
        
        /*
         * Title is the series title for non-movies on compact screens,
         * and the description otherwise.
         */
        private String getTitle(final LibraryItem libraryItem, final boolean isCompactsScreen) {
            // Non-movies on compact screens show the series title. Movies, and every item on wider
            // screens, show the description.
            return (!ContentType.isMovie(libraryItem.getContentType()) && isCompactsScreen)
                                ? libraryItem.getSeriesTitle()
                                : libraryItem.getDescription();
        }

        /*
         * Subtitle only applies to non-movies on compact screens. Those screens show season number and
         * episode number out of title.
         */
        private String getSubtitle(final LibraryItem libraryItem, final boolean isCompactsScreen) {
            // Stays null for movies and wider screens. The constructor turns it into an absent
            // Optional.
            String subtitle = null;
            if (!ContentType.isMovie(libraryItem.getContentType()) && isCompactsScreen) {
                final String stringFormat = mAppContext.getResources().getString(
                        R.string.download_status_subtitle_format);
                // The format resource must take two arguments in this order: season number, then
                // episode number.
                subtitle = String.format(stringFormat,
                                libraryItem.getSeasonNumber(),
                                libraryItem.getEpisodeNumber());
            }
            return subtitle;
        }
    }
}
