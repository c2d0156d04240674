package com.amazon.avod.graphics.cache.policy;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsNotReadyException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Base class for {@link DrawableCachePolicy} classes.
 */
public abstract class BaseCachePolicy implements DrawableCachePolicy {
    /**
     * The number of items that can be fully cached by this instance.
     */
    protected final int mAvailableCacheSize;

    /**
     * Determines if the cache is currently allowed to contain images from indexes outside the primary
     * range.
     */
    protected boolean mAllowPreloading = true;

    /**
     * The observer created by the configured error handler factory.
     */
    protected final ISicsObserver mSicsErrorHandler;

    /**
     * Keeps track of whether {@link #activate(boolean)} has been previously called to avoid repeat
     * registration/deregistration with mCache.
     */
    private final AtomicBoolean mIsActivated = new AtomicBoolean(false);

    /**
     * Keep track of what should be loaded
     */
    protected final List<IFileIdentifier> mToLoad;

    /**
     * Keep track of what should be evicted
     */
    protected final List<IFileIdentifier> mToEvict;

    /**
     * A system-wide source of {@link ISicsCache} configuration.
     */
    protected final SicsCacheConfig mConfig;

    /**
     * An instance of SICS to use by this implementation.
     */
    protected final ISicsCache mCache;

    /**
     * A value used to determine the next priority for a range that requires loading when the user
     * is scrolling downwards, or forwards, through the items.
     */
    @VisibleForTesting
    protected long mNextScrollPriority = 0;

    /**
     * A value used to determine the next priority for a range that requires loading when the user
     * is scrolling upwards, or backwards, through the items.
     */
    @VisibleForTesting
    protected long mNextScrollBackwardPriority = 1;

    @VisibleForTesting
    protected BaseCachePolicy(@Nonnull final ISicsCache cache, @Nonnull final SicsCacheConfig config, final int cacheSize) {
        mCache = Preconditions.checkNotNull(cache);
        mConfig = Preconditions.checkNotNull(config);
        // The size must be at least 1. It also sets the initial capacity of both pending lists.
        Preconditions.checkArgument(cacheSize > 0, "Need a cache that can hold at least one item");
        mAvailableCacheSize = cacheSize;
        mToEvict = Lists.newArrayListWithCapacity(cacheSize);
        mToLoad = Lists.newArrayListWithCapacity(cacheSize);

        // The factory receives this before any subclass constructor has run, so subclass fields
        // are still unset at this point.
        mSicsErrorHandler = mConfig.getSicsErrorHandlerFactory().createErrorHandler(cache, this);
    }

    public BaseCachePolicy(@Nonnull final ISicsCache cache, @Nonnull final SicsCacheConfig config) {
        // The cache size comes from the cache's own config, not from the SicsCacheConfig.
        this(cache, config, cache.getConfig().getACacheSize());
    }

    @Override
    public ISicsCache getCache() {
        return mCache;
    }

    /**
     * Set whether pre-loading is allowed, causing the cache to fetch data for ranges outside the
     * primary range. Enabling it refreshes the cache.
     */
    @Override
    public void allowPreloading(final boolean allowPreloading) {
        // A refresh happens only when preloading goes from off to on. Turning it off, or setting
        // it on while already on, does not refresh.
        final boolean shouldRefresh = (allowPreloading && !mAllowPreloading);
        mAllowPreloading = allowPreloading;
        if (shouldRefresh) {
            refreshCache();
        }
    }

    @Override
    public int getAvailableCacheSize() {
        return this.mAvailableCacheSize;
    }

    @Override
    public boolean isReady() {
        return mCache.isReady();
    }

    @Override
    public void setPrioritySeed(final long priority) {
        // Forward loads count down from the seed and backward loads count up from seed + 1, so the
        // two directions never share a value. For example, seed 100 gives forward priorities 99,
        // 98, … and backward priorities 102, 103, ….
        mNextScrollPriority = priority;
        mNextScrollBackwardPriority = priority + 1;
    }

    @Override
    public void evictAll(final EvictionLevel level) {
        // KEEP_IN_MEMORY does nothing at all. Even the pending lists are kept.
        if (level != EvictionLevel.KEEP_IN_MEMORY) {
            SicsUtils.evictAll(mCache, level);
            clearMemory();
        }
    }
    
    /**
     * Removes pending modifications from memory, for policies that maintain an in-memory collection.
     */
    protected void clearMemory() {
        mToLoad.clear();
        mToEvict.clear();
    }

    @Override
    public void activate(final boolean shouldRefreshCache) {
        // getAndSet makes repeated activate calls register the observer only once. The refresh
        // still runs on every call that asks for it.
        if (!mIsActivated.getAndSet(true)) {
            mCache.registerObserver(mSicsErrorHandler);
        }

        if (shouldRefreshCache) {
            refreshCache();
        }
    }
    
    @Override
    public void deactivate(final boolean shouldEvict) {
        // The observer is deregistered only if it is currently registered. The eviction below runs
        // whether or not the policy was active.
        if (mIsActivated.getAndSet(false)) {
            mCache.deregisterObserver(mSicsErrorHandler);
        }

        if (shouldEvict) {
            evictAll(mConfig.getEvictionLevelOnHide());
        }
    }

    @Override
    public void destroy() {
        try {
            // This deregisters without checking or resetting mIsActivated. The handler is removed
            // before eviction and shutdown. A SicsNotReadyException skips every later step and is
            // only logged.
            mCache.deregisterObserver(mSicsErrorHandler);
            evictAll(mConfig.getEvictionLevelOnDestroy());
            mCache.shutdown();
        } catch (final SicsNotReadyException e) {
            DLog.exception(e, "error while shutting down SICS cache");
        }
    }
    
    /**
     * Remove the image corresponding to a given {@link IFileIdentifier} <tt>id</tt> from memory.
     *
     * <p>This method is assumed to run inside of a transaction.
     */
    protected abstract void evictOneToDiskInsideTransaction(IFileIdentifier id) throws SicsException;

    /**
     * Load image identified by the given {@link IFileIdentifier} <tt>id</tt> to memory.
     * <p>
     * This method is assumed to run inside a transaction.
     *
     * @param id The {@link IFileIdentifier} to be loaded.
     * @param priority The priority of the SICS request.
     */
    protected abstract void loadOneInsideTransaction(IFileIdentifier id, long priority) throws SicsException;
    
    /**
     * Drops ids that are both pending load and pending eviction.
     */
    public void normalizeChanges() {
        // If either list is empty, no id can be in both, so there is nothing to cancel.
        if (mToEvict.isEmpty() || mToLoad.isEmpty()) {
            return;
        }

        for (final Iterator<IFileIdentifier> toLoadIter = mToLoad.iterator(); toLoadIter.hasNext();) {
            final IFileIdentifier id = toLoadIter.next();

            // An id pending both load and eviction cancels out. For example, load [a, b] with
            // evict [b, c] becomes load [a], evict [c]. Only one occurrence is removed from each
            // list per match.
            if (mToEvict.remove(id)) {
                toLoadIter.remove();
            }
        }
    }

    @Override
    public void resolveChanges(boolean scrollingForward) {
        // While the cache is not ready, pending changes stay queued for a later call.
        if (mCache.isReady()) {
            normalizeChanges();
            commitChanges(scrollingForward);
        }
    }

    /**
     * Instructs cache to perform evict and load operations.
     */
    protected void commitChanges(final boolean scrollingForward) {
        // Evict images that we no longer need in cache.
        if (!mToEvict.isEmpty()) {
            // Evictions are committed in their own transaction before any load. The list is
            // cleared even if that transaction failed, so failed evictions are dropped.
            evictToDisk(mToEvict);
            mToEvict.clear();
        }

        // Load new images into cache.
        if (!mToLoad.isEmpty()) {
            // Pending loads are also cleared regardless of failure.
            loadToMemory(mToLoad, scrollingForward);
            mToLoad.clear();
        }
    }

    /**
     * Evict to disk the images specified by the {@link IFileIdentifier}s
     */
    protected void evictToDisk(final List<IFileIdentifier> ids) {
        try {
            // A SicsException aborts the rest of the batch and skips the commit. It is only
            // logged.
            mCache.startTransaction();
            for (final IFileIdentifier id : ids) {
                // Null ids are skipped.
                if (id != null) {
                    evictOneToDiskInsideTransaction(id);
                }
            }
            mCache.commitTransaction();
        } catch (final SicsException sicsException) {
            DLog.exception(sicsException, "failed to evict SICS image");
        }
    }

    /**
     * Load the images specified by the {@link IFileIdentifier}s
     */
    protected void loadToMemory(final List<IFileIdentifier> ids, final boolean scrollingForward) {
        try {
            mCache.startTransaction();
            for (final IFileIdentifier id : ids) {
                // priority that is based on direction of scrolling
                long priority;

                // the user is scrolling forwards, or down the list
                if (scrollingForward) {
                    // The priority advances even for null ids, so they still use up a value. With
                    // seed 0, three forward ids get -1, -2, -3.
                    mNextScrollPriority--;
                    priority = mNextScrollPriority;
                } else {
                    // the user is scrolling backwards, or up the list
                    mNextScrollBackwardPriority++;
                    priority = mNextScrollBackwardPriority;
                }

                if (id != null) {
                    loadOneInsideTransaction(id, priority);
                }
            }
            mCache.commitTransaction();
        } catch (final SicsException sicsException) {
            DLog.exception(sicsException, "failed to load SICS image");
        }
    }
}
