/*
 * Produces a placeholder image file for a thumbnail request. apply first looks in the thumbnail
 * cache for a file named after the request's file name with the hldr_ prefix. If no such file
 * exists, it renders a movie or TV placeholder bitmap at the request's desired width and writes it
 * under that path. It returns null when no file results.
 */
package com.amazon.avod.provider.thumbnails;

import android.graphics.Bitmap;

import com.amazon.avod.R;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.util.DLog;
import com.google.common.base.Function;

import java.io.File;

import javax.inject.Inject;

/**
 * Returns a placeholder image for the request, writing it to disk first if it is not there yet.
 * Returns null if the placeholder file could not be obtained.
 */
public class PlaceHolderLoadOperation implements Function<LoadRequest, LoadResponse> {

    private final ThumbnailLoader mThumbnailLoader;
    private final PlaceholderImageCache mPlaceholderImageCache;

    @Inject
    public PlaceHolderLoadOperation(
            final ThumbnailLoader thumbnailLoader, final PlaceholderImageCache imageCache) {
        this.mThumbnailLoader = thumbnailLoader;
        this.mPlaceholderImageCache = imageCache;
    }

    @Override
    public LoadResponse apply(final LoadRequest request) {
        File imageFile = getPlaceholderFile(request);
        // The response counts as best match only when the request's own image URL starts with the
        // placeholder prefix, so a placeholder is what was asked for.
        boolean isBestMatch = (null != request.getImageUrl())
                && request.getImageUrl().startsWith(PlaceHolderUrlGenerator.PLACEHOLDER_PREFIX);
        return (imageFile != null) ? new LoadResponseImpl(imageFile, request.getType(), isBestMatch) : null;
    }

    protected String getPlaceholderFilepath(final LoadRequest request) {
        // Existing placeholders are looked up and new ones are written through this single path,
        // so a placeholder written once is found by the next request with the same file name.
        return mThumbnailLoader.getImageCacheFilepath("hldr_" + request.getFileName());
    }

    private File getPlaceholderFile(final LoadRequest request) {
        File placeholderFile = mThumbnailLoader.getImageFileIfExists(getPlaceholderFilepath(request));
        if (placeholderFile == null) {
            placeholderFile = newPlaceholderFile(request);
        }
        return placeholderFile;
    }

    /**
     * Synchronized on this operation, so only one thread at a time renders and writes a
     * placeholder through it.
     */
    private synchronized File newPlaceholderFile(final LoadRequest request) {
        boolean isMovie = request.isMovie();

        DLog.warn("No images found to return; returning placeholder image");
        // Movies get the movie placeholder; every other content type, episodes included, gets the
        // TV placeholder.
        int placeholderResId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;
        int desiredImageSize = request.getDesiredWidth();
        ImageSizeSpec imageSize = new ImageSizeSpec(desiredImageSize, 0);
        Bitmap placeholderImage = mPlaceholderImageCache.getPlaceholderBitmap(placeholderResId, imageSize);

        final String imagePath = getPlaceholderFilepath(request);
        return mThumbnailLoader.ensureImageFileExists(imagePath, placeholderImage);
    }

    @Override
    public String toString() {
        return "Load Thumbnail Placeholder";
    }
}
