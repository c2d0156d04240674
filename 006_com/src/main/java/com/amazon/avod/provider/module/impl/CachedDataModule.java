package com.amazon.avod.provider.module.impl;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.provider.module.impl.cache.CacheFactory;
import com.amazon.avod.util.DLog;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

/**
 * Base class for Data Modules that want to pull-through cache their data.
 * @param <T> Type of the request object used to look up cache data.
 * @param <U> Type of the data being pulled by the subclass.
 */
public abstract class CachedDataModule<T, U> {

    /**
     * A Guava LoadingCache, which rejects null keys and null loaded values.
     */
    private final @Nonnull LoadingCache<T,U> mMemoryCache;

    /**
     * Constructor.
     * @param cacheConfig Cache configuration.
     */
    public CachedDataModule(@Nonnull final MemoryCacheConfig cacheConfig) {
        final CacheLoader<T, U> cacheLoader = new CacheLoader<T, U>() {
            @Override
            public U load(final T request) throws Exception {
                DLog.logf("Need to load request %s.", request);

                // Runs only on a cache miss. A null result makes Guava throw
                // InvalidCacheLoadException, which neither catch in getData handles.
                return requestData(request);
            }
        };

        mMemoryCache = CacheFactory.generateMemoryCache(cacheConfig, cacheLoader);
    }

    /**
     * @param request Request object used to get data.
     * @return Requested data.
     * @throws CacheException Upon failure to retrieve data.
     */
    public U getData(final T request) throws CacheException {
        try {
            // Checked exceptions from requestData arrive wrapped in ExecutionException and runtime
            // ones in UncheckedExecutionException.
            return mMemoryCache.get(request);
        } catch (final ExecutionException e) {
            // The loader's own exception becomes the cause. CacheExceptionUtils.toMessage reads
            // that cause to pick the status code.
            throw new CacheException("Could not retrieve data for request", e.getCause());
        } catch (final UncheckedExecutionException uee) {
            DLog.exception(uee, "Caught an unchecked exception from our pull through cache.  Marshalling to CacheException to avoid application crashes.");
            throw new CacheException("Could not retrieve data for request due to unchecked exception", uee.getCause());
        }
    }

    /**
     * Invalidates the cache for the given request.
     * @param request The request.
     */
    public void invalidate(final T request) {
        mMemoryCache.invalidate(request);
    }

    /**
     * Invalidates all cache.
     */
    public void invalidateAll() {
        mMemoryCache.invalidateAll();
    }

    /**
     * @return A Collection of the currently cached data.
     */
    public Collection<U> getCachedData() {
        // Copies the values so callers get a snapshot that later cache changes do not alter.
        return new LinkedList<U>(mMemoryCache.asMap().values());
    }

    /**
     * Gets the cached data from the cache, it calls cleanUp() of Cache to force
     * eviction of expired items that cache should have evicted otherwise.
     * @param key the key to look up in the cache
     * @return the cached data if exists; null otherwise.
     */
    public U peekWithForcedEviction(final T key) {
        // Runs pending eviction first. Reading through asMap() never triggers a load, so a miss
        // returns null.
        mMemoryCache.cleanUp();
        return mMemoryCache.asMap().get(key);
    }

    /**
     * Performs any pending maintenance ops on the cache. This can include evicting
     * entries that have outlived their lifespan in the cache, or resizing the cache in
     * accordance to the current size.
     */
    public void cleanUp() {
        mMemoryCache.cleanUp();
    }

    /**
     * The method called when the cache does not contain a given piece of data and it is up
     * to the subclass to load the data.
     *
     * @param request Request to load the data for.  This value is guaranteed to not be null.
     * @return The loaded data.
     * @throws Exception upon any failure when retrieving the data.
     */
    protected abstract U requestData(@Nonnull T request) throws Exception;
}
