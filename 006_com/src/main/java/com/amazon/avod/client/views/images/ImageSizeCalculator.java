package com.amazon.avod.client.views.images;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Utility methods that calculate image sizes from one fixed dimension and an aspect ratio.
 */
public class ImageSizeCalculator {

    private ImageSizeCalculator() { }
    
    /**
     * Returns height of an image to draw for a given width and aspect ratio.
     * @param width is the width of the resulting object to draw (in pixels)
     * @param aspectRatio is desired image's aspect ratio that is defined as image's width / image's height
     * @return specification of Pixel dimensions
     */
    @Nonnull
    public static ImageSizeSpec calculateForFixedWidth(final int width, final float aspectRatio) {
        Preconditions.checkArgument(width > 0, "width must be > 0");
        Preconditions.checkArgument(aspectRatio > 0.0f, "aspectRatio must be > 0");
        
        // Width over ratio, rounded to the nearest pixel: 300 at 1.5 gives 200, and 100 at 0.7
        // gives 142.86, which rounds to 143.
        final int height = Math.round(width / aspectRatio);
        return new ImageSizeSpec(width, height);
    }
    
    /**
     * Returns width of an image to draw for a given height and aspect ratio.
     * @param height is the height of the resulting object to draw (in pixels)
     * @param aspectRatio is desired image's aspect ratio that is defined as image's width / image's height
     * @return specification of Pixel dimensions
     */
    @Nonnull
    public static ImageSizeSpec calculateForFixedHeight(final int height, final float aspectRatio) {
        Preconditions.checkArgument(height > 0, "height must be > 0");
        Preconditions.checkArgument(aspectRatio > 0.0f, "aspectRatio must be > 0");
        
        // Height times ratio, rounded to the nearest pixel: 200 at 1.5 gives 300, and 100 at 0.7
        // gives 70.
        final int width = Math.round(height * aspectRatio);
        return new ImageSizeSpec(width, height);
    }
}
