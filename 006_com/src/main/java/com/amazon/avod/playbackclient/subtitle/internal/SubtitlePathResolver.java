/*
 * Chooses the directory to read a title's subtitle files from. The plugin storage path from
 * DiskUtils is preferred; when that directory does not exist but the one under the shared file
 * directory from SubtitleConfig does, the shared one is returned instead.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import android.content.Context;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.DiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Locate existing, pre-generated subtitle files on disk, falling back to the older
 * subtitle directory when the newer one does not exist.
 */
public class SubtitlePathResolver {

    private final DiskUtils mDiskUtils;
    private final SubtitleConfig mSubtitleConfig;
    private final StorageHelper mStorageHelper;

    /**
     * Uses the process-wide SubtitleConfig and StorageHelper instances together with a DiskUtils
     * built from the context.
     */
    public SubtitlePathResolver(@Nonnull Context context) {
        this(new DiskUtils(context), SubtitleConfig.getInstance(), StorageHelper.getInstance());
    }

    @VisibleForTesting
    SubtitlePathResolver(@Nonnull final DiskUtils diskUtils,
                                @Nonnull final SubtitleConfig subtitleConfig,
                                @Nonnull final StorageHelper storageHelper) {
        mDiskUtils = Preconditions.checkNotNull(diskUtils);
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig);
        mStorageHelper = Preconditions.checkNotNull(storageHelper);
    }

    /**
     * Provides full path to the directory containing pre-downloaded subtitle files.
     *
     * @return The path to the directory containing pre-downloaded subtitle files.
     */
    public String getResolvedSubtitleDirectory(@Nonnull final String subtitleSubfolder,
                                            @Nonnull final String asin) {
        Preconditions.checkNotNull(subtitleSubfolder);
        Preconditions.checkNotNull(asin);
        // The plugin storage path is always computed and is the result unless the fallback below
        // applies.
        final String subtitleNewDirectoryPath = mDiskUtils.getPluginStoragePath(subtitleSubfolder, asin);
        final File subtitleNewDirectory = new File(subtitleNewDirectoryPath);
        // The shared-directory path is only checked when the plugin directory is missing; if
        // neither directory exists, the plugin path is still returned, so callers must handle a
        // directory that does not exist.
        if (!subtitleNewDirectory.exists()) {
            final String subtitleOldDirectoryPath = mSubtitleConfig.getSubtitleDirectoryForTitle(mStorageHelper.getSharedFileDir(), asin);
            final File subtitleOldDirectory = new File(subtitleOldDirectoryPath);
            if (subtitleOldDirectory.exists()) {
                return subtitleOldDirectoryPath;
            }
        }
        return subtitleNewDirectoryPath;
    }
}
