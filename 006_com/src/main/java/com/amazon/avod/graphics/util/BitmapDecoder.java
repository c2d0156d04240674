package com.amazon.avod.graphics.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazon.avod.util.DLog;

import javax.annotation.Nullable;

/**
 * Decodes image files with {@link BitmapFactory}.
 */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /**
     * Decodes an image file, into the given bitmap's memory when it can hold the image.
     *
     * @param filepath the file to decode.
     * @param reusableBitmap a mutable bitmap whose memory may be reused, or null.
     * @return the decoded bitmap (possibly the reusable one), or null if the file cannot be decoded.
     */
    @Nullable
    public static Bitmap decodeFile(final String filepath, @Nullable final Bitmap reusableBitmap) {
        if (reusableBitmap != null && reusableBitmap.isMutable() && !reusableBitmap.isRecycled()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inBitmap = reusableBitmap;
            try {
                final Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (final IllegalArgumentException e) {
                // The image does not fit the reusable bitmap; decode it into new memory below.
                DLog.devf("Cannot reuse bitmap to decode %s: %s", filepath, e.getMessage());
            }
        }
        return BitmapFactory.decodeFile(filepath);
    }
}
