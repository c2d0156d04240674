package com.amazon.avod.client.data;

import android.content.Context;

import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The home screen responses kept on disk, one file each, in a folder of the app's cache directory.
 * Files older than the home screen refresh time are stale.
 */
@Singleton
public class HomeScreenResponseDiskCache {

    @VisibleForTesting
    static final String CACHE_DIRECTORY_NAME = "homescreen_responses";

    private final File mCacheDirectory;
    private final Config mConfig;

    @Inject
    public HomeScreenResponseDiskCache(@Nonnull final Context context) {
        this(new File(Preconditions.checkNotNull(context, "context").getCacheDir(), CACHE_DIRECTORY_NAME),
                Config.getInstance());
    }

    @VisibleForTesting
    HomeScreenResponseDiskCache(@Nonnull final File cacheDirectory, @Nonnull final Config config) {
        mCacheDirectory = Preconditions.checkNotNull(cacheDirectory, "cacheDirectory");
        mConfig = Preconditions.checkNotNull(config, "config");
    }

    /**
     * Deletes every cached response.
     */
    public synchronized void clear() {
        for (final File file : listFiles()) {
            delete(file);
        }
    }

    /**
     * Deletes the cached responses that are older than the home screen refresh time.
     */
    public synchronized void clearStaleCachedData() {
        final long oldestFreshModifiedTime = System.currentTimeMillis() - mConfig.getHomeScreenRefreshMillis();
        for (final File file : listFiles()) {
            if (file.lastModified() < oldestFreshModifiedTime) {
                delete(file);
            }
        }
    }

    @Nonnull
    private File[] listFiles() {
        final File[] files = mCacheDirectory.listFiles();
        return files == null ? new File[0] : files;
    }

    private static void delete(@Nonnull final File file) {
        if (!file.delete()) {
            DLog.warnf("Could not delete cached home screen response %s", file.getAbsolutePath());
        }
    }
}
