package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnStop;

import android.content.Context;

import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Cache manager for use with {@link CarouselCache} instances.
 */
public class CarouselCacheManager {

    /**
     * Keyed by an int chosen by the caller. The manager owns these caches and shuts down any cache
     * it replaces or removes.
     */
    private final Map<Integer, CarouselCache> mCaches = Maps.newHashMap();
    private final DataConnection mConnection;
    private final DrawableSupplierFactory mDrawableSupplierFactory;

    @Inject
    public CarouselCacheManager(@Nonnull final DataConnection connection, @Nonnull final DrawableSupplierFactory supplierFactory) {
        mConnection = connection;
        mDrawableSupplierFactory = supplierFactory;
    }

    /**
     * Generates a CarouselCache keyed within the manager to allow future retrieval.
     * <p>
     * If a manager has multiple CarouselCache instances, keys should be set explicitly to ensure retrieval.
     * @param context       The context handed to the cache.
     * @return an unowned instance of a CarouselCache
     */
    @Nonnull
    public CarouselCache generateCache(@Nonnull final Context context, @Nonnull final SicsCacheConfig cacheConfig) {
        // The current map size is used as the key, so with two caches already stored the new key
        // is 2. A cache stored earlier under an explicit key equal to that size is replaced and
        // shut down.
        return generateCache(context, cacheConfig, mCaches.size(), HomeScreenSection.SectionType.UNKNOWN);
    }

    /**
     * Generates a CarouselCache keyed within the manager for future retrieval.
     * An existing cache under the same key is shut down and replaced.
     * @param cacheKey The key used to retrieve this cache
     * @param context       The context handed to the cache.
     * @return Unowned instance of a CarouselCache.
     */
    @Nonnull
    public CarouselCache generateCache(@Nonnull final Context context, @Nonnull final SicsCacheConfig cacheConfig,
                                       @Nonnegative final int cacheKey, @Nonnull final HomeScreenSection.SectionType type) {

        final CarouselCache cache = new CarouselCache(context, mConnection, cacheConfig, mDrawableSupplierFactory);
        // put returns the previous value. The old cache is therefore shut down only after the new
        // one is stored, so this manager can no longer hand the old one out.
        final CarouselCache existingCache = mCaches.put(cacheKey, cache);
        if (null != existingCache) {
            existingCache.shutdown();
        }
        return cache;
    }

    /**
     * Gets a {@link CarouselCache} by ID.
     * @return The {@link CarouselCache} instance if found, else {@code null}.
     */
    @Nullable
    public CarouselCache getCacheById(@Nonnegative final int cacheKey) {
        return mCaches.get(cacheKey);
    }

    /**
     * Caches stay in the map and only their contents are reset, so getCacheById still finds them
     * afterwards.
     */
    public void clearAndResetAllCaches() {
        for (final CarouselCache cache : mCaches.values()) {
            cache.clearAndReset();
        }
    }

    /**
     * Shutdown and clear the map of carousel caches.  To be called at the end of the manager's lifecycle.
     */
    public void shutdownAndRemoveCaches() {
        // Every cache is shut down before the map is cleared. After this, getCacheById returns
        // null for every key.
        for (final CarouselCache cache : mCaches.values()) {
            cache.shutdown();
        }
        mCaches.clear();
    }

    /**
     * On stop the caches are reset but kept. On destroy they are shut down and dropped.
     */
    @ListensTo(OnStop.class)
    public void clearAndResetAllCaches(@Nonnull final LifecycleEvent e) {
        clearAndResetAllCaches();
    }

    @ListensTo(OnDestroy.class)
    public void shutdownAndRemoveCaches(@Nonnull final LifecycleEvent e) {
        shutdownAndRemoveCaches();
    }

}
