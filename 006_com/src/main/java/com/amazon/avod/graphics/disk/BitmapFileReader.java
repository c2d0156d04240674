package com.amazon.avod.graphics.disk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amazon.avod.graphics.util.BitmapDecoder;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Reads a bitmap from file.
 */
public class BitmapFileReader {
    private static final String FROM_FILE_FORMAT = "%s:%s";
    private static final String BITMAP_PREFIX = "Bitmap";
    private static final String READ_FROM_FILE = "ReadFromFile";

    // For checking incomplete resources. We're currently hardcoding the color checking.

    private static final List<Integer> INCOMPLETE_COLORS = Arrays.asList(
            Color.rgb(132, 130, 132), Color.rgb(128, 128, 128));

    /**
     * Reads a bitmap from file.
     *
     * @param filepath The file path from which to read the bitmap.
     * @param reusableBitmap A reusable bitmap to read into that may be null.
     * @return The bitmap from file.
     */
    public Bitmap readFromFile(final String filepath, final @Nullable Bitmap reusableBitmap) {
        Bitmap bitmap = null;

        if (filepath == null) {
            DLog.warn("No file path provided, no bitmap available.");
            return bitmap;
        }

        final String traceString = String.format(FROM_FILE_FORMAT, BITMAP_PREFIX, READ_FROM_FILE);
        try { // Ensure the traceString is both started and ended in the same try block, to avoid any mismatch.
            Profiler.beginTrace(traceString, 2);

            final File imageFile = new File(filepath);
            // A missing file returns null with only a dev log; decode failures below are logged as
            // errors.
            if (!imageFile.exists()) {
                DLog.devf("Image file does not exist: %s", filepath);
                return bitmap;
            }

            bitmap = BitmapDecoder.decodeFile(imageFile.getAbsolutePath(), reusableBitmap);
            // A bitmap that decodes but fails the completeness check is discarded, and null is
            // returned as for a decode failure.
            if (bitmap != null && isBitmapComplete(bitmap)) {
                return bitmap;
            }

            DLog.errorf("Unable to decode file at %s, or file was removed.", filepath);
        } finally {
            Profiler.endTrace(traceString, 2);
        }

        return null;
    }

    /**
     * Reads a bitmap from file.
     *
     * @param filepath The file path from which to read the bitmap.
     * @return The bitmap from file.
     */
    public Bitmap readFromFile(final String filepath) {
        return readFromFile(filepath, null);
    }

    /**
     * Check for existence of an image file for the given path.
     *
     * @param filepath The file path to check existence for.
     * @return True if the file exists on disk, false otherwise.
     */
    public boolean doesFileExist(final String filepath) {
        if (filepath == null) {
            return false;
        } else {
            File imageFile = new File(filepath);
            return imageFile.exists();
        }
    }

    /**
     * Checks if the bitmap is complete and not cut off.
     *
     * <p>We're currently hardcoding the color checking.
     */
    private static boolean isBitmapComplete(final Bitmap bitmap) {
        final int bitmapHeight = bitmap.getHeight();
        final int bitmapWidth = bitmap.getWidth();
        // Checks at most a 16x16 block in the bottom-right corner; a 10x40 bitmap checks 10x10. A
        // zero-sized bitmap checks nothing and counts as incomplete.
        final int sizeOfBlockToCheck = Math.min(Math.min(bitmapHeight, bitmapWidth), 16);

        // Offsets start at 1, so the first pixel read is at (width - 1, height - 1).
        for (int width = 1; width <= sizeOfBlockToCheck; ++width) {
            for (int height = 1; height <= sizeOfBlockToCheck; ++height) {
                // One pixel outside the grey list is enough to call the image complete.
                if (!INCOMPLETE_COLORS.contains(bitmap.getPixel(bitmapWidth - width, bitmapHeight - height))) {
                    return true;
                }
            }
        }

        DLog.warn("BitmapCache detected an incomplete image.");
        return false;
    }
}
