package com.amazon.avod.provider.thumbnails;

import android.graphics.Bitmap;

import com.amazon.avod.graphics.transform.BitmapTransform;
import com.amazon.avod.graphics.transform.ResizeToFitInside;
import com.google.common.base.Function;

import java.io.File;

import javax.inject.Inject;

/**
 * Sometimes the detail image is already downloaded from a prior visit.  Instead of making
 * another call to download it, we can resize the detail image instead.
 * This will load the Basic sized version of the image
 * from disk and resize it according to the given options, saving the result on disk to
 * speed up subsequent loads.
 */
public class DetailPageLoadOperation implements Function<LoadRequest, LoadResponse> {

    private final ThumbnailLoader mThumbnailLoader;

    @Inject
    public DetailPageLoadOperation(final ThumbnailLoader thumbnailLoader) {
        this.mThumbnailLoader = thumbnailLoader;
    }

    /**
     * Returns null when the Basic image is not on disk or the result cannot be written.
     */
    @Override
    public LoadResponse apply(final LoadRequest request) {
        LoadResponse loadResponse = null;
        Bitmap bitmap = getDetailPageBitmap(request);

        if (bitmap != null) {
            boolean isOptimal = false;
            if (request.shouldScaleBitmap()) {
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                // The desired width bounds both sides, so the result fits a square box.
                int maxDimension = request.getDesiredWidth();

                BitmapTransform transform = new ResizeToFitInside(maxDimension, maxDimension);
                bitmap = transform.applyTransform(bitmap);

                // Optimal only if no side grew. A 600x400 source resized to 300x200 qualifies; a
                // 200x100 source grown to 300x150 does not. When no scaling is asked for, the
                // result stays non-optimal.
                isOptimal = bitmap.getWidth() <= originalWidth && bitmap.getHeight() <= originalHeight;
            }

            String writeToFilepath = getWriteFilepath(request, isOptimal);

            File imageFile = mThumbnailLoader.ensureImageFileExists(writeToFilepath, bitmap);
            if (imageFile != null) {
                loadResponse = new LoadResponseImpl(imageFile, request.getType(), isOptimal);
            }
        }
        return loadResponse;
    }

    protected String getWriteFilepath(final LoadRequest request, final boolean isOptimal) {
        // Non-optimal results get a "scaled_" prefix, so they never take the file name that
        // PreferredLoadOperation looks up.
        String fileName = (isOptimal) ? request.getFileName() : "scaled_" + request.getFileName();
        return mThumbnailLoader.getImageCacheFilepath(fileName);
    }

    private Bitmap getDetailPageBitmap(final LoadRequest request) {
        // Same item as the request but typed Basic, so the file name is the Basic one.
        LoadRequest basicLoadRequest = new LoadRequestImpl(
                request.getAsin(),
                request.getPlaceholderText(),
                request.getContentType(),
                request.getImageUrl(),
                request.getHeroImageUrl(),
                ThumbnailType.Basic);
        String loadFromFilepath = mThumbnailLoader.getImageCacheFilepath(basicLoadRequest.getFileName());
        return mThumbnailLoader.loadImageFromDisk(loadFromFilepath);
    }

    @Override
    public String toString() {
        return "Scale Thumbnail From Default";
    }

    protected ThumbnailLoader getThumbnailLoader() {
        return mThumbnailLoader;
    }
}
