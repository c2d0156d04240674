package com.amazon.avod.graphics.supplier;

import android.content.Context;

import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.factory.SicsCacheFactory;
import com.amazon.sics.ISicsCache;
import com.google.common.base.Preconditions;

/**
 * Factory for creating the necessary components of the pipeline for a simple drawable requirement.
 */
public class SimpleDrawableSupplierFactory {


    /**
     * Creates a new underlying supplier pipeline using the provided configuration.
     */
    public SimpleDrawableSupplier createSimpleSupplier(final Context context, final SicsCacheConfig cacheConfig) {
        // Both arguments are checked before the cache is built, so a null fails here with a
        // NullPointerException rather than deeper in cache creation.
        Preconditions.checkNotNull(context, "context may not be null whe creating DrawableSupplier");
        Preconditions.checkNotNull(cacheConfig, "cacheConfig may not be null when creating DrawableSupplier");

        final ISicsCache cache = SicsCacheFactory.create(context, cacheConfig);

        // The SICS-backed supplier falls back to a null supplier.
        final DrawableSupplier delegate = new SicsBackedDrawableSupplier(cache, new NullDrawableSupplier());
        // The same cache instance goes to both the delegate and the wrapper. Loads and evictions
        // queued on the wrapper therefore act on the cache the delegate reads from.
        return new SimpleDrawableSupplier(cache, delegate, cacheConfig);
    }
}
