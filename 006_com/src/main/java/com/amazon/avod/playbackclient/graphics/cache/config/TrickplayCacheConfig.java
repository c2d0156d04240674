/*
 * Supplies fixed settings for the trickplay image cache: a constant cache name, room for two
 * available images, and a maximum image size copied from the caller's ImageSizeSpec, which
 * TrickplayCache builds from the index's image dimensions.
 */
package com.amazon.avod.playbackclient.graphics.cache.config;

import com.amazon.avod.graphics.cache.config.CacheConfigBase;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Cache Configuration for trickplay.
 */
@Immutable
public class TrickplayCacheConfig extends CacheConfigBase {

    private static final String CACHE_NAME = "TrickplayCache";
    /**
     * Two slots cover TrickplayCache's pattern of keeping the shown image while the next one is
     * requested available.
     */
    private static final int AVAILABLE_CACHE_SIZE = 2;
    
    private final int mMaxWidth;
    private final int mMaxHeight;
    
    /**
     * Create a config object for use in the TrickplayCache.
     * 
     * @param imageSizeSpec the size of the trickplay images to be cached. This should be non-zero.
     */
    public TrickplayCacheConfig(@Nonnull final ImageSizeSpec imageSizeSpec) {
        Preconditions.checkNotNull(imageSizeSpec, "Image size was null.");
        // Guava throws IllegalArgumentException here when the spec is unspecified, so no config is
        // ever built without a size.
        Preconditions.checkArgument(imageSizeSpec.isSpecified(), 
                "Image size must be specified, e.g. positive both in width and height.");
        
        mMaxWidth = imageSizeSpec.getWidth();
        mMaxHeight = imageSizeSpec.getHeight();
    }

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    @Override
    public int getAvailableCacheSize() {
        return AVAILABLE_CACHE_SIZE;
    }

    @Override
    public int getMaximumImageWidth() {
        return mMaxWidth;
    }

    @Override
    public int getMaximumImageHeight() {
        return mMaxHeight;
    }

}
