/*
 * Turns download status callbacks into CMS updates for video items. ItemUpdater registers each
 * item it writes through addItem, which fills a concurrent map keyed by ASIN, and
 * onDownloadStatusChanged looks the ASIN up there. A cached item gets a DownloadStatusUpdater
 * carrying the new location and total file size. An unknown ASIN is rebuilt from its user activity
 * history row and sent as an ItemUpdater, whose run registers the item so the next change takes
 * the cached path. Both actions go to the CMSActionExecutor, and the download manager is held
 * weakly, so size and download info fall back to 0 or null once it is gone.
 */
package com.amazon.avod.cms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.VideoItem;
import com.google.common.collect.MapMaker;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Monitors actively downloading content, updates CMS if any content's download status changes
 */
class DownloadProgressMonitor implements IDownloadServiceCallback {

    // Weak reference to the download manager, used to query download info at any time
    private final WeakReference<DownloadManager> mDownloadManagerReference;
    /**
     * Items keyed by their ID (the ASIN) as written to CMS. They are filled by addItem from
     * ItemUpdater.run, which may run on another thread than the download callbacks, hence the
     * concurrent map. Nothing in this class removes entries, and a put for an existing ASIN
     * replaces the older item.
     */
    private final ConcurrentMap<String, VideoItem> mActiveDownloads;

    private final CMSActionExecutor mCMSActionExecutor;
    private final UserActivityHistoryReader mUserActivityHistoryReader;
    private final Provider<CMSThumbnailSupplier> mThumbnailSupplier;
    private final CMSConfig mConfig;
    private final CMSManager.CMSUserIdProvider mUserIdProvider;

    DownloadProgressMonitor(
            @Nonnull final CMSActionExecutor executor,
            @Nonnull final UserActivityHistoryReader userActivityHistoryReader,
            @Nonnull final DownloadManager downloadManager,
            @Nonnull final Provider<CMSThumbnailSupplier> thumbnailSupplier,
            @Nonnull final CMSConfig config,
            @Nonnull final CMSManager.CMSUserIdProvider userIdProvider) {
        mCMSActionExecutor = checkNotNull(executor, "executor cannot be null.");
        mUserActivityHistoryReader = checkNotNull(userActivityHistoryReader, "UserActivityHistoryReader cannot be null.");
        // The manager is only null-checked here and is kept through the weak reference set at the
        // end of the constructor, so every later read must handle get() returning null.
        checkNotNull(downloadManager, "DownloadManager cannot be null.");
        mThumbnailSupplier = checkNotNull(thumbnailSupplier, "CMSThumbnailSupplier cannot be null.");
        mConfig = checkNotNull(config, "CMS config cannot be null.");
        mUserIdProvider = checkNotNull(userIdProvider, "CMS user Id Provider cannot be null.");
        // A Guava MapMaker map with concurrency level 1 and room for 8 entries before it resizes;
        // makeMap gives strong keys and values.
        mActiveDownloads = new MapMaker()
                .concurrencyLevel(1)
                .initialCapacity(8)
                .makeMap();
        mDownloadManagerReference = new WeakReference<DownloadManager>(downloadManager);
    }

    /**
     * Called by ItemUpdater.run after it builds the CMS item, so later status changes for the same
     * ASIN take the cached branch. The item ID is the key, and a concurrent map rejects a null
     * key.
     */
    public void addItem(VideoItem videoItem) {
        mActiveDownloads.put(videoItem.getId(), videoItem);
    }

    @Override
    public void onDownloadProgressChanged(@Nonnull final String asin, final float percentage, final long readyToWatch) {
        // Download progress is not reported to CMS
    }

    @Override
    public void onDownloadStatusChanged(@Nonnull final String asin, final DownloadStatus status) {
        DLog.logf("DownloadStatusChanged: asin=%s, status=%s", asin, status);

        // Maps the download status to a CMS location. The three downloading locations below are
        // ignored, so only settled states, for example LOCAL, reach CMS.
        final ItemLocation itemLocation = CMSHelper.getItemLocation(status);
        if (itemLocation != ItemLocation.DOWNLOADING_ACTIVE
                && itemLocation != ItemLocation.DOWNLOADING_QUEUED
                && itemLocation != ItemLocation.DOWNLOADING_ERROR_FAILED) {
            // A null result means no ItemUpdater has registered this ASIN with this monitor yet.
            final VideoItem videoItem = mActiveDownloads.get(asin);
            if (videoItem == null) {
                // We have no cached/current state so fetching fresh data instead.
                final Map<String, Object> activityData = mUserActivityHistoryReader.getAsinRow(asin);
                // With no history row there is nothing to publish, so the change is dropped
                // without any CMS action.
                if (activityData != null) {
                    final String title = (String)activityData.get("title");
                    final String seriesTitle = (String)activityData.get("seriestitle");
                    final ContentType contentType = ContentType.lookup((String)activityData.get("contenttype"));
                    final String imageUrl = (String)activityData.get("image_url");
                    final String heroImageUrl = (String)activityData.get("hero_image_url");
                    final String lastPlayedFrameImageUrl = (String)activityData.get("last_played_frame_image_url");
                    final String obfuscatedMarketplaceId  = (String)activityData.get("user_id");
                    final boolean isAdultContent = (Boolean)activityData.get("is_adult_content");

                    if (isAdultContent) {
                        // This item should not be published to CMS. If it is already in the CMS,
                        // there won't be a VideoItem for it (since we don't cache the item), and
                        // there's nothing we can do.
                        return;
                    }

                    // Empty flags mean the rebuilt item is written but is neither added to the
                    // carousel nor announced as a thumbnail change.
                    final Set<ItemUpdater.Flags> updaterFlags = EnumSet.noneOf(ItemUpdater.Flags.class);

                    // get() returns null once the manager has been collected; the builder accepts
                    // null download info.
                    final DownloadManager downloadManager = mDownloadManagerReference.get();
                    final DownloadInfo downloadInfo;

                    if (downloadManager != null) {
                        downloadInfo = downloadManager.getDownloadInfo(asin);
                    } else {
                        downloadInfo = null;
                    }

                    // No update reason is set on this path. ItemUpdater reads the reason only
                    // inside its carousel branch, which the empty flags skip.
                    final ItemUpdater itemUpdater = ItemUpdater.newBuilder()
                            .setAsin(asin)
                            .setTitle(title)
                            .setSeriesTitle(seriesTitle)
                            .setContentType(contentType)
                            .setImageUrl(LauncherItem.CMSImageType.COVER_ART_IMAGE, imageUrl)
                            .setImageUrl(LauncherItem.CMSImageType.HERO_IMAGE, heroImageUrl)
                            .setImageUrl(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE, lastPlayedFrameImageUrl)
                            .setUserId(mUserIdProvider.getUserIdForCMS(obfuscatedMarketplaceId))
                            .setThumbnailSupplier(mThumbnailSupplier.get())
                            .setUserActivityHistoryReader(mUserActivityHistoryReader)
                            .setDownloadInfo(downloadInfo)
                            .setDownloadProgressMonitor(this)
                            .setFlags(updaterFlags)
                            .setConfig(mConfig)
                            .build();
                    mCMSActionExecutor.submit(itemUpdater); // process asin on worker thread
                }
            } else {
                // Stays 0 when the manager is gone or has no info for the ASIN.
                // DownloadStatusUpdater accepts 0 but rejects negative sizes. For example, info
                // reporting a total of 734003200 is passed on as that size.
                long contentSize = 0;
                final DownloadManager downloadManager = mDownloadManagerReference.get();
                if (downloadManager != null) {
                    final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(asin);
                    if (downloadInfo != null) {
                        contentSize = downloadInfo.getTotalFileSize();
                    }
                }
                // The cached item supplies the title, images, flags and user, and only the
                // location and size come from this callback.
                mCMSActionExecutor.submit(
                        new DownloadStatusUpdater(
                                videoItem,
                                itemLocation,
                                contentSize,
                                mUserActivityHistoryReader,
                                mConfig,
                                mUserIdProvider));
            }
        }
    }
}
