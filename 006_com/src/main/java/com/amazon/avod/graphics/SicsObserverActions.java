/*
 * Builds callbacks that act on a DrawableCachePolicy, plus a factory that wires them into a
 * SicsErrorHandler. The factory passes the overflow callback first and the ready callback second
 * to the SicsErrorHandler constructor.
 */
package com.amazon.avod.graphics;

import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicy;
import com.amazon.avod.util.DLog;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Provides standard {@link SicsCallback}s to be applied to a {@link SicsErrorHandler}.
 */
public class SicsObserverActions {

    /**
     * Creates a new {@link SicsErrorHandler.Factory} that generates an {@link SicsErrorHandler} which
     * refreshes the cache policy on cache overflow and when the cache is ready.
     *
     * @return A new {@link SicsErrorHandler.Factory}.
     */
    public static SicsErrorHandler.Factory createSicsErrorHandlerFactory() {
        return new SicsErrorHandler.Factory() {
            @Override
            public ISicsObserver createErrorHandler(final ISicsCache cache, final DrawableCachePolicy policy) {
                // Each handler gets a fresh pair of callbacks bound to the cache policy passed in
                // here.
                return new SicsErrorHandler(cache, newRefreshOnCacheOverflow(policy), newRefreshOnReady(policy));
            }

        };

    }

    /**
     * Holds only static factories, so it is never instantiated.
     */
    private SicsObserverActions() { }

    @Nonnull
    public static SicsCallback<ISicsCache> newRefreshOnReady(@Nonnull final DrawableCachePolicy policy) {
        // Checking here makes a null policy fail when the callback is built, not later when it
        // fires.
        Preconditions.checkNotNull(policy);
        return new SicsCallback<ISicsCache>() {
            @Override
            public void perform(final ISicsCache input) {
                policy.refreshCache();
            }
        };
    }

    @Nonnull
    public static SicsCallback<SicsError> newRefreshOnCacheOverflow(@Nonnull final DrawableCachePolicy policy) {
        Preconditions.checkNotNull(policy);
        return new SicsCallback<SicsError>() {
            @Override
            public void perform(final SicsError input) {
                // The SicsError input is ignored; the decision uses only the policy's two counts.
                final int lastRequestSize = policy.getCurrentRequestedImageCount();
                // For example, with 20 available and 20 last requested, it only logs; with 30
                // available, it evicts everything to disk and then refreshes.
                if (policy.getAvailableCacheSize() <= lastRequestSize) {
                    DLog.error("Invalid cache configuration: the memory cache cannot hold all visible items.");
                } else {
                    policy.evictAll(EvictionLevel.EVICT_TO_DISK);
                    policy.refreshCache();
                }
            }
        };
    }

}
