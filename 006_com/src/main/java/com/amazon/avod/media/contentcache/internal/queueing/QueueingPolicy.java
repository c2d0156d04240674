package com.amazon.avod.media.contentcache.internal.queueing;

import com.amazon.avod.media.contentcache.CacheRequest;

import javax.annotation.Nonnull;

/**
 * Decides whether a cache request is queued for download.
 */
public interface QueueingPolicy {
    /**
     * @return true if the request's content should be cached.
     */
    boolean canQueue(@Nonnull CacheRequest request);
}
