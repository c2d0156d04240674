package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Admits content while fewer titles are cached than the configured maximum number of records.
 */
public class RecordCountingAdmittancePolicy implements AdmittancePolicy {
    private final CacheConfig mConfig;
    private final CachedContentPersistence mPersistence;

    public RecordCountingAdmittancePolicy(@Nonnull final CacheConfig config, @Nonnull final CachedContentPersistence persistence) {
        mConfig = Preconditions.checkNotNull(config, "config");
        mPersistence = Preconditions.checkNotNull(persistence, "persistence");
    }

    @Override
    public boolean canAdmit() {
        return mPersistence.getNumRecordsByState(DownloadItem.DownloadItemState.COMPLETED) < mConfig.getMaxNumberOfCacheRecords();
    }
}
