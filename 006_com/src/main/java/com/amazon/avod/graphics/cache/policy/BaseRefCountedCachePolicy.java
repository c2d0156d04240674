/*
 * Routes the per-item load and evict steps of the base class's transactions through a
 * SicsImageReferenceManager instead of calling the cache directly. The base class still collects
 * pending ids, opens and commits the transaction and picks priorities; this subclass only decides
 * what each single load or eviction does. The manager is also the source of the in-memory count
 * and the state wiped by clearMemory.
 */
package com.amazon.avod.graphics.cache.policy;

import com.amazon.avod.graphics.SicsImageReferenceManager;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base class for all {@link DrawableCachePolicy} classes that support reference counting during
 * loading and eviction of cache items.
 */
public abstract class BaseRefCountedCachePolicy extends BaseCachePolicy {
    /**
     * A reference manager to be used by this implementation for tracking the items cached in memory
     * by the instance.
     */
    protected final SicsImageReferenceManager mRefManager;

    public BaseRefCountedCachePolicy(@Nonnull final ISicsCache cache,
                                     @Nonnull final SicsCacheConfig config) {
        // Builds a reference manager bound to the same cache and sizes the policy from the cache's
        // own configured size, which the base constructor rejects unless it is above zero.
        this(cache, config, new SicsImageReferenceManager(cache), cache.getConfig().getACacheSize());
    }

    @VisibleForTesting
    protected BaseRefCountedCachePolicy(@Nonnull final ISicsCache cache,
                                     @Nonnull final SicsCacheConfig config,
                                     @Nonnull final SicsImageReferenceManager refManager,
                                     final int cacheSize) {
        // The base constructor passes this to the error handler factory, so that factory sees the
        // policy before mRefManager is assigned.
        super(cache, config, cacheSize);
        mRefManager = Preconditions.checkNotNull(refManager);
    }

    @Override
    protected void clearMemory() {
        // Replaces the base behavior rather than extending it: only the reference manager's state
        // is cleared, and mToLoad and mToEvict are left untouched.
        mRefManager.clearAll();
    }

    @Override
    public int getCurrentRequestedImageCount() {
        // Counts what the reference manager reports as in memory, not the pending load list.
        return mRefManager.getIdsInMemory().size();
    }

    @Override
    protected void loadOneInsideTransaction(final IFileIdentifier id, final long priority) throws SicsException {
        mRefManager.loadToMemory(id, priority);
    }

    @Override
    protected void evictOneToDiskInsideTransaction(final IFileIdentifier id) throws SicsException {
        mRefManager.evictToDisk(id);
    }
}
