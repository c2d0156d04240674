/*
 * Each static method asks SicsCacheFactory for a cache built from the given context and config,
 * then wraps that cache in one concrete policy that receives the same config. The methods share no
 * state, and none of them sets an adapter, so callers must still call setAdapter on the returned
 * policy.
 */
package com.amazon.avod.graphics.cache.policy;

import android.content.Context;

import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.factory.SicsCacheFactory;
import com.amazon.sics.ISicsCache;

public class DrawableCachePolicyFactory {

    public static SearchListCachePolicy createSearchListPolicy(final Context context, final SicsCacheConfig config) {
        final ISicsCache sicsCache = SicsCacheFactory.create(context, config);
        return new SearchListCachePolicy(sicsCache, config);
    }

    public static GridCachePolicy createGridPolicy(final Context context, final SicsCacheConfig config) {
        final ISicsCache sicsCache = SicsCacheFactory.create(context, config);
        return new GridCachePolicy(sicsCache, config);
    }

    /**
     * This policy reserves room for a related image per item, so its target window spans at most
     * half of the cache size.
     */
    public static MultiImageGridCachePolicy createMultiImageGridCachePolicy(final Context context, final SicsCacheConfig config) {
        final ISicsCache sicsCache = SicsCacheFactory.create(context, config);
        return new MultiImageGridCachePolicy(sicsCache, config);
    }

    /**
     * Unlike the others here, CarouselCachePolicy calls activate(false) in its own constructor, so
     * the returned policy is already registered as a cache observer.
     */
    public static CarouselCachePolicy createCarouselPolicy(final Context context, final SicsCacheConfig config) {
        final ISicsCache sicsCache = SicsCacheFactory.create(context, config);
        return new CarouselCachePolicy(sicsCache, config);
    }

    public static VariableAdapterCachePolicy createVariableAdapterCachePolicy(final Context context, final SicsCacheConfig config) {
        final ISicsCache sicsCache = SicsCacheFactory.create(context, config);
        return new VariableAdapterCachePolicy(sicsCache, config);
    }

    public static ViewPagerCachePolicy createViewPagerPolicy(final Context context, final SicsCacheConfig config) {
        final ISicsCache sicsCache = SicsCacheFactory.create(context, config);
        return new ViewPagerCachePolicy(sicsCache, config);
    }
}
