package com.amazon.avod.graphics.util;

import android.content.Context;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.DiskUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Where images are kept on disk, and helpers for their files.
 */
public final class ImageDiskUtils {
    /**
     * The folder, in the app's cache folder, that downloaded images are kept in.
     */
    private static final String IMAGE_CACHE_FOLDER = "images";

    /**
     * Free-space levels of the disk.
     */
    public static final class LowDiskParams {
        /**
         * Free bytes below which the disk counts as critically low, low, and getting low.
         */
        public static final ImmutableList<Long> bytesCutoff = ImmutableList.of(
                DataUnit.MEGABYTES.toBytes(10),
                DataUnit.MEGABYTES.toBytes(25),
                DataUnit.MEGABYTES.toBytes(50));

        private LowDiskParams() {
        }
    }

    private ImageDiskUtils() {
    }

    /**
     * @return the absolute path of the folder downloaded images are kept in, made if missing.
     */
    @Nonnull
    public static String getImageCachePath(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        return ensureMediaDirectory(new File(context.getCacheDir(), IMAGE_CACHE_FOLDER).getAbsolutePath());
    }

    /**
     * Makes the folder if missing, marked so that media scanners skip it.
     *
     * @return the folder's absolute path.
     */
    @Nonnull
    public static String ensureMediaDirectory(@Nonnull final String directory) {
        return DiskUtils.ensureMediaDirectory(directory);
    }

    /**
     * Deletes a file.
     *
     * @return true if the file is gone.
     */
    public static boolean deleteFile(@Nonnull final String filepath) {
        final File file = new File(filepath);
        final boolean deleted = !file.exists() || file.delete();
        if (!deleted) {
            DLog.warnf("Failed to delete image file %s", filepath);
        }
        return deleted;
    }
}
