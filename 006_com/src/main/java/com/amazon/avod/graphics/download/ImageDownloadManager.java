package com.amazon.avod.graphics.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.avod.acos.PlatformStorage;
import com.amazon.avod.graphics.util.ImageDiskUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ProfiledHandlerThread;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * A class to download and cache SICS images in a background thread.
 *
 * <h>Initialization</h>
 * Initialize the ImageDownloadManager (must be initialized before downloads will work):
 * <pre>
 *   ImageDownloadManager.getInstance().initialize(context, platformStorage);
 * </pre>
 *
 * <h>Downloading Images</h>
 * Download a collection of file IDs, and wait on them synchronously.
 * <pre>
 *   ImageDownloadManager.getInstance().downloadAndWaitForAllImages(ImmutableSet<IFileIdentifier>);
 * </pre>
 *
 * Supply an ISicsObserver to download asynchronously and be notified about the requested images.
 * <pre>
 *   ImageDownloadManager.getInstance().downloadImagesAsync(ImmutableSet<IFileIdentifier>, ISicsObserver);
 * </pre>
 *
 * <h>Eviction</h>
 * Images can be evicted explicitly:
 *
 * <pre>
 *   ImageDownloadManager.getInstance().evictImagesAsync(ImmutableSet<IFileIdentifier>);
 *   ImageDownloadManager.getInstance().evictImagesAsync(ImmutableSet<IFileIdentifier>, String);
 * </pre>
 */
public class ImageDownloadManager {
    /**
     * Sentinel path compared by equals below; it selects the default downloader and is also passed
     * to that downloader as its directory.
     */
    private static final String USE_DEFAULT_IMAGE_CACHE_DIR = "";
    private static final String CACHE_NAME = ImageDownloadManager.class.getSimpleName();
    private static final String THREAD_NAME = ImageDownloadManager.class.getSimpleName() + ":Handler";

    /**
     * Stateless and shared, so the one-argument async download reuses the observer path without
     * the caller supplying one.
     */
    private static final ISicsObserver NO_OP_OBSERVER = new ISicsObserver() {
        @Override
        public void onSicsReady() { }

        @Override
        public void onSicsImageChanged(final ISicsImage sicsImage) { }

        @Override
        public void onSicsError(final ISicsImage sicsImage, final SicsError error) { }
    };

    private final HandlerThread mSicsThread;
    /**
     * getAndSet lets exactly one initialize call succeed even when calls race; later calls throw
     * IllegalStateException.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    private Context mContext;
    private PlatformStorage mPlatformStorage;
    private Handler mSicsHandler;
    private ImageDownloader mDefaultImageDownloader;

    /**
     * Gets the singleton instance of the ImageDownloadManager.
     */
    @Nonnull
    public static ImageDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is built lazily and
     * class initialization makes that thread-safe.
     */
    private static final class SingletonHolder {
        public static final ImageDownloadManager INSTANCE = new ImageDownloadManager();
    }

    /**
     * Creates a new ImageDownloadManager.
     */
    @VisibleForTesting
    ImageDownloadManager() {
        // The thread is only created here; initialize starts it.
        mSicsThread = new ProfiledHandlerThread(Profiler.TraceLevel.INFO, THREAD_NAME);
    }

    /**
     * Perform necessary initialization for this class.
     * @param context The context, used for creating SICS instances.
     * @param platformStorage The platform storage for finding disk directories.
     */
    public void initialize(@Nonnull final Context context, @Nonnull final PlatformStorage platformStorage) {
        // The flag is set before the null checks, so a call that fails them still counts as the
        // one initialization.
        Preconditions.checkState(!mIsInitialized.getAndSet(true), "Trying to reinitialize the image download manager.");
        mContext = Preconditions.checkNotNull(context, "context");
        mPlatformStorage = Preconditions.checkNotNull(platformStorage, "platformStorage");

        // Must start before getLooper, which returns null for a thread that has not started.
        mSicsThread.start();
        // The downloaders run their SICS work on this background thread.
        mSicsHandler = new Handler(mSicsThread.getLooper());
        mDefaultImageDownloader = new ImageDownloader(
                mPlatformStorage, mContext, mSicsHandler, CACHE_NAME, USE_DEFAULT_IMAGE_CACHE_DIR);
    }

    /**
     * Package-scoped for testability. Allows injection of an ImageDownloader to be utilized, and skips all threading in
     * this class.
     */
    @VisibleForTesting
    void initialize(@Nonnull final Context context, @Nonnull final ImageDownloader downloader) {
        // This path leaves the handler and platform storage null, so downloaders made by
        // createDownloaderForPath receive nulls.
        Preconditions.checkState(!mIsInitialized.getAndSet(true), "Trying to reinitialize the image download manager.");
        mContext = Preconditions.checkNotNull(context);
        mDefaultImageDownloader = downloader;
    }

    /**
     * Download all the images given by the supplied {@code fileIdentifiers} and wait for them.
     * This is a synchronous operation.
     *
     * @param fileIdentifiers The image files to download.
     * @return The images that were not successfully downloaded.
      */
    public ImmutableSet<IFileIdentifier> downloadAndWaitForAllImages(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers) {
        Preconditions.checkNotNull(fileIdentifiers);
        Preconditions.checkState(mIsInitialized.get(), this.getClass().getSimpleName() + " has not been initialized");

        return mDefaultImageDownloader.downloadAndWaitForAllImages(fileIdentifiers);
    }

    /**
     * Download all the images given by the supplied {@code fileIdentifiers} to {@code imageDownloadFilepath} on disk
     * and wait for them. This is a synchronous operation. An empty path uses the default downloader; any other path
     * uses a separate downloader that is shut down afterwards.
     *
     * @param fileIdentifiers The image files to download.
     * @param imageDownloadFilepath the path where the image files are to be downloaded to.
     * @return The images that were not successfully downloaded.
     */
    public ImmutableSet<IFileIdentifier> downloadAndWaitForAllImages(
            @Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
            @Nonnull final String imageDownloadFilepath) {
        Preconditions.checkNotNull(fileIdentifiers, "ImmutableSet<IFileIdentifier>");
        Preconditions.checkNotNull(imageDownloadFilepath, "imageDownloadFilepath");
        Preconditions.checkState(mIsInitialized.get(), this.getClass().getSimpleName() + " has not been initialized");

        final ImmutableSet<IFileIdentifier> errorImages;
        // A per-path downloader lives only for this call and is shut down once the wait returns.
        if (!imageDownloadFilepath.equals(USE_DEFAULT_IMAGE_CACHE_DIR)) {
            final ImageDownloader downloader = createDownloaderForPath(imageDownloadFilepath);
            errorImages = downloader.downloadAndWaitForAllImages(fileIdentifiers);
            downloader.shutdown();
        } else {
            errorImages = mDefaultImageDownloader.downloadAndWaitForAllImages(fileIdentifiers);
        }

        return errorImages;
    }

    /**
     * Downloads a set of images without blocking and without notifying the caller.
     *
     * @param fileIdentifiers The image files to download.
     * @see #downloadImagesAsync(ImmutableSet, ISicsObserver)
     */
    public void downloadImagesAsync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers) {
        downloadImagesAsync(fileIdentifiers, NO_OP_OBSERVER);
    }

    /**
     * Downloads a set of images without blocking.
     *
     * @param fileIdentifiers The image files to download.
     * @param isicsObserver Notified about the downloaded images and any errors.
     */
    public void downloadImagesAsync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
                                    @Nonnull final ISicsObserver isicsObserver) {
        Preconditions.checkState(mIsInitialized.get(), "Cannot download images prior to initialization");
        // Initialization is checked before the arguments, so an uninitialized call fails with
        // IllegalStateException even for null input.
        Preconditions.checkNotNull(fileIdentifiers);
        Preconditions.checkNotNull(isicsObserver);

        mDefaultImageDownloader.downloadImagesAsync(fileIdentifiers, isicsObserver);
    }

    /**
     * Evicts any given images from the default downloader.
     * @param fileIdentifiers The file identifiers corresponding the images to evict.
     */
    public void evictImagesAsync(final ImmutableSet<IFileIdentifier> fileIdentifiers) {
        Preconditions.checkState(mIsInitialized.get(), "Cannot evict images prior to initialization");
        Preconditions.checkNotNull(fileIdentifiers);

        // The cast picks the observer overload; null means no caller is notified.
        mDefaultImageDownloader.evictImagesAsync(fileIdentifiers, (ISicsObserver) null);
    }

    /**
     * Deletes the images given by {@code fileIdentifiers} from {@code imageDownloadPath} on disk.
     * @param fileIdentifiers The images to evict from disk
     * @param imageDownloadPath the disk path where the images are located.
     */
    public void evictImagesAsync(@Nonnull final ImmutableSet<IFileIdentifier> fileIdentifiers,
                                 @Nonnull final String imageDownloadPath) {
        // Unlike the other public methods this does not require initialization, and it deletes on
        // the calling thread before returning.
        Preconditions.checkNotNull(fileIdentifiers);
        Preconditions.checkNotNull(imageDownloadPath);

        for (IFileIdentifier id : fileIdentifiers) {
            // Each file name is appended to the directory with the platform separator, so "/d" and
            // "a.jpg" give "/d/a.jpg".
            ImageDiskUtils.deleteFile(imageDownloadPath + File.separatorChar + id.getDlFilename());
        }
    }

    /**
     * Creates a new ImageDownloader for {@code imageDownloadFilepath}.
     */
    public ImageDownloader createDownloaderForPath(@Nonnull final String imageDownloadFilepath) {
        Preconditions.checkNotNull(imageDownloadFilepath);
        Preconditions.checkState(mIsInitialized.get(), this.getClass().getSimpleName() + " has not been initialized");

        ImageDiskUtils.ensureMediaDirectory(imageDownloadFilepath);
        // The cache name embeds the path, so each directory gets its own distinct name.
        final String cacheName = String.format("Downloading image(s) to %s", imageDownloadFilepath);
        final ImageDownloader downloader = new ImageDownloader(
                mPlatformStorage, mContext, mSicsHandler, cacheName, imageDownloadFilepath);
        // The caller owns the returned downloader and is expected to call shutdown, as the path
        // overload of downloadAndWaitForAllImages does.
        return downloader;
    }
}
