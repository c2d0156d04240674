package com.amazon.avod.graphics.transform;

import android.graphics.Bitmap;

/**
 * Interface for bitmap transforms.
 */
public interface BitmapTransform {
    /**
     * Filter flag that ResizeToFitInside passes to Bitmap.createScaledBitmap; true smooths the
     * scaled result.
     */
    public static final boolean USE_FILTERING = true;

    /**
     * This is method is expected to perform some transformation on the provided {@code sourceBitmap}
     * and return transformed {@link Bitmap}. In no case should this method recycle the
     * {@code sourceBitmap}.
     */
    public Bitmap applyTransform(final Bitmap sourceBitmap);
}
