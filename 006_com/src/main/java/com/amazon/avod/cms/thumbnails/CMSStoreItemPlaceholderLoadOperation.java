/*
 * Answers a thumbnail load request with a placeholder image file whose name depends only on the
 * requested width. apply first looks for an existing file at a path built from the preferred write
 * path and that width. If there is none, it renders the loading placeholder drawable from the
 * image cache and has the loader write it to that same path. File creation is synchronized on the
 * instance, but the existence check is not.
 */
package com.amazon.avod.cms.thumbnails;

import android.graphics.Bitmap;

import com.amazon.avod.R;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.provider.thumbnails.LoadRequest;
import com.amazon.avod.provider.thumbnails.LoadResponse;
import com.amazon.avod.provider.thumbnails.LoadResponseImpl;
import com.amazon.avod.provider.thumbnails.PlaceHolderUrlGenerator;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.google.common.base.Function;

import java.io.File;

/**
 * Provides store place holder image file for request
 */
public class CMSStoreItemPlaceholderLoadOperation implements Function<LoadRequest, LoadResponse> {
    private final String mPreferredWritePath;
    private final ThumbnailLoader mThumbnailLoader;
    private final PlaceholderImageCache mPlaceholderImageCache;

    public CMSStoreItemPlaceholderLoadOperation(
            final ThumbnailLoader thumbnailLoader,
            final PlaceholderImageCache placeholderImageCache,
            final String preferredWritePath) {
        mThumbnailLoader = thumbnailLoader;
        mPlaceholderImageCache = placeholderImageCache;
        mPreferredWritePath = preferredWritePath;
    }

    @Override
    public LoadResponse apply(final LoadRequest request) {
        final File imageFile = getStoreItemPlaceholderFile(request);
        // A null URL, or any URL without the placeholder prefix, gives false, so a real image URL
        // never counts as a best match here.
        final boolean isBestMatch = request.getImageUrl() != null && request.getImageUrl().startsWith(PlaceHolderUrlGenerator.PLACEHOLDER_PREFIX);
        // When no file can be found or created, the caller gets null rather than a response.
        return imageFile == null ? null : new LoadResponseImpl(imageFile, request.getType(), isBestMatch);
    }

    private File getStoreItemPlaceholderFile(final LoadRequest request) {
        // Any existing file at the width-based path is reused, so requests with equal widths share
        // one file.
        File placeholderFile = mThumbnailLoader.getImageFileIfExists(getPlaceholderFilepath(request));

        if (placeholderFile == null) {
            placeholderFile = newPlaceholderFile(request);
        }
        return placeholderFile;
    }

    /**
     * Two callers can both miss the unlocked check at the same time; the lock only makes their
     * creation steps run one after the other.
     */
    private synchronized File newPlaceholderFile(final LoadRequest request) {
        final int placeholderDrawableId = R.drawable.loading_movie;
        final int width = request.getDesiredWidth();
        // Only the width comes from the request; the height passed in the size spec is 0.
        final Bitmap placeholderBitmap =
                mPlaceholderImageCache.getPlaceholderBitmap(placeholderDrawableId,  new ImageSizeSpec(width, 0));

        // This must be the same path that getStoreItemPlaceholderFile checks, or later requests
        // would never find the file. For example, write path "/cache" and width 300 give
        // "/cache/hldr_app_300.jpg".
        final String placeholderFilepath = getPlaceholderFilepath(request);
        return mThumbnailLoader.ensureImageFileExists(placeholderFilepath, placeholderBitmap);
    }

    @Override
    public String toString() {
        return "Load Store Item Thumbnail Placeholder";
    }

    private String getPlaceholderFilepath(final LoadRequest request) {
        // Placeholder files are named "hldr_app_<width>.jpg" inside the preferred write path.
        return mPreferredWritePath + "/hldr_app_" + request.getDesiredWidth() + ".jpg";
    }
}
