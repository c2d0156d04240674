package com.amazon.avod.imdb;

import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utilities for IMDb-related image URLs.
 */
public class IMDbImageUrlUtilities {
    
    /**
     * Generate a scaled and centered image URL from the {@link IMDbImageData}.
     * <ul>
     *     <li>If aspect ratios match, this is a simple scaling operation.</li>
     *     <li>If the passed in aspect ratio is smaller than IMDb's aspect ratio,
     *     this is a scale-and-crop operation</li>
     *     <li>If the passed in aspect ratio is larger than IMDb's aspect ratio,
     *     this is a scale to fill one dimension, then resize the other, hiding
     *     the excess image data (behaves like scale-and-crop, but results in smaller
     *     images).</li>
     * </ul>
     *
     * The input {@link IMDbImageData} may be {@code null}, in which case the return value will
     * also be {@code null}.
     *
     * @param imageData IMDb image data to scale and center.
     * @param desiredSize {@link ImageSizeSpec} describing the desired scaled and cropped image.
     * @return A URL to an appropriately scaled and centered version of the base IMDb image.
     */
    @Nullable
    public static String getScaledAndCenteredImageUrl(@Nullable final IMDbImageData imageData,
                                                      @Nonnull final ImageSizeSpec desiredSize) {
        // Checked even when imageData is null, so a null desiredSize throws NullPointerException
        // in either case.
        Preconditions.checkNotNull(desiredSize, "ImageSizeSpec cannot be null.");

        // A null imageData returns null without calling ImageUrlUtils. Otherwise the arguments go
        // as base URL, desired width and height, then the source image's width and height.
        return
                (imageData == null) ?
                        null :
                        ImageUrlUtils.getScaledAndCenteredImageUrl(imageData.getImageUrl(),
                                desiredSize.getWidth(),
                                desiredSize.getHeight(),
                                imageData.getWidth(),
                                imageData.getHeight());
    }
}
