package com.amazon.avod.client.views.models;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.media.download.DownloadStatus;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

/** 
 * A container class to hold message regarding a TitleModel or Season with a 
 * set download status icon and a more detailed message
 * of {@link Status} and value pair.
 *
 */
public final class DownloadStatusMessage implements Comparable<DownloadStatusMessage> {
        
    /**
     * The count selects between plural and singular season texts. The episode number fills the
     * single-episode season formats.
     */
    private final int mCount;
    private final int mEpisode;
    @Nonnull private final Status mStatus;
    private final int mIconSize;
    private final boolean mHasImage;
    private final String mMessage;
    private final ContentType mContentType;
    

    /**
     * Creates a download status message for Movie, or counted
     * {@link Status} and value resources
     * 
     * @param context
     * @param status
     * @param count
     * @param contentType
     */
    public DownloadStatusMessage(final Context context, 
                                 final Status status, 
                                 final int count, 
                                 final ContentType contentType) {
        
        // Content type may be null here. The message becomes non-empty only for movies.
        Preconditions.checkNotNull(status, "Message cannot have null status");
        
        mStatus = status;
        mCount = count;
        // This constructor never sets an episode, so season formats are not built here.
        mEpisode = 0;
        mContentType = contentType;
        
        mMessage = ContentType.isMovie(mContentType) ? getMovieMessage(context) : "";

        // An icon resource id of 0 means no icon. In that case both the size and hasIcon stay
        // empty.
        if (mStatus.getIconRefId() > 0) {
            // This stores a dimension resource id, not a pixel size. The caller resolves it.
            mIconSize = mStatus.getIconSize();
            mHasImage = true;
        } else {
            mIconSize = 0;
            mHasImage = false;
        }
    }

    /**
     * Creates a message for {@link Status} and value resources
     * 
     * @param context
     * @param status
     * @param count
     * @param episode
     * @param contentType
     */
    public DownloadStatusMessage(final Context context, 
                                 final Status status, 
                                 final int count, 
                                 final int episode, 
                                 final ContentType contentType) {
        
        Preconditions.checkNotNull(status, "Message cannot have null status");
        
        mStatus = status;
        mCount = count;
        mEpisode = episode;
        mContentType = contentType;
        
        if (ContentType.isMovie(mContentType)) {
            mMessage = getMovieMessage(context);
        }
        else if (ContentType.isEpisode(mContentType)) {
            mMessage = getTVEpisodeMessage(context);
        }
        else if (ContentType.isSeason(mContentType)) {
            mMessage = getTVSeasonMessage(context);
        }
        else {
            mMessage = "";
        }

        if (mStatus.getIconRefId() > 0) {
            mIconSize = mStatus.getIconSize();
            mHasImage = true;
        } else {
            mIconSize = 0;
            mHasImage = false;
        }
    }

    /**
     * @return The detailed status.
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * @return The Status icon size if and only if exitsts, or {@code 0}.
     */
    public int getIconSize() {
        return mIconSize;
    }

    /**
     * @return True if has image resource, or vice versa.
     */
    public boolean hasIcon() {
        return mHasImage;
    }

    /**
     * Orders by the Status declaration order: DOWNLOADING, ERROR, QUEUED, DOWNLOADED. Reordering
     * the constants changes sorting.
     */
    @Override
    public int compareTo(final DownloadStatusMessage other) {
        return mStatus.compareTo(other.getStatus());
    }

    /**
     * Fulfills the contract of {@link Object#equals(Object)}, however only applies
     * the "{@link Status} must be the same" semantics.
     *      
     * @param o
     * @return True for {@link Status} equality, and False for type or status mismatch
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof DownloadStatusMessage) {
            final DownloadStatusMessage that = (DownloadStatusMessage) o;
            // Count, episode, content type and message are ignored. This is consistent with
            // compareTo and hashCode.
            if (this.mStatus.compareTo(that.getStatus()) == 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mStatus.hashCode();
    }

    /**
     * Returns properly formatted String, containing two provided resources
     * @param context
     * @param status
     * @param value
     * @return Where Status first, and value as second
     */
    private static String getStatusMessageFormat(final Context context, 
                                                 final int status, 
                                                 final int value) {
        final String statusText = context.getString(status);
        final String valueText = context.getString(value);
        // The joined text is later used as a format string for one int. The two resources together
        // must hold that placeholder, and any literal % in either would be read as a format
        // specifier.
        return String.format("%s %s", statusText, valueText);
    }
    
    private String getMovieMessage(final Context context) {
        String message = "";
        // Movies show text for every status, ERROR included, while episodes do not.
        if (mStatus == Status.QUEUED
                || mStatus == Status.DOWNLOADED
                || mStatus == Status.DOWNLOADING
                || mStatus == Status.ERROR) {
            message = context.getString(mStatus.getSingularStatusTextRefId());
        }
        return message;
    }

    private String getTVEpisodeMessage(final Context context) {
        String message = "";
        if (mStatus == Status.QUEUED
                || mStatus == Status.DOWNLOADED
                || mStatus == Status.DOWNLOADING) {
            message = context.getString(mStatus.getSingularStatusTextRefId());
        }
        return message;
    }

    private String getTVSeasonMessage(final Context context) {
        String message = "";
        if (mStatus == Status.ERROR) {
            // A count of 1 or less, including 0 or negative, uses the singular error text.
            if (mCount > 1) {
                final String format = 
                        getStatusMessageFormat(context, R.string.counts, 
                                mStatus.getPluralStatusTextRefId());
                message = String.format(format, mCount);
            }
            else {
                message = context.getString(mStatus.getSingularStatusTextRefId());
            }
        }
        else if (mStatus == Status.DOWNLOADING) {
            // DOWNLOADING always names the episode number and ignores the count.
            final String format = 
                    getStatusMessageFormat(context, R.string.ep_number, 
                            mStatus.getSingularStatusTextRefId());
            message = String.format(format, mEpisode);
        }
        else if (mStatus == Status.QUEUED || mStatus == Status.DOWNLOADED) {
            // Counts above 1 show the episode count. Otherwise the single episode number is shown.
            if (mCount > 1) {
                final String format = 
                        getStatusMessageFormat(context, R.string.eps_counts, 
                                mStatus.getSingularStatusTextRefId());
                message = String.format(format, mCount);
            }
            else {
                final String format = 
                        getStatusMessageFormat(context, R.string.ep_number, 
                                mStatus.getSingularStatusTextRefId());
                message = String.format(format, mEpisode);
            }
        }
        return message;
    }
    
    
    public String getMessage() {
        return mMessage;
    }

    /**
     * Constructor arguments are singular text, plural text, icon and icon size dimension. A 0
     * means none. Only ERROR has plural text, and only ERROR and DOWNLOADED have icons.
     */
    public enum Status {
        /** No icon, downloading message. */
        DOWNLOADING(R.string.download_status_downloading, 0, 0, 0),

        /** Error icon, and messages. */
        ERROR(R.string.download_status_error, R.string.download_status_errors, 
                R.drawable.dl_error, R.dimen.download_status_image_size_small),

        /** No icon, queued message. */
        QUEUED(R.string.download_status_queued, 0, 0, 0),

        /** Download complete icon, and downloaded message. */
        DOWNLOADED(R.string.download_status_downloaded, 0, 
                R.drawable.dl_complete, R.dimen.download_status_image_size_medium);

        /**
         * Enum constants are created before this static initializer runs, so initMap can reference
         * them.
         */
        private static Map<DownloadStatus, Status> mStatusToNotificationMap = initMap();

        private final int mSingularStatusTextId;
        private final int mPluralStatusTextId;
        private final int mIconId;
        private final int mIconSize;

        private static Map<DownloadStatus, Status> initMap() {
          Map<DownloadStatus, Status> map = Maps.newHashMap();
          map.put(DownloadStatus.ERROR, Status.ERROR);
          map.put(DownloadStatus.DOWNLOADING, Status.DOWNLOADING);
          map.put(DownloadStatus.QUEUED, Status.QUEUED);
          map.put(DownloadStatus.DOWNLOADED, Status.DOWNLOADED);
          return Collections.unmodifiableMap(map);
        }
        
        /**
         * @param primaryStatusTextId Singular status text
         * @param secondaryStatusTextId Plural status text
         * @param iconId Status image
         * @param iconSizeDimenId Dimension of the status image
         */
        private Status(final int primaryStatusTextId, 
                final int secondaryStatusTextId, 
                final int iconId,
                final int iconSizeDimenId) {

            mSingularStatusTextId = primaryStatusTextId;
            mPluralStatusTextId = secondaryStatusTextId;
            mIconId = iconId;
            mIconSize = iconSizeDimenId;
        }

        /**
         * Returns null for any DownloadStatus not mapped above.
         */
        public static Status lookup(final DownloadStatus status) {
            return mStatusToNotificationMap.get(status);
        }

        /**
         * @return the status at the given ordinal, or {@code null} if out of range.
         */
        public static Status lookup(final int value) {
            // Indexes by ordinal, so it depends on declaration order.
            final Status[] values = values();
            return (value >= 0 && values.length > value) ? values[value] : null;
        }

        /** @return Representative text reference. */
        public int getSingularStatusTextRefId() {
            return mSingularStatusTextId;
        }
        
        public int getPluralStatusTextRefId() {
            return mPluralStatusTextId;
        }

        /** @return Representative drawable reference. */
        public int getIconRefId() {
            return mIconId;
        }
        
        /** @return dimension reference for status image size. */
        public int getIconSize() {
            return mIconSize;
        }
    
    }
}
