/*
 * Supplies notification icon bitmaps keyed by ASIN through a three-level lookup: an in-memory
 * synchronized map, then a JPEG in the image disk cache directory, then an asynchronous download.
 * requestIcon returns at once, handing back a placeholder from the placeholder cache when the real
 * image is not yet available, or a curtain placeholder for adult content. When a download
 * finishes, the observer loads the file into the map and notifies the callback, so the caller can
 * request the icon again and get the real bitmap. recycleIcon removes and recycles a map entry,
 * and the caller must stop using that bitmap afterwards. A single ImageDownloader is created
 * lazily under a lock and reused for every download.
 */
package com.amazon.avod.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amazon.avod.R;
import com.amazon.avod.annotate.Initialized;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloader;
import com.amazon.avod.graphics.url.ImageUrl;
import com.amazon.avod.graphics.url.ImageUrlBuilder;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.util.DLog;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fetches and caches the {@link Bitmap} to use for Event Notification Icons.
 */
public class EventNotificationIconManager {
    /**
     * Icon files are named "<asin>_NotificationIcon.jpg" in the cache directory; the disk read and
     * the download target share this name, so each finds what the other wrote.
     */
    private static final String ICON_NAME_SUFFIX = "NotificationIcon.jpg";
    // Ratio of the short side to the long side of the icon
    private static final float DEFAULT_BOX_ART_ASPECT_RATIO_DEFAULT = 0.75f;
    /**
     * Passed to getPlaceholder so adult content gets the curtain art instead of the loading art.
     */
    private static final boolean IS_ADULT_CONTENT = true;

    private final ImageDiskCacheConfig mImageDiskCacheConfig;
    private final ImageDownloadManager mImageDownloadManager;
    private final PlaceholderImageCache mPlaceholderImageCache;

    @Nonnull
    private final ImageSizeSpec mTVImageSizeSpec;
    @Nonnull
    private final ImageSizeSpec mMovieImageSizeSpec;
    @Nonnull
    private final Map<String, Bitmap> mAsinToIconMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    /**
     * Null until the first download request; set and read only inside getOrCreateImageDownloader
     * under mDownloaderLock.
     */
    private ImageDownloader mDownloader;
    private final Object mDownloaderLock = new Object();
    private final ThumbnailLoader mThumbnailLoader;

    public EventNotificationIconManager(@Nonnull final Context context,
                                        @Nonnull final ThumbnailLoader thumbnailLoader,
                                        final @Nonnull @Initialized ImageDownloadManager imageDownloadManager,
                                        final @Nonnull @Initialized PlaceholderImageCache placeholderImageCache) {
        mImageDiskCacheConfig = new ImageDiskCacheConfig(context);
        mThumbnailLoader = thumbnailLoader;
        mImageDownloadManager = imageDownloadManager;
        mPlaceholderImageCache = placeholderImageCache;

        final Resources res = context.getResources();
        final int maxSideLen = res.getDimensionPixelSize(R.dimen.download_notification_icon_longest_side);
        // The TV spec gets (maxSideLen, 0.75 × maxSideLen) and the movie spec the swapped pair;
        // with maxSideLen 200 that is (200, 150) and (150, 200), and the int cast truncates any
        // fraction.
        mTVImageSizeSpec = new ImageSizeSpec(maxSideLen, (int) (maxSideLen * DEFAULT_BOX_ART_ASPECT_RATIO_DEFAULT));
        mMovieImageSizeSpec = new ImageSizeSpec((int) (maxSideLen * DEFAULT_BOX_ART_ASPECT_RATIO_DEFAULT), maxSideLen);
    }

    // Image is being requested from external callers. We save our downloads to the disk and then
    // read them into the map before returning them. If there is a cached version, read that and
    // return it (placing it in the map first). Otherwise, return a loading image placeholder and
    // download the real one.
    public Bitmap requestIcon(@Nonnull final String asin,
                              @Nonnull final ContentType contentType,
                              @Nonnull final String url,
                              @Nonnull final EventNotificationIconLoadedCallback imageDownloadResponseListener,
                              final boolean isAdultContent) {

        Bitmap boxart = null;
        if (isAdultContent) {
            // Adult content never touches the map, the disk or the network; only the curtain
            // placeholder is returned.
            boxart = getPlaceholder(contentType, IS_ADULT_CONTENT);
        } else {
            boxart = mAsinToIconMap.get(asin);
            if (boxart == null) {
                // Nothing in the map, so try to read from disk
                final String filepath = generateFilepath(asin);
                // A disk hit covers icons downloaded earlier whose map entry was dropped by
                // recycleIcon or never loaded in this process.
                boxart = mThumbnailLoader.loadImageFromDisk(filepath);
                // Successfully found on disk, so put in map and return
                if (boxart != null) {
                    mAsinToIconMap.put(asin, boxart);
                } else {
                    // Without a URL nothing is downloaded, so every later call for this ASIN also
                    // returns the loading placeholder until a file appears on disk.
                    if (TextUtils.isEmpty(url)) {
                        DLog.logf("Null or empty URL[%s] provided to requstIcon for ASIN[%s]", url, asin);
                        boxart = getPlaceholder(contentType, false);
                    } else {
                        // Can't read from disk, so download it and return loading image
                        requestImageDownload(asin, url, contentType, imageDownloadResponseListener);
                        boxart = getPlaceholder(contentType, false);
                    }
                }
            }
        }

        return boxart;
    }

    // Call this method whenever you are done with requested icons, this will recycle the cached bitmap.
    public void recycleIcon(@Nonnull final String asin) {
        // Removing before recycling means a later requestIcon cannot hand out the recycled bitmap;
        // it reloads from disk instead.
        final Bitmap bitmap = mAsinToIconMap.remove(asin);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void requestImageDownload(final String asin, final String url, final ContentType contentType,
                                      final EventNotificationIconLoadedCallback imageDownloadResponseListener) {
        // Add in urtags sizing the image to the icon
        final String adjustedUrl = addURTags(url, contentType);
        // addURTags returns null when the builder cannot make a URL; the download is then skipped
        // and the callback never fires.
        if (TextUtils.isEmpty(adjustedUrl)) {
            DLog.warnf("Failed to adjust URL[%s] UR tags for ASIN[%s]", url, asin);
            return;
        }

        final ISicsObserver observer = new ISicsObserver() {

            @Override
            public void onSicsReady() {
            }

            @Override
            public void onSicsImageChanged(@Nonnull final ISicsImage sicsImage) {
                // The path comes from the file identifier built below, which is the same
                // generateFilepath result requestIcon reads from.
                final IFileIdentifier fileId = sicsImage.getFileIdentifier();
                final String filepath = fileId.getDlFilename();
                // Load image into map
                final Bitmap boxart = mThumbnailLoader.loadImageFromDisk(filepath);
                // Successfully found on disk, so put in map
                if (boxart != null) {
                    mAsinToIconMap.put(asin, boxart);
                }
                // Inform listener that the image is loaded
                imageDownloadResponseListener.onImageLoaded(asin, fileId);
            }

            // Errors are dropped: the listener is not called, and the icon stays a placeholder
            // until requestIcon is called again and retries.
            @Override
            public void onSicsError(@Nonnull final ISicsImage image, @Nonnull final SicsError sicsError) {
                // Nothing to do here
            }
        };
        final String filepath = generateFilepath(asin);
        final IFileIdentifier fileId = FileIdentifiers.valueOf(adjustedUrl, filepath, 0L);
        final ImageDownloader downloader = getOrCreateImageDownloader();

        final Optional<ISicsImage> downloadedImage = downloader.getDownloadedImage(fileId);
        // If image already downloaded, return it
        if (downloadedImage.isPresent()) {
            // For an already downloaded image the observer runs synchronously on the caller's
            // thread, so the map is filled before requestIcon returns, yet requestIcon still
            // returns the placeholder it chose.
            observer.onSicsImageChanged(downloadedImage.get());
        } else {
            // If not, download it asynchronously
            downloader.downloadImagesAsync(ImmutableSet.of(fileId), observer);
        }
    }

    /**
     * Any content type that is not a movie uses the TV art and the TV size spec.
     */
    private Bitmap getPlaceholder(final ContentType contentType, final boolean isAdultContent) {
        Bitmap boxart;
        int placeHolder;
        final boolean isMovie = ContentType.isMovie(contentType);

        if (isAdultContent) {
            placeHolder = isMovie ? R.drawable.blackcurtain_movie : R.drawable.blackcurtain_tv;
        } else {
            placeHolder = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;
        }

        final ImageSizeSpec spec = isMovie ? mMovieImageSizeSpec : mTVImageSizeSpec;
        boxart = mPlaceholderImageCache.getPlaceholderBitmap(placeHolder, spec);

        return boxart;
    }

    @Nullable
    private String addURTags(@Nonnull final String url, @Nonnull final ContentType contentType) {
        String tags = null;
        final boolean isMovie = ContentType.isMovie(contentType);
        final int width = isMovie ? mMovieImageSizeSpec.getWidth() : mTVImageSizeSpec.getWidth();
        final int height = isMovie ? mMovieImageSizeSpec.getHeight() : mTVImageSizeSpec.getHeight();

        final ImageUrlBuilder imageUrl = new ImageUrlBuilder();
        imageUrl.setUrlSource(url);
        // The resize tag asks the server for an image at the icon's own size, so the cached file
        // matches the spec of its content type.
        imageUrl.addAspectRatioFreeResizeTag(width, height);

        final ImageUrl builtUrl = imageUrl.tryCreate();
        if (builtUrl != null) {
            tags = builtUrl.getUrl();
        }
        return tags;
    }

    @Nonnull
    private String generateFilepath(@Nonnull final String asin) {
        // For an ASIN "B01" the result is "<cache path>/B01_NotificationIcon.jpg".
        return mImageDiskCacheConfig.getImageCachePath() + File.separator + asin + "_" + ICON_NAME_SUFFIX;
    }

    private ImageDownloader getOrCreateImageDownloader() {
        synchronized (mDownloaderLock) {
            // The lock makes concurrent first callers share one downloader rather than each
            // creating their own.
            if (mDownloader == null) {
                mDownloader = mImageDownloadManager.createDownloaderForPath(mImageDiskCacheConfig.getImageCachePath());
            }
            return mDownloader;
        }
    }
}
