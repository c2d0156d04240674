package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Admits content while the device keeps the configured free space and the cache stays below its
 * configured size.
 */
public class DiskSpaceMonitoringAdmittancePolicy implements AdmittancePolicy {
    private final CacheConfig mConfig;
    private final CachedContentPersistence mPersistence;
    private final FileSystem mFileSystem;

    public DiskSpaceMonitoringAdmittancePolicy(@Nonnull final CacheConfig config, @Nonnull final CachedContentPersistence persistence,
            @Nonnull final FileSystem fileSystem) {
        mConfig = Preconditions.checkNotNull(config, "config");
        mPersistence = Preconditions.checkNotNull(persistence, "persistence");
        mFileSystem = Preconditions.checkNotNull(fileSystem, "fileSystem");
    }

    @Override
    public boolean canAdmit() {
        final long freeBytes = mFileSystem.getRemainingDiskSpaceInBytes();
        if (freeBytes <= mConfig.getMinimalFreeSpaceInBytes()) {
            DLog.logf("Not caching: %d bytes free, %d must stay free", freeBytes, mConfig.getMinimalFreeSpaceInBytes());
            return false;
        }
        final long cacheSizeKb = mPersistence.getTotalCacheFilesizeKb();
        if (cacheSizeKb >= mConfig.getMaxCacheSizeInKb()) {
            DLog.logf("Not caching: the cache holds %d KB of at most %d KB", cacheSizeKb, mConfig.getMaxCacheSizeInKb());
            return false;
        }
        return true;
    }
}
