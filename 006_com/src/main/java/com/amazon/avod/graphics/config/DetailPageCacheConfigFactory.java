/*
 * Builds the SICS cache configuration for a detail page cache. The size budget comes from the
 * server config for the given cache type. The maximum image size is derived from the carousel
 * image height and the loading placeholder's aspect ratio. Hidden images are evicted to disk, and
 * errors are routed through the SICS observer error handler factory.
 */
package com.amazon.avod.graphics.config;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.sics.ISicsThreadingModel;

/**
 * A factory for detail page cache configurations.
 */
public class DetailPageCacheConfigFactory {
    /**
     * Both singletons are fetched once at class load and shared by every call to create.
     */
    private static final SicsCacheServerConfig mSicsCacheServerConfig = SicsCacheServerConfig.getInstance();
    private static final AspectRatioCache mAspectRatioCache = AspectRatioCache.getInstance();

    /**
     * Create a configuration for a specific cache.
     */
    public static SicsCacheConfig create(final Activity activity,
                                         final ISicsThreadingModel threadingModel,
                                         final String cacheName,
                                         final SicsCacheServerConfig.SicsCacheType sicsCacheType) {
        final int availableCacheSize = mSicsCacheServerConfig.getCacheSize(sicsCacheType);
        // The ratio comes from the loading placeholder drawable, so the cap follows that image's
        // shape.
        final float aspectRatio = mAspectRatioCache.getAspectRatio(activity.getResources(), R.drawable.loading_tv);
        final int height = activity.getResources().getDimensionPixelSize(R.dimen.avod_carousel_image_height);
        // Height is fixed by the carousel dimension; only the width is derived from the ratio.
        final ImageSizeSpec maxSize = ImageSizeCalculator.calculateForFixedHeight(height, aspectRatio);

        return SicsCacheConfig.newBuilder()
                .setCacheName(cacheName)
                .setAvailableCacheSize(availableCacheSize)
                .setMaxImageWidth(maxSize.getWidth())
                .setMaxImageHeight(maxSize.getHeight())
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setThreadingModel(threadingModel)
                .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                .build();
    }
}
