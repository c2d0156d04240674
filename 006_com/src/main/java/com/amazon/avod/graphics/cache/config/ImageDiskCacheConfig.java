package com.amazon.avod.graphics.cache.config;

import android.content.Context;

import com.amazon.avod.graphics.util.ImageDiskUtils;
import com.amazon.avod.util.DataUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Class containing the configuration parameters for the disk cache implementation.
 */
public class ImageDiskCacheConfig {
    /**
     * Cleanup trims the directory from this cap of 500 down to about 375 files. Another cleanup
     * becomes due after about 135 changed files.
     */
    private static final int MAX_NUMBER_FILES = 500;
    private static final int NUMBER_CHANGED_FILES_BEFORE_CLEANUP = 135;
    private static final int TARGET_NUMBER_FILES_AFTER_CLEANUP = 375;
    /**
     * Evaluated once when the class loads; the value stays fixed for the life of the process.
     */
    private static final long TARGET_DISK_SPACE_AFTER_CLEANUP;
    static {
        // Low disk cutoff plus one megabyte.
        TARGET_DISK_SPACE_AFTER_CLEANUP = ImageDiskUtils.LowDiskParams.bytesCutoff.get(1) + DataUnit.MEGABYTES.toBytes(1.0f);
    }

    private final String mImageCachePath;

    @Inject
    public ImageDiskCacheConfig(@Nonnull final Context context) {
        // Resolved once per instance; the getter never recomputes it.
        mImageCachePath = ImageDiskUtils.getImageCachePath(context);
    }

    /*
     * These parameters do not change after initialization
     */

    /**
     * Gets the directory on disk where files will be cached (does not need to exist when this method is invoked).
     */
    public String getImageCachePath() {
        return mImageCachePath;
    }

    /**
     * Gets the max number of files in the disk cache directory.
     */
    public int getMaxNumberFiles() {
        return MAX_NUMBER_FILES;
    }

    /**
     * Returns approximate number of files to try to have remaining in the disk cache directory during cleanup.
     */
    public int getTargetNumberFilesAfterCleanup() {
        return TARGET_NUMBER_FILES_AFTER_CLEANUP;
    }

    /**
     * Returns approximate amount of disk space in bytes that we try to have remaining in the disk directory during cleanup.
     */
    public long getTargetDiskSpaceAfterCleanup() {
        return TARGET_DISK_SPACE_AFTER_CLEANUP;
    }

    /**
     * Returns the approximate number of modified files that can occur before necessary to do another cleanup of files in disk cache directory.
     */
    public int getNumberChangedFilesBeforeCleanup() {
        return NUMBER_CHANGED_FILES_BEFORE_CLEANUP;
    }
}
