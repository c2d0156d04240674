package com.amazon.avod.graphics.download;

import android.content.Context;
import android.os.Handler;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.acos.PlatformStorage;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.factory.SicsCacheFactory;
import com.amazon.avod.graphics.threading.SicsBackgroundThreadingModel;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Supports the downloading and eviction of images to and from the SICS cache.
 */
public class ImageDownloader {

    /**
     * The size used for the SICS cache's memory settings.
     * <p>
     * NOTE: we only need a disk cache, so allow for the smallest memory footprint.
     */
    private static final int CACHE_SIZE = 1;

    /**
     * An indicator that no error occurred during a download or eviction operation.
     */
    private static final int NO_ERRORS = 0;

    /**
     * Performance profiler trace ID for execution of {@link #downloadImagesSync}.
     */
    private static final String DOWNLOAD_IMAGES_TRACE = ImageDownloader.class.getSimpleName() + ":" + "DownloadImages";

    /**
     * Performance profiler trace ID for execution of {@link #evictImagesSync}.
     */
    private static final String EVICT_IMAGES_TRACE = ImageDownloader.class.getSimpleName() + ":" + "EvictImages";

    /**
     * Performance profiler trace ID for execution of {@link #shutdown}.
     */
    private static final String SHUTDOWN_TRACE = ImageDownloader.class.getSimpleName() + ":" + "Shutdown";

    /**
     * The disk cache that this {@link ImageDownloader} targets.
     */
    private ISicsCache mSicsCache;

    /**
     * A list of operations that will be executed when the SICS cache is ready. Requests are added here
     * while the {@link #mSicsCache} instance is not ready.
     */
    private final List<Runnable> mQueuedRequests = Lists.newLinkedList();

    /**
     * A handler upon which all operations requiring access to the SICS cache occur.
     */
    private final Handler mSicsHandler;

    /**
     * Used to share downloaded image files when they are stored in shared storage.
     */
    private final FileSharer mFileSharer;

    /**
     * Whether the image download operation should check if the resulting images should be shared.
     */
    private final boolean mShouldUseFileSharer;

    /**
     * The full, absolute file path to which images should be downloaded.
     */
    @Nullable
    private final String mFilePath;

    /**
     * Constructs a new instance of the {@link ImageDownloader}.
     *
     * @param platformStorage
     *            used to determine whether the cache lives in shared storage
     * @param fileSharer
     *            used to share downloaded images located in shared storage
     * @param context
     *            the context against which the disk cache will be accessed
     * @param sicsHandler
     *            A handler upon which all cache-specific operations will be executed
     * @param cacheName
     *            the name of the SICS cache
     * @param imageCacheFilepath
     *            the base file path for the SICS cache; this can be null if the cache can be stored in default location
     */
    @VisibleForTesting
    ImageDownloader(@Nonnull final PlatformStorage platformStorage, @Nonnull final FileSharer fileSharer, @Nonnull final Context context,
            @Nonnull final Handler sicsHandler, @Nonnull final String cacheName, @Nullable final String imageCacheFilepath) {
        // context and cacheName are only used later, inside the task posted to the SICS handler,
        // so they are checked here, where a null fails at construction instead of on the handler
        // thread.
        Preconditions.checkNotNull(context);
        mSicsHandler = Preconditions.checkNotNull(sicsHandler);
        Preconditions.checkNotNull(cacheName);
        mFileSharer = fileSharer;

        // Only images stored under the shared storage root need to be shared.
        if (platformStorage.isSharedStoragePresent()) {
            // Sharing is needed only when the cache path lies under the shared storage root. A
            // null path means the default location, which is treated as not shared. The test is a
            // plain string prefix match against the root's absolute path.
            mShouldUseFileSharer = imageCacheFilepath != null
                    && imageCacheFilepath.startsWith(platformStorage.getSharedStorageRootDir().getAbsolutePath());
        } else {
            mShouldUseFileSharer = false;
        }

        mFilePath = imageCacheFilepath;

        // The SICS cache is created on the SICS thread.
        mSicsHandler.post(new Runnable() {
            @Override
            public void run() {
                mSicsCache = createCache(context, cacheName, imageCacheFilepath);
            }
        });
    }

    /**
     * Constructs a new instance of the {@link ImageDownloader}.
     *
     * @param platformStorage
     *            used to determine whether the cache lives in shared storage
     * @param context
     *            the context against which the disk cache will be accessed
     * @param sicsHandler
     *            A handler upon which all cache-specific operations will be executed
     * @param cacheName
     *            the name of the SICS cache
     * @param imageCacheFilepath
     *            the base file path for the SICS cache; this can be null if the cache can be stored in default location
     */
    public ImageDownloader(@Nonnull final PlatformStorage platformStorage, @Nonnull final Context context,
                           @Nonnull final Handler sicsHandler, @Nonnull final String cacheName, @Nullable final String imageCacheFilepath) {
        // Uses the FileSharer from FileSharer.getInstance(); the other constructor lets a
        // different FileSharer be supplied.
        this(platformStorage, FileSharer.getInstance(), context, sicsHandler, cacheName, imageCacheFilepath);
    }

    /**
     * Downloads the images in the given list and blocks until all of the downloads have completed.
     * This does not need to be invoked from the main thread.
     *
     * @param fileIdentifiers
     *            The full set of filenames that need to be downloaded.
     * @return A set of all {@link IFileIdentifier} that could not be successfully downloaded. An
     *         empty set is returned if no errors occur.
     */
    public ImmutableSet<IFileIdentifier> downloadAndWaitForAllImages(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers) {
        Preconditions.checkNotNull(fileIdentifiers);

        final ImmutableSet.Builder<IFileIdentifier> failedImageDownloadBuilder = ImmutableSet.builder();
        final ImmutableSet.Builder<IFileIdentifier> successImageDownloadBuilder = ImmutableSet.builder();
        final AtomicInteger errorCount = new AtomicInteger(NO_ERRORS);

        // One count per identifier. Each success or error callback releases one. ImmutableSet
        // holds no duplicates, so each id is counted once. An empty set gives a zero latch, so the
        // wait loop is skipped and an empty set is returned.
        final CountDownLatch latch = new CountDownLatch(fileIdentifiers.size());
        final ISicsObserver sicsObserver = new ISicsObserver() {

            @Override
            public void onSicsReady() {
                // Not used.
            }

            @Override
            public void onSicsImageChanged(final ISicsImage image) {
                latch.countDown();
                successImageDownloadBuilder.add(image.getFileIdentifier());
                DLog.devf("Downloaded image %s successfully", image.getFileIdentifier().getDlFilename());
                DLog.devf("%d more image(s) remain", latch.getCount());
            }

            @Override
            public void onSicsError(final ISicsImage image, final SicsError error) {
                failedImageDownloadBuilder.add(image.getFileIdentifier());
                latch.countDown();
                errorCount.getAndIncrement();
                DLog.errorf("Failed to download image  %s", image.getFileIdentifier().getDlFilename());
                DLog.errorf("%d more image(s) remain", latch.getCount());
            }
        };

        // Enqueue the download attempts.
        downloadImagesAsync(fileIdentifiers, sicsObserver);

        // Simply sit and listen for the downloads to complete.
        try {
            // Progress is checked once a minute. await returns early only when the count reaches
            // zero, otherwise after the full minute. If no callback arrived during that minute,
            // the wait stops. Example: 3 images, two report in the first minute and the third
            // never does. The second minute shows no change, so the wait ends after about two
            // minutes and the third id is returned as failed.
            long previousCount = latch.getCount();
            while (previousCount > 0) {
                latch.await(1, TimeUnit.MINUTES);

                if (latch.getCount() == previousCount) {
                    // We've timed out while awaiting the image download
                    errorCount.getAndIncrement();

                    // These are the ones that succeeded! We want the downloads we didn't accomplish
                    final ImmutableSet<IFileIdentifier> succeededDownloads = successImageDownloadBuilder.build();

                    // Every id not yet reported as succeeded is added, which can include an id
                    // already recorded as failed. The builder drops that duplicate when the set is
                    // built.
                    for (final IFileIdentifier id : fileIdentifiers) {
                        if (!succeededDownloads.contains(id)) {
                            // Add the ones we never got to download
                            failedImageDownloadBuilder.add(id);
                        }
                    }
                    break;
                }
                previousCount = latch.getCount();
            }

        } catch (final InterruptedException e) {
            // An interrupt ends the wait with only the failures reported so far. Ids still in
            // flight are not added.
            DLog.error("Images failed to download");
            errorCount.getAndIncrement();
        }

        return failedImageDownloadBuilder.build();
    }

    /**
     * Downloads the images in the given list asynchronously.
     *
     * @param fileIdentifiers
     *              The full set of filenames that need to be downloaded.
     * @param isicsObserver
     *              An optional observer to be notified when a particular download has completed.
     */
    public void downloadImagesAsync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
                                    @Nullable final ISicsObserver isicsObserver) {
        Preconditions.checkNotNull(fileIdentifiers);

        // The ImageDownloader needs to be notified when the download has actually occurred.
        final ISicsObserver isicsObserverToUse;
        // The caller's observer is wrapped so the file is shared before the caller hears of the
        // success. Without sharing, no wrapper is made and a null observer is passed straight
        // through.
        if (mShouldUseFileSharer) {
            isicsObserverToUse = new ISicsObserver() {

                @Override
                public void onSicsReady() {
                    if (isicsObserver != null) {
                        isicsObserver.onSicsReady();
                    }
                }

                @Override
                public void onSicsImageChanged(final ISicsImage image) {
                    final IFileIdentifier fileId = image.getFileIdentifier();
                    // mFilePath is non-null here because mShouldUseFileSharer requires it.
                    // Example: "images" and "a.jpg" give "images/a.jpg" on a platform whose
                    // separator is "/".
                    final String imageFilePath = mFilePath + File.separator + fileId.getDlFilename();
                    mFileSharer.shareFile(imageFilePath, FilePermissions.READ_WRITE);

                    if (isicsObserver != null) {
                        isicsObserver.onSicsImageChanged(image);
                    }
                }
                @Override
                public void onSicsError(final ISicsImage image, final SicsError error) {
                    if (isicsObserver != null) {
                        isicsObserver.onSicsError(image, error);
                    }
                }
            };
        } else {
            isicsObserverToUse = isicsObserver;
        }

        final ISicsObserver observer = isicsObserverToUse;
        final Runnable downloadRequest = new Runnable() {
            @Override
            public void run() {
                downloadImagesSync(fileIdentifiers, observer);
            }
        };

        // Readiness is checked inside the posted task rather than here because mSicsCache is
        // assigned on the handler thread.
        mSicsHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requests arriving before the cache is ready are held in posting order and run by
                // OnCacheReadyHandler. Downloads and evictions share this one list, so their
                // relative order is kept.
                if (mSicsCache == null || !mSicsCache.isReady()) {
                    // The SICS cache will eventually be instantiated on the SICS thread.
                    // Yet, we should implicitly queue all download/eviction operations that occur before
                    // that point. This request must also be queued in order to respect FIFO on the SICS thread.

                    mQueuedRequests.add(downloadRequest);
                } else {
                    // The SICS cache is ready, perform the download immediately.
                    downloadRequest.run();
                }
            }
        });
    }

    /**
     * Blocks execution in order to download image files to SICS.
     *
     * @param fileIdentifiers
     *              The full set of filenames that need to be downloaded.
     * @param observer
     *              An optional observer to be notified of download results.
     */
    private void downloadImagesSync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
                                    @Nullable final ISicsObserver observer) {
        // Runs on the SICS handler, either directly after a readiness check or from the ready
        // callback.
        Preconditions.checkNotNull(fileIdentifiers);

        Profiler.beginTrace(DOWNLOAD_IMAGES_TRACE, 2);

        // Request each image file separately, one transaction per image.
        for (final IFileIdentifier fileId : fileIdentifiers) {
            try {
                DLog.devf("Pre-downloading image for url=%s, local file=%s", fileId.getFilename(), fileId.getDlFilename());

                // One transaction per image, so a failing request is logged and the loop moves on
                // to the rest. The observer may get no callback for that id. A waiting
                // downloadAndWaitForAllImages then sees it only through its one-minute no-progress
                // check.
                mSicsCache.startTransaction();
                SicsUtils.requestDownloaded(mSicsCache, fileId, observer);
                mSicsCache.commitTransaction();

            } catch (final SicsException e) {
                DLog.errorf("Error pre-downloading image for url=%s, local file=%s", fileId.getFilename(), fileId.getDlFilename());
                DLog.exception(e);
            }
        }

        Profiler.endTrace(DOWNLOAD_IMAGES_TRACE, 2);
    }

    /**
     * Returns the downloaded image from SICS, if any.
     *
     * @param fileIdentifier
     *              The image file we might be expecting in SICS.
     *
     * @return The image, if it's currently downloaded to disk and the SICS cache is ready.
     *         This method does NOT guarantee the drawable is available in memory.
     */
    public Optional<ISicsImage> getDownloadedImage(@Nonnull final IFileIdentifier fileIdentifier) {
        // Never waits or queues. The result is absent when the cache is not yet created or not
        // ready, or when the image is in any state other than Downloaded. A present result only
        // means the file is on disk.
        Preconditions.checkNotNull(fileIdentifier);
        try {
            if (mSicsCache != null && mSicsCache.isReady()) {
                final ISicsImage image = mSicsCache.get(fileIdentifier);
                if (image.getImageState(SicsOperationProgress.Current) == SicsImageState.Downloaded) {
                    return Optional.of(image);
                }
            } else {
                return Optional.absent();
            }
        } catch (final SicsNotReadyException e) {
            return Optional.absent();
        }
        return Optional.absent();
    }

    /**
     * Evict images from the SICS disk cache asynchronously.
     *
     * @param fileIdentifiers
     *              The set of filenames that need to be evicted.
     * @param observer
     *              An optional observer to be notified when a particular eviction has completed.
     */
    public void evictImagesAsync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
                                 @Nullable final ISicsObserver observer) {
        Preconditions.checkNotNull(fileIdentifiers);

        final Runnable evictRequest = new Runnable() {
            @Override
            public void run() {
                evictImagesSync(fileIdentifiers, observer);
            }
        };

        // Posted to the SICS handler and queued while the cache is not ready, the same way as
        // downloads.
        mSicsHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSicsCache.isReady()) {
                    // The SICS cache will eventually be instantiated on the SICS thread.
                    // Yet, we should implicitly queue all download/eviction operations that occur before
                    // that point. This request must also be queued in order to respect FIFO on the SICS thread.

                    mQueuedRequests.add(evictRequest);
                } else {
                    // The SICS cache is ready, perform the eviction immediately.
                    evictRequest.run();
                }
            }
        });
    }

    /**
     * Blocks execution in order to evict image files from SICS.
     *
     * @param fileIdentifiers
     *              The full set of filenames that need to be evicted.
     * @param observer
     *              An optional observer to be notified of eviction results.
     */
    private void evictImagesSync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
                                 @Nullable final ISicsObserver observer) {
        Preconditions.checkNotNull(fileIdentifiers);

        Profiler.beginTrace(EVICT_IMAGES_TRACE, 2);

        // For each image file, request that it be evicted from memory and disk.
        for (final IFileIdentifier fileId : fileIdentifiers) {
            try {
                // One transaction per image, as for downloads. A failure is only logged and the
                // next id is tried.
                mSicsCache.startTransaction();
                SicsUtils.requestNotLoaded(mSicsCache, fileId, observer);
                mSicsCache.commitTransaction();
            } catch (final SicsException e) {
                DLog.errorf("Image could not be evicted from disk url=%s, local file=%s", fileId.getFilename(), fileId.getDlFilename());
            }
        }

        Profiler.endTrace(EVICT_IMAGES_TRACE, 2);
    }

    /**
     * Shuts-down the SICS cache. This should be invoked when the disk cache is no longer needed, but prior to deleting the disk cache's files.
     */
    public void shutdown() {
        // The trace is closed in finally, so begin and end stay paired when the cache reports it
        // is not ready.
        Profiler.beginTrace(SHUTDOWN_TRACE, 2);
        try {
            mSicsCache.shutdown();
        } catch (final SicsNotReadyException e) {
            DLog.exception(e);
        } finally {
            Profiler.endTrace(SHUTDOWN_TRACE, 2);
        }
    }

    /**
     * Creates the {@link ISicsCache} instance that is necessary for anything in this class to work.
     *
     * @param context
     *            the context against which the disk cache will be accessed
     * @param cacheName
     *            the name of the SICS cache
     * @param imageCacheFilepath
     *            the base file path for the {@link ISicsCache}; this can be null if the cache can be stored in default location
     * @return SICS cache instance the {@link ImageDownloader} will use to download and store images to disk
     */
    private ISicsCache createCache(final Context context, final String cacheName, final String imageCacheFilepath) {
        // Runs on the SICS handler, from the task posted by the constructor.
        final SicsCacheConfig cacheConfig = SicsCacheConfig.newBuilder()
                .setCacheName(cacheName)
                .setAvailableCacheSize(CACHE_SIZE)
                .setMaxImageWidth(CACHE_SIZE)
                .setMaxImageHeight(CACHE_SIZE)
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setThreadingModel(SicsBackgroundThreadingModel.newThreadingModel(context))
                .setImageCacheFilepath(imageCacheFilepath)
                .build();

        // Registering the ready observer at creation means every cache built here has the handler
        // that runs mQueuedRequests.
        final ISicsCache sicsCache = SicsCacheFactory.create(context, cacheConfig);
        // In order to know when to process any incoming requests, we must listen to the cache's readiness.
        sicsCache.registerObserver(new OnCacheReadyHandler());

        return sicsCache;
    }

    /**
     * Processes any {@link Runnable}s that were previously queued while waiting on the SICS cache to become ready.
     */
    private class OnCacheReadyHandler implements ISicsObserver {

        @Override
        public void onSicsReady() {
            // Runs the held requests in the order they were added, once the cache reports ready.
            // Image change and error callbacks are ignored.
            for (final Runnable request : mQueuedRequests) {
                request.run();
            }
        }

        @Override
        public void onSicsImageChanged(final ISicsImage image) {
            // Nothing to do here
        }

        @Override
        public void onSicsError(final ISicsImage image, final SicsError error) {
            // Nothing to do here
        }
    }
}
