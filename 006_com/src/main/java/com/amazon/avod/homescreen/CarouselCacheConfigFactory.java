/*
 * Builds the image cache configuration for one homescreen carousel, choosing between a hero layout
 * and a standard layout by section type. Both branches set the same builder fields, eviction
 * levels, threading model and error handler, and differ only in the cache name prefix, the size
 * budget looked up from the shared server config, and how the maximum image dimensions are
 * derived. A null title still works, since String.format renders it as "null" in the name.
 */
package com.amazon.avod.homescreen;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.config.SicsCacheServerConfig.SicsCacheType;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.util.config.categories.HomeScreenSection.SectionType;

/**
 * Carousels create their own caches for holding their images.  This factory provides a consistent
 * way to generate a configuration for the above cache.
 */
public class CarouselCacheConfigFactory {
    /**
     * The prefix plus the carousel title forms the cache name, keeping hero and standard caches of
     * the same title distinct.
     */
    private static final String NAME_PREFIX_STANDARD = "HomescreenCarouselCache_";
    private static final String NAME_PREFIX_HERO = "HeroCarouselCache_";
    /**
     * Height-to-width ratio for hero images; a 1000 px wide hero gets a maximum height of 453 px
     * after truncation.
     */
    private static final float ASPECT_RATIO_HERO = 0.45375f;
    /**
     * Read once per factory instance and used for both branches' cache size budgets.
     */
    private final SicsCacheServerConfig mSicsCacheServerConfig = SicsCacheServerConfig.getInstance();

    /**
     * Creates a config for the passed in Carousel, and returns the configured instance
     * 
     * @param activity BaseActivity to grab resources from
     * @param carouselType identifies what kind of Carousel it is
     * @param carouselTitle optional identifier for the specific carousel
     * @return newly configured SicsCacheConfig instance
     */
    public SicsCacheConfig create(final BaseActivity activity,
            final SectionType carouselType, final String carouselTitle) {

        final SicsCacheConfig.Builder configBuilder = SicsCacheConfig.newBuilder();
        final String fullCacheName;
        final int maxWidth;
        final int maxHeight;
        final int availableCacheSize;

        // Hero carousels fix the width from a dimension resource and derive the height; every
        // other section type fixes the height instead.
        if (SectionType.HERO_CAROUSEL == carouselType) {
            fullCacheName = String.format("%s%s", NAME_PREFIX_HERO, carouselTitle);
            maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.avod_hero_image_width);
            // The int cast truncates rather than rounds, so the height can be up to one pixel
            // smaller than the exact product.
            maxHeight = (int) (maxWidth * ASPECT_RATIO_HERO);
            availableCacheSize = mSicsCacheServerConfig.getCacheSize(SicsCacheType.HOMESCREEN_HERO_CAROUSEL);

            configBuilder
                    .setAvailableCacheSize(availableCacheSize)
                    .setCacheName(fullCacheName)
                    .setMaxImageWidth(maxWidth)
                    .setMaxImageHeight(maxHeight)
                    .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                    .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                    .setThreadingModel(activity.getSicsThreadingModel())
                    .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory());
        } else {
            final ImageSizeSpec maxSize;

            fullCacheName = String.format("%s%s", NAME_PREFIX_STANDARD, carouselTitle);
            final AspectRatioCache cache = AspectRatioCache.getInstance();
            // The loading placeholder's aspect ratio stands in for the carousel images' shape when
            // sizing the cache.
            final float loadingImageAspectRatio =
                    cache.getAspectRatio(activity.getResources(),
                                         R.drawable.loading_tv);
            maxHeight = activity.getResources().getDimensionPixelSize(R.dimen.avod_carousel_image_height);
            // Width is derived from the fixed height and that ratio, so both maximum dimensions
            // come from the returned spec.
            maxSize =
                    ImageSizeCalculator.calculateForFixedHeight(maxHeight,
                                                                loadingImageAspectRatio);
            // Standard carousels draw on a separate size budget from the hero carousel.
            availableCacheSize = mSicsCacheServerConfig.getCacheSize(SicsCacheType.HOMESCREEN_CAROUSEL);

            configBuilder
                    .setAvailableCacheSize(availableCacheSize)
                    .setCacheName(fullCacheName)
                    .setMaxImageWidth(maxSize.getWidth())
                    .setMaxImageHeight(maxSize.getHeight())
                    .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                    .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                    .setThreadingModel(activity.getSicsThreadingModel())
                    .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory());
        }

        // Each call produces a new config; nothing is cached between calls.
        return configBuilder.build();
    }
}
