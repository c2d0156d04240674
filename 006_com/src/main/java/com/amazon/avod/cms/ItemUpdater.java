/*
 * A CMS action that writes one video's full item to CMS, created only through the nested Builder.
 * run opens an update and resolves thumbnail paths. It then removes every other ASIN that history
 * links to this one from both the carousel and CMS, and builds the item from the last-played time
 * and optional download info. Next it registers the item with DownloadProgressMonitor so later
 * status callbacks reuse it, and writes it. The flags then decide whether the item joins the
 * carousel and whether a thumbnail change is announced. The update is closed on every path, but
 * only CommunicationException is caught.
 */
package com.amazon.avod.cms;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Update;
import com.amazon.kindle.cms.api.VideoItem;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An action to add, update a CMS item.
 */
final class ItemUpdater extends CMSAction {

    // Flags that dictate the behavior of the update, of which there are two.
    public enum Flags {
        /**
         * Flags to add item to Carousel.
         */
        ADD_TO_CAROUSEL,

        /**
         * Flags to notify thumbnail changed.
         */
        NOTIFY_THUMBNAIL_CHANGE
    }

    /**
     * May be null, since the builder does not require it, and it is read only to decide
     * top-of-carousel insertion.
     */
    private final LauncherItem.UpdateReason mUpdateReason;

    // Essential item data needed to satisfy CMS Item Model
    private final String mAsin;
    /**
     * Used both for the thumbnail lookup and for the CMS item itself.
     */
    private final String mTitle;
    private final String mSeriesTitle;
    private final ContentType mContentType;
    /**
     * Built from setImageUrl calls, so it holds only non-empty URLs and any image type may be
     * absent.
     */
    private final ImmutableMap<LauncherItem.CMSImageType, String> mImageTypeToUrlMap;
    /**
     * CMS user ID, used for the carousel removal and insertion, the deletes and the item.
     */
    private final String mUserId;

    // Required dependencies
    private final CMSThumbnailSupplier mThumbnailSupplier;
    private final UserActivityHistoryReader mUserActivityHistoryReader;
    /**
     * Null when the builder got no download info, for example when the monitor found no manager.
     */
    private final DownloadInfo mDownloadInfo;
    /**
     * Receives the finished item through addItem before the item is written.
     */
    private final DownloadProgressMonitor mDownloadProgressMonitor;

    private final CMSConfig mConfig;

    // Variables passed in build that dictate CMS Update behavior
    private final Set<Flags> mFlags;

    /**
     * The only way to get an instance, since the constructor is private; build() validates the
     * fields.
     */
    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Stores the values as given, with all validation in Builder.build. The flag set is kept by
     * reference and is not copied.
     */
    private ItemUpdater(
            @Nonnull final LauncherItem.UpdateReason updateReason,
            @Nonnull final String asin,
            @Nonnull final String title,
            @Nonnull final String seriesTitle,
            @Nonnull final ContentType contentType,
            @Nonnull final ImmutableMap<LauncherItem.CMSImageType, String> imageTypeToUrlMap,
            @Nonnull final String userId,
            @Nonnull final CMSThumbnailSupplier thumbnailSupplier,
            @Nonnull final UserActivityHistoryReader userActivityHistoryReader,
            @Nullable final DownloadInfo downloadInfo,
            @Nonnull final DownloadProgressMonitor downloadProgressMonitor,
            @Nonnull final CMSConfig config,
            @Nonnull final Set<Flags> flags) {
        this.mUpdateReason = updateReason;
        this.mAsin = asin;
        this.mTitle = title;
        this.mSeriesTitle = seriesTitle;
        this.mContentType = contentType;
        this.mImageTypeToUrlMap = imageTypeToUrlMap;
        this.mUserId = userId;
        this.mThumbnailSupplier = thumbnailSupplier;
        this.mUserActivityHistoryReader = userActivityHistoryReader;
        this.mDownloadInfo = downloadInfo;
        this.mDownloadProgressMonitor = downloadProgressMonitor;
        this.mConfig = config;
        this.mFlags = flags;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public void run(final CMSServer server) {
        Update update = null;
        try {
            // Opened first so that the deletes below and the item write all go into the same
            // update.
            update = server.beginUpdate(CMSConstants.CMS_SOURCE_URI);

            // Maps each image type that has a URL to a thumbnail path, using the image map from
            // the builder.
            final ImmutableMap<CMSThumbnailSupplier.Type, String> thumbnails = mThumbnailSupplier.getThumbnailPaths(
                    mAsin, mTitle, mContentType, mImageTypeToUrlMap, false);

            // Find the other ASINs related to this video.
            final Iterable<String> asins = mUserActivityHistoryReader.getRelatedAsins(mAsin);

            // Remove every related ASIN other than this one from the carousel and from CMS.
            for (final String asin : asins) {
                // Example: with related ASINs A, B and C and mAsin B, A and C are removed from the
                // carousel and deleted, while B is kept and rewritten below.
                if (!asin.equals(mAsin)) {
                    server.removeFromCarousel(mUserId, VideoItem.getLibraryUri(), asin, true);
                    update.deleteItem(mUserId, VideoItem.getLibraryUri(), asin);
                }
            }

            // Last-accessed time from history, wrapped as a Date for the item's last-played field.
            final long lastPlayed = mUserActivityHistoryReader.getLastAccessedTimestamp(mAsin);
            final Date lastPlayedTimestamp = new Date(lastPlayed);

            // The download info may be null here, and whether the last-played frame is shown comes
            // from config.
            final VideoItem updatedVideoItem = CMSHelper.createCMSVideoItem(
                    mAsin, mTitle, mSeriesTitle, mContentType, thumbnails, lastPlayedTimestamp, mDownloadInfo,
                    mUserId, mConfig.shouldDisplayLastPlayedFrameOnCMS());

            // Registered before the write, so a status change arriving meanwhile already finds the
            // item. It stays registered even if the write below fails.
            mDownloadProgressMonitor.addItem(updatedVideoItem);

            CMSHelper.updateCMSVideoItem(update, updatedVideoItem);

            // USER_CONSUMPTION puts the item at the top of the carousel, while any other reason,
            // or a null one, makes insertAtTop false.
            if (mFlags.contains(Flags.ADD_TO_CAROUSEL)) {
                final boolean insertAtTop = mUpdateReason == LauncherItem.UpdateReason.USER_CONSUMPTION;
                CMSHelper.addToCarousel(server, mUserId, VideoItem.getLibraryUri(), mAsin, true, insertAtTop);
                DLog.logf("Added item to CMS carousel: item=%s", mAsin);
            }

            // Tells CMS that this ASIN's thumbnail under the library URI has changed.
            if (mFlags.contains(Flags.NOTIFY_THUMBNAIL_CHANGE)) {
                server.notifyThumbnailChange(VideoItem.getLibraryUri(), mAsin);
                DLog.devf("Updating thumbnail for CMS item %s", mAsin);
            }
        } catch (CommunicationException ce) {
            // Only CommunicationException is caught here; any other exception leaves run, though
            // finally still closes the update.
            DLog.exceptionf(ce, " Updating CMS item %s has failed", mAsin);
        } finally {
            // The update is still null here if beginUpdate threw.
            CMSHelper.closeUpdate(update);
        }
    }

    /**
     * Builder for the {@link com.amazon.avod.cms.ItemUpdater}.
     */
    static class Builder {

        /**
         * Asin for this Item, this cannot be null or empty.
         */
        private String mAsin;

        /**
         * Title for the Item, this cannot be null.
         */
        private String mTitle;

        /**
         *  Series title for the Item, this can be null or empty.
         */
        private String mSeriesTitle;

        /**
         * {@link com.amazon.avod.core.constants.ContentType} for the Item, this cannot be null.
         */
        private ContentType mContentType;

        /**
         * mImageTypeToUrlBuilder, this an ImmutableMap builder for
         * {@link LauncherItem.CMSImageType} to URL, this cannot be null.
         */
        private final ImmutableMap.Builder<LauncherItem.CMSImageType, String> mImageTypeToUrlBuilder;

        /**
         * User ID for the Item, this cannot be null or empty
         */
        private String mUserId;

        /**
         * {@link com.amazon.avod.cms.CMSThumbnailSupplier} for the Item, cannot be null.
         */
        private CMSThumbnailSupplier mThumbnailSupplier;

        /**
         * {@link com.amazon.avod.history.UserActivityHistoryReader} for the Item, cannot be null.
         */
        private UserActivityHistoryReader mUserActivityHistoryReader;

        /**
         * {@link com.amazon.avod.cms.DownloadProgressMonitor} for the Item, cannot be null.
         */
        private DownloadProgressMonitor mDownloadProgressMonitor;

        /**
         * {@link com.amazon.avod.cms.CMSConfig} for the Item, cannot be null.
         */
        private CMSConfig mConfig;

        /**
         * {@link LauncherItem.UpdateReason} for the Item.
         */
        private LauncherItem.UpdateReason mUpdateReason;

        /**
         * {@link ItemUpdater.Flags} for the Item, cannot be null.
         */
        private Set<Flags> mFlags;

        /**
         * DownloadInfo for the Item, may be null (for an item not currently downloading).
         */
        private DownloadInfo mDownloadInfo;

        /**
         * The image map builder is created once per Builder, and every other field starts out
         * null.
         */
        private Builder() {
            this.mImageTypeToUrlBuilder = ImmutableMap.builder();
        }

        public Builder setAsin(@Nonnull final String asin) {
            this.mAsin = asin;
            return this;
        }

        public Builder setTitle(@Nonnull final String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * build does not check this value, so a null series title reaches the constructor.
         */
        public Builder setSeriesTitle(@Nullable final String seriesTitle) {
            this.mSeriesTitle = seriesTitle;
            return this;
        }

        public Builder setContentType(@Nonnull final ContentType contentType) {
            this.mContentType = contentType;
            return this;
        }

        public Builder setUserId(@Nonnull final String userId) {
            this.mUserId = userId;
            return this;
        }

        public Builder setThumbnailSupplier(@Nonnull final CMSThumbnailSupplier thumbnailSupplier) {
            this.mThumbnailSupplier = thumbnailSupplier;
            return this;
        }

        public Builder setUserActivityHistoryReader(@Nonnull final UserActivityHistoryReader userActivityHistoryReader) {
            this.mUserActivityHistoryReader = userActivityHistoryReader;
            return this;
        }

        public Builder setDownloadProgressMonitor(@Nonnull final DownloadProgressMonitor downloadProgressMonitor) {
            this.mDownloadProgressMonitor = downloadProgressMonitor;
            return this;
        }

        public Builder setConfig(@Nonnull final CMSConfig config) {
            this.mConfig = config;
            return this;
        }

        public Builder setUpdateReason(@Nonnull final LauncherItem.UpdateReason updateReason) {
            this.mUpdateReason = updateReason;
            return this;
        }

        public Builder setFlags(@Nonnull final Set<Flags> flags) {
            this.mFlags = flags;
            return this;
        }

        /**
         * Null or empty URLs are skipped, so no entry is added for them. ImmutableMap.Builder
         * rejects duplicate keys when it builds, so two non-empty URLs for the same type make
         * build() throw IllegalArgumentException.
         */
        public Builder setImageUrl(@Nonnull final LauncherItem.CMSImageType imageType,
                                          @Nullable final String imageUrl) {
            if (!Strings.isNullOrEmpty(imageUrl)) {
                mImageTypeToUrlBuilder.put(imageType, imageUrl);
            }
            return this;
        }

        /**
         * May be null, and build does not check it.
         */
        public Builder setDownloadInfo(@Nullable final DownloadInfo downloadInfo) {
            this.mDownloadInfo = downloadInfo;
            return this;
        }

        /**
         * Title, content type, thumbnail supplier, history reader, progress monitor, flags and
         * config must be non-null, and the user ID and ASIN must be non-empty. Series title,
         * update reason and download info may be null. A failed check throws NullPointerException
         * or IllegalArgumentException.
         */
        public ItemUpdater build() {
            // fail fast and hard
            checkNotNull(mTitle, "title cannot be null.");
            checkNotNull(mContentType, "content type cannot be null.");
            checkNotNull(mThumbnailSupplier, "CMSThumbnailSupplier cannot be null.");
            checkNotNull(mUserActivityHistoryReader, "UserActivityHistoryReader cannot be null.");
            checkNotNull(mDownloadProgressMonitor, "DownloadProgressMonitor cannot be null.");
            checkNotNull(mFlags, "Flags cannot be null.");
            checkNotNull(mConfig, "CMSConfig cannot be null.");

            // Example: an empty user ID gets past the null checks but fails here with
            // IllegalArgumentException.
            checkArgument(!Strings.isNullOrEmpty(mUserId), "UserId cannot be null or empty.");
            checkArgument(!Strings.isNullOrEmpty(mAsin), "asin  cannot be null or empty");

            // Each call builds a fresh immutable image map from the entries added so far.
            return new ItemUpdater(mUpdateReason, mAsin, mTitle, mSeriesTitle, mContentType, mImageTypeToUrlBuilder.build(),
                    mUserId, mThumbnailSupplier, mUserActivityHistoryReader, mDownloadInfo, mDownloadProgressMonitor,
                    mConfig, mFlags);
        }
    }
}
