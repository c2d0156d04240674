package com.amazon.avod.graphics.transform;

import android.graphics.Bitmap;

import com.amazon.avod.graphics.util.ImageSizeSpec;

import javax.annotation.concurrent.Immutable;

/**
 * This bitmap transform resizes the input {@link Bitmap} to exactly the given width and height,
 * without keeping its aspect ratio.
 */
@Immutable
public class ResizeToFixedXY implements BitmapTransform {

    private final ImageSizeSpec mImageSizeSpec;

    /**
     * @param width The width of the resulting image
     * @param height The height of the resulting image
     */
    public ResizeToFixedXY(final int width, final int height) {
        mImageSizeSpec = new ImageSizeSpec(width, height);
    }

    /**
     * {@inheritDoc}
     * @see BitmapTransform#applyTransform(android.graphics.Bitmap)
     */
    @Override
    public Bitmap applyTransform(final Bitmap sourceBitmap) {
        // Null bitmaps, bitmaps already of the size and sizes that are not positive are returned
        // unchanged.
        if (null == sourceBitmap || mImageSizeSpec.getWidth() <= 0 || mImageSizeSpec.getHeight() <= 0
                || (sourceBitmap.getWidth() == mImageSizeSpec.getWidth() && sourceBitmap.getHeight() == mImageSizeSpec.getHeight())) {
            return sourceBitmap;
        }
        return Bitmap.createScaledBitmap(sourceBitmap, mImageSizeSpec.getWidth(), mImageSizeSpec.getHeight(), USE_FILTERING);
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", getClass().getSimpleName(), mImageSizeSpec);
    }
}
