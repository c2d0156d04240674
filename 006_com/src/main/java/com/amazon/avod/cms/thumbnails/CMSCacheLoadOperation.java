package com.amazon.avod.cms.thumbnails;

import android.graphics.Bitmap;

import com.amazon.avod.graphics.transform.BitmapTransform;
import com.amazon.avod.graphics.transform.ResizeToFitInside;
import com.amazon.avod.provider.thumbnails.LoadRequest;
import com.amazon.avod.provider.thumbnails.LoadResponse;
import com.amazon.avod.provider.thumbnails.LoadResponseImpl;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.provider.thumbnails.ThumbnailType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlatformUtils;
import com.google.common.base.Function;

import java.io.File;
import java.net.URLDecoder;

/**
 * Creates and stores in the cache an appropriate cms cover thumbnail based on CMS's
 * large cover thumbnails (generated from the album art sent to CMS).
 * <p>
 * Used as a final stage in the thumbnail loading process. If we have a cms cover art image, we
 * will prefer this over any of our defaults.
 */
public class CMSCacheLoadOperation implements Function<LoadRequest, LoadResponse> {
    private final ThumbnailLoader mThumbnailLoader;
    private final String mCMSCachePath;

    /**
     * @param thumbnailLoader an instance of the ThumbnailLoader.
     * @param cmsCachePath the directory where cms thumbnails are stored.
     */
    public CMSCacheLoadOperation(final ThumbnailLoader thumbnailLoader, final String cmsCachePath) {
        mThumbnailLoader = thumbnailLoader;
        mCMSCachePath = cmsCachePath;
    }

    @Override
    public LoadResponse apply(final LoadRequest request) {
        LoadResponse loadResponse = null;
        // The request must be a CMSLoadRequestImpl, since its fields are needed to build the
        // large-image request.
        final CMSLoadRequestImpl castedRequest = CastUtils.castTo(request, CMSLoadRequestImpl.class);
        final Bitmap cmsLargeBitmap = getCMSLargeBitmap(castedRequest);
        // Returns null when there is no large image on disk or when the file could not be written.
        if (cmsLargeBitmap != null) {

            boolean isBestMatch = false;
            Bitmap resultBitmap = cmsLargeBitmap;

            if (request.shouldScaleBitmap()) {
                final int largeWidth = cmsLargeBitmap.getWidth();
                final int largeHeight = cmsLargeBitmap.getHeight();
                final int desiredWidth = request.getDesiredWidth();
                // The same desired width is used for both bounds, so the image is fitted inside a
                // square box.
                final BitmapTransform bitmapTransform = new ResizeToFitInside(desiredWidth, desiredWidth);
                resultBitmap = bitmapTransform.applyTransform(cmsLargeBitmap);
                // Marked best match only when the result is no larger than the source in both
                // dimensions. For example, a 100x100 source stretched to 200x200 is not a best
                // match.
                isBestMatch = resultBitmap.getWidth() <= largeWidth && resultBitmap.getHeight() <= largeHeight;
            }

            // The request's file name is URL-decoded before it is joined to the CMS cache
            // directory.
            final String writeFilepath = mCMSCachePath + File.separator + URLDecoder.decode(request.getFileName());
            final File loadedImage = mThumbnailLoader.ensureImageFileExists(writeFilepath, resultBitmap);
            loadResponse = loadedImage == null ? null : new LoadResponseImpl(loadedImage, request.getType(),
                    isBestMatch);
        }
        return loadResponse;
    }

    @Override
    public String toString() {
        return "Scale Thumbnail From Default";
    }

    private Bitmap getCMSLargeBitmap(final CMSLoadRequestImpl request) {
        final ThumbnailType thumbnailLarge;
        // Picks the large thumbnail type for the platform, with Otter2Large for any platform that
        // is neither Tate nor Jem.
        if (PlatformUtils.isTate()) {
            thumbnailLarge = ThumbnailType.TateLarge;
        } else if (PlatformUtils.isJem()) {
            thumbnailLarge = ThumbnailType.JemLarge;
        } else {
            thumbnailLarge = ThumbnailType.Otter2Large;
        }
        //get the cms items large image
        final LoadRequest cmsLargeImageRequest = new CMSLoadRequestImpl(request.getAsin(), request.getPlaceholderText(),
                request.getContentType(), request.getImageUrl(), request.getHeroImageUrl(), request.supportsExplore(),
                thumbnailLarge);
        final String cmsLargeImageFilepath = mCMSCachePath + File.separator + cmsLargeImageRequest.getFileName();
        return mThumbnailLoader.loadImageFromDisk(cmsLargeImageFilepath);
    }
}
