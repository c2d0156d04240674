package com.amazon.avod.media.contentcache.internal.retry;

import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;

import javax.annotation.Nonnull;

/**
 * Decides whether a cache record whose download failed is tried again.
 */
public interface RetryPolicy {
    /**
     * @return true if the record's download should be tried again.
     */
    boolean canRetry(@Nonnull WritableCacheRecord record);
}
