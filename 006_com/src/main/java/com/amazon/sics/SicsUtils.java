package com.amazon.sics;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Helpers of the cache.
 */
final class SicsUtils {
    private SicsUtils() {
    }

    /**
     * @return true if the file holds an image that {@link BitmapFactory} can decode.
     */
    static boolean isValidImageFile(final File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Images are held as Bitmaps: this cache has no direct-texture buffers, so direct textures
     * are never available.
     */
    static boolean isDirectTextureAvailable(final Context context) {
        return false;
    }
}
