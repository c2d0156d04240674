package com.amazon.avod.download.internal;

import android.content.Context;

import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.cms.LauncherItem;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.download.LocalLibraryItemFetcher;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.DownloadsLoadedListener;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;
import com.amazon.avod.playbackclient.resume.internal.BookmarkKey;
import com.amazon.avod.playbackclient.resume.internal.TimecodeUtils;
import com.amazon.avod.playbackclient.utils.MultiTrackAudioUtils;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Provides a thread-safe DownloadManager by wrapping DownloadManager with a single-threaded executor.
 * All the public APIs will run the calls in-order in a single-threaded executor that is different from the calling thread.
 */
public class DownloadManagerExecutor implements DownloadsLoadedListener {
    /**
     * This is the single-threaded executor that is responsible for running all the calls to DownloadManager.
     */
    private final ExecutorService mExecutor = NamedExecutors.newSingleThreadExecutor(
            "AIV.DownloadManagerExecutor",
            Profiler.TRACE_LV_2
    );

    private final DownloadManager mDownloadManager;
    private final AccountManager mAccountManager;
    private final UserConfig mUserConfig;
    private final UserActivityHistory mUserActivityHistory;
    private final AsinResolver mAsinResolver;
    private final LocalLibraryItemFetcher mLibraryItemFetcher;
    private final BookmarkCacheProxy mBookmarkCacheProxy;
    private final MultiTrackAudioUtils mMultiTrackAudioUtils;

    /**
     * Maps a download's ASIN to its library item. Queue tasks and status events write it on the
     * executor thread, onDownloadsLoaded writes it on its caller's thread, and the getters read it
     * on caller threads, so every access holds the map's own lock.
     */
    private final Map<String, LibraryItem> mLibraryItemCache = Maps.newHashMap();

    @VisibleForTesting
    DownloadManagerExecutor(final DownloadManager downloadManager,
                            final AccountManager accountManager,
                            final UserConfig userConfig,
                            final UserActivityHistory userActivityHistory,
                            final AsinResolver asinResolver,
                            final LocalLibraryItemFetcher libraryItemFetcher,
                            final BookmarkCacheProxy bookmarkCacheProxy,
                            final MultiTrackAudioUtils multiTrackAudioUtils) {
        mUserConfig = userConfig;
        mDownloadManager = downloadManager;
        mAccountManager = accountManager;
        mUserActivityHistory = userActivityHistory;
        mAsinResolver = asinResolver;
        mLibraryItemFetcher = libraryItemFetcher;
        mBookmarkCacheProxy = bookmarkCacheProxy;
        mMultiTrackAudioUtils = multiTrackAudioUtils;
        // Registering here means status events start updating the cache as soon as the object
        // exists. shutdownExecutor removes this same callback. Field initializers run before this
        // body, so mDownloadCallback is already set.
        listenToDownloadEvent(mDownloadCallback);
    }

    public DownloadManagerExecutor(final DownloadManager downloadManager,
                                   final AccountManager accountManager,
                                   final ExternalLauncherNotifier launcherNotifier,
                                   final DBOpenHelperFactory dbOpenHelperFactory,
                                   final BookmarkCacheProxy bookmarkCacheProxy,
                                   final Context context) {
        // Builds the default collaborators. The test constructor takes them directly instead.
        this(downloadManager, accountManager, UserConfig.getInstance(), new UserActivityHistory(accountManager, launcherNotifier, dbOpenHelperFactory), new AsinResolver(),
                new LocalLibraryItemFetcher(dbOpenHelperFactory), bookmarkCacheProxy, new MultiTrackAudioUtils());
    }

    /**
     * Reloads all the downloads.
     *
     * @param restartInProgressJob
     *            Whether to restart the job that was in the process of downloading before the reload.
     */
    public void reload(final boolean restartInProgressJob) {
        // The reload runs as a task on the executor, so it happens after any call queued before
        // it.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.logf("Reloading all downloads %s restart of the job in progress.", restartInProgressJob ? "with" : "w/o");
                mDownloadManager.reload(restartInProgressJob);
            }
        });
    }

    /**
     * Refreshes the status of each download.
     */
    public void refreshDownloadStatus() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.log("Refreshing download status.");
                mDownloadManager.refreshDownloadStatus();
            }
        });
    }

    /**
     * Queues the item for download.
     *
     * @param item
     *            The item to be downloaded.
     * @param downloadQualityOption
     *            The user selected download quality.
     * @param downloadNow
     *            Whether to download now or at the end of the queue.
     * @param audioFormat
     *            The audio format being downloaded.
     */
    public void queueDownload(final Item item, final MediaQuality downloadQualityOption,
            final boolean downloadNow, final AudioFormat audioFormat) {

        // Checked on the calling thread so a null item fails there. Inside the task, the exception
        // would not reach the caller.
        Preconditions.checkNotNull(item, "Cannot queue download for null item");

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                queueDownloadInternal(item, downloadQualityOption, downloadNow, audioFormat);
            }
        });
    }

    /**
     * Retries the download for the title.
     *
     * @param asin
     *            The ASIN for which the download should be retried.
     */
    public void retryDownload(final String asin) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.logf("Retrying download for [%s].", asin);
                mDownloadManager.retryDownload(asin);
            }
        });
    }

    /**
     * Makes the download for the given ASIN the active download.
     *
     * @param asin
     *            The ASIN whose download should become active.
     */
    public void makeActiveDownload(final String asin) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.logf("Resuming download for [%s].", asin);
                mDownloadManager.makeActiveDownload(asin);
            }
        });
    }

    /**
     * Disables all downloads.
     */
    public void disableAllDownloads() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.log("Disabling all downloads.");
                mDownloadManager.disableAllDownloads();
            }
        });
    }

    /**
     * Removes the download for the given ASIN.
     *
     * @param asin
     *            The ASIN for which the download will be removed.
     */
    public void removeDownload(final String asin) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.logf("Removing download for [%s].", asin);
                mDownloadManager.removeDownload(asin);
            }
        });
    }

    /**
     * Restart the download for the title. Removes the existing download and queues a new download.
     *
     * @param item
     *            The item to be downloaded.
     * @param downloadQualityOption
     *            The user selected download quality.
     * @param downloadNow
     *            Whether to download now or at the end of the queue.
     * @param audioFormat
     *            The audio format being downloaded.
     */
    public void restartDownload(final Item item, final MediaQuality downloadQualityOption,
            final boolean downloadNow, final AudioFormat audioFormat) {

        Preconditions.checkNotNull(item, "Cannot restart download for null item");

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Removal and re-queue run in one task, so no other queued call can run between
                // them. The same resolver gives the ASIN that queueDownloadInternal queues under.
                final String downloadAsin = mAsinResolver.getDownloadAsinToUse(item);
                DLog.logf("Removing download for [%s].", downloadAsin);
                mDownloadManager.removeDownload(downloadAsin);

                queueDownloadInternal(item, downloadQualityOption, downloadNow, audioFormat);
            }
        });
    }

    /**
     * Registers a callback for download events.
     *
     * @param callback
     *            The method to be called back with the download event.
     */
    public void listenToDownloadEvent(final IDownloadServiceCallback callback) {
        // Registration and the queries below call the download manager directly on the caller's
        // thread, not through the executor.
        mDownloadManager.listenToDownloadEvent(callback);
    }

    /**
     * Unregisters the download callback.
     *
     * @param callback
     *            The callback that was previously provided with listenToDownloadEvent.
     */
    public void stopListenToDownloadEvent(final IDownloadServiceCallback callback) {
        mDownloadManager.stopListenToDownloadEvent(callback);
    }

    /**
     * @return Whether or not downloads are enabled.
     */
    public boolean isDownloadEnabled() {
        return mDownloadManager.isDownloadEnabled();
    }

    /**
     * @return A list of download infos for all downloads tracked by the DownloadManager.
     */
    public ImmutableList<ClientDownloadInfo> getAllDownloadInfos() {
        final List<DownloadInfo> allInfos = mDownloadManager.getAllDownloadInfos();

        // A null or empty list gives an empty list, never null.
        if (allInfos == null || allInfos.isEmpty()) {
            return ImmutableList.of();
        }

        final ImmutableList.Builder<ClientDownloadInfo> builder = new ImmutableList.Builder<ClientDownloadInfo>();

        for (final DownloadInfo info : allInfos) {
            final LibraryItem libraryItem;
            synchronized (mLibraryItemCache) {
                libraryItem = mLibraryItemCache.get(info.getAsin());
            }

            // Downloads without a cached library item are skipped.
            if (libraryItem != null) {
                builder.add(new ClientDownloadInfo(info, libraryItem));
            }
        }

        return builder.build();
    }

    /**
     * Returns the download info for the given ASIN.
     *
     * @param asin
     *            The ASIN for which the download info will be returned.
     * @return The download information for the provided ASIN
     */
    public ClientDownloadInfo getDownloadInfo(final String asin) {
        // Returns null both when no download exists and when its library item is not cached. The
        // cache lookup uses the ASIN reported by the download info.
        final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(asin);
        if (downloadInfo != null) {
            final LibraryItem libraryItem;
            synchronized (mLibraryItemCache) {
                libraryItem = mLibraryItemCache.get(downloadInfo.getAsin());
            }

            if (libraryItem != null) {
                return new ClientDownloadInfo(downloadInfo, libraryItem);
            }
        }

        return null;
    }

    /**
     * Returns the download info of the in progress download, or null if there is none.
     *
     * @return The download information of the in progress download.
     */
    public ClientDownloadInfo getCurrentDownloadInfo() {
        // Null when nothing is downloading, and also when that download's library item is not
        // cached.
        final DownloadInfo downloadInfo = mDownloadManager.getCurrentDownloadInfo();
        if (downloadInfo != null) {
            final LibraryItem libraryItem;
            synchronized (mLibraryItemCache) {
                libraryItem = mLibraryItemCache.get(downloadInfo.getAsin());
            }

            if (libraryItem != null) {
                return new ClientDownloadInfo(downloadInfo, libraryItem);
            }
        }

        return null;
    }

    /**
     * @param asin
     *            Asin for which to check the download status.
     * @return true if the given ASIN is currently downloading.
     */
    public boolean isCurrentDownload(final String asin) {
        return mDownloadManager.isCurrentDownload(asin);
    }

    /**
     * Queues the item for download.
     *
     * @param item
     *            The item to be downloaded.
     * @param downloadQualityOption
     *            The user selected download quality.
     * @param downloadNow
     *            Whether to download now or at the end of the queue.
     * @param audioFormat
     *            The audio format being downloaded.
     */
    private void queueDownloadInternal(final Item item, final MediaQuality downloadQualityOption, final boolean downloadNow,
            final AudioFormat audioFormat) {

        // The resolved download ASIN keys the bookmark and the video specification. A null one
        // throws here, inside the executor task, before anything is saved or queued.
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(item);
        Preconditions.checkNotNull(downloadAsin, "Null download asin for item %s", item);

        // The item is saved and cached before queueDownload below. Status callbacks for this
        // download run later on this same executor, so they and the getters already find its
        // library item.
        final LibraryItem libraryItem = mLibraryItemFetcher.saveToLocalDatabase(item);

        synchronized (mLibraryItemCache) {
            mLibraryItemCache.put(libraryItem.getAsin(), libraryItem);
        }

        /*
         * Cache the item's bookmark under the download asin.
         */
        final Bookmark bookmark = TimecodeUtils.bookmarkFromItem(item);
        final BookmarkKey bookmarkKey = BookmarkKey.newKeyOrNull(mAccountManager.getLoggedInAccountIDFromCache(), downloadAsin);
        // Skipped when the item has no bookmark or no key can be built from the cached account ID.
        if (bookmark != null && bookmarkKey != null) {
            mBookmarkCacheProxy.setBookmark(bookmarkKey, bookmark);
        }

        final String requestedDownloadLanguageCode = mUserConfig.getAudioLanguageToDownload();

        final ImmutableList<String> downloadLanguages = mMultiTrackAudioUtils.createDownloadLanguageList(downloadAsin, item, audioFormat,
                requestedDownloadLanguageCode);

        // Covers the whole title from zero. Runtime is read as milliseconds, so 5,400,000 gives a
        // 90-minute span.
        final VideoSpecification downloadVideoSpecification = VideoSpecification.newBuilder()
                .setTitleId(downloadAsin)
                .setStartTime(TimeSpan.ZERO)
                .setDuration(TimeSpan.fromMilliseconds(item.getRuntime()))
                .setMediaQuality(downloadQualityOption)
                .setAudioFormat(audioFormat)
                .setAudioTrackIds(downloadLanguages)
                .build();

        DLog.logf("Queueing [%s] to download %s.", item, downloadNow ? "now" : "at the end of the line");

        mDownloadManager.queueDownload(downloadVideoSpecification, downloadNow);

        // Recorded only after queueDownload returns without throwing.
        mUserActivityHistory.add(LauncherItem.UpdateReason.USER_RELATED_ACTION, item);
    }

    public void shutdownExecutor() {
        // Unregistering first stops status events from posting new tasks. After shutdown the
        // executor accepts no new tasks, including those posted by this class's public methods.
        // Tasks already queued still run, and shutdown does not wait for them.
        stopListenToDownloadEvent(mDownloadCallback);
        mExecutor.shutdown();
    }

    /**
     * Reads the local database on the current thread. A null ASIN changes nothing.
     */
    private void updateLibraryItemForAsinSync(final String asin) {
        if (asin == null) {
            return;
        }

        final LibraryItem libraryItem = mLibraryItemFetcher.fetchFromLocalDatabase(asin);

        synchronized (mLibraryItemCache) {
            if (libraryItem == null) {
                // No library item stored for this asin, so drop it from the cache.
                mLibraryItemCache.remove(asin);
            } else {
                mLibraryItemCache.put(asin, libraryItem);
            }
        }
    }

    /**
     * Clears the cached bookmark for the given account and asin.
     */
    private void clearCachedCloudBookmark(final String accountId, final String asin) {
        // When no key can be built, nothing is cleared.
        final BookmarkKey bookmarkKey = BookmarkKey.newKeyOrNull(accountId, asin);
        if (bookmarkKey != null) {
            mBookmarkCacheProxy.clearBookmark(bookmarkKey);
        }
    }

    /**
     * Only ASINs in the list are refreshed; cache entries for other ASINs stay as they are. A null
     * list changes nothing.
     */
    private void updateAllLibraryItemsSync() {
        final List<DownloadInfo> allInfos = mDownloadManager.getAllDownloadInfos();

        if (allInfos == null) {
            return;
        }

        for (final DownloadInfo info : allInfos) {
            updateLibraryItemForAsinSync(info.getAsin());
        }
    }

    /**
     * Progress events are ignored; only status changes touch the cache and bookmarks.
     */
    private final IDownloadServiceCallback mDownloadCallback = new IDownloadServiceCallback() {
        @Override
        public void onDownloadProgressChanged(String asin, float downloadProgress, long downloadSizeRemaining) { }

        @Override
        public void onDownloadStatusChanged(final String asin, final DownloadStatus downloadStatus) {

            // Work in the internal single threaded executor thread.
            DownloadManagerExecutor.this.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Running here serializes the database read and cache write with the queue and
                    // remove tasks.
                    updateLibraryItemForAsinSync(asin);

                    if (downloadStatus == DownloadStatus.DELETED) {
                        // The account is read when the task runs, not when the event arrived.
                        clearCachedCloudBookmark(mAccountManager.getLoggedInAccountIDFromCache(), asin);
                    }
                }
            });
        }
    };

    /**
     * Runs on the caller's thread, not the executor. The cache updates still take the lock.
     */
    @Override
    public void onDownloadsLoaded() {
        updateAllLibraryItemsSync();
    }
}
