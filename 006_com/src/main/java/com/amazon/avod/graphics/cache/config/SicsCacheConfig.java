package com.amazon.avod.graphics.cache.config;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class containing the configuration parameters for a single instance of a SicsCache.
 * 
 * <p>The builder has default values for the following parameters:
 * <ul>
 * <li>bitmapModeEnabled: False</li>
 * <li>evictionLevelOnDestroy: {@link EvictionLevel#EVICT_TO_NETWORK}</li>
 * </ul>
 */
public final class SicsCacheConfig {
    /**
     * The number of images to place into the SICS download cache.
     */
    private static final int SICS_DOWNLOAD_CACHE_SIZE = 500;

    /**
     * The number of images to place into the SICS cold start ready cache.
     */
    private static final int SICS_CSR_CACHE_SIZE = 0;

    /**
     * All fields are final except the two eviction levels, which can change after build() through
     * the public setters.
     */
    private final String mCacheName;
    private final int mAvailableCacheSize;
    private final int mMaxImageHeight;
    private final int mMaxImageWidth;
    private EvictionLevel mHideEvictionLevel;
    private EvictionLevel mDestroyEvictionLevel;
    /**
     * Null unless the builder was given a threading model; build() does not require one.
     */
    private final ISicsThreadingModel mThreadingModel;
    private final boolean mIsBitmapModeEnabled;
    /**
     * Null unless the builder was given a filepath.
     */
    private final String mImageCacheFilepath;
    private final SicsErrorHandler.Factory mErrorHandlerFactory;

    /**
     * Private, so instances only come from Builder.build(), after its checks have passed.
     */
    private SicsCacheConfig(
            @Nonnull final String cacheName,
            final int availableCacheSize,
            final int maxImageHeight,
            final int maxImageWidth,
            @Nonnull final EvictionLevel hideEvictionLevel,
            @Nonnull final EvictionLevel destroyEvictionLevel,
            @Nullable final ISicsThreadingModel threadingModel,
            final boolean isBitmapModeEnabled,
            @Nullable final String imageCacheFilepath,
            @Nonnull SicsErrorHandler.Factory errorHandlerFactory) {
        mCacheName = cacheName;
        mAvailableCacheSize = availableCacheSize;
        mMaxImageHeight = maxImageHeight;
        mMaxImageWidth = maxImageWidth;
        mHideEvictionLevel = hideEvictionLevel;
        mDestroyEvictionLevel = destroyEvictionLevel;
        mThreadingModel = threadingModel;
        mIsBitmapModeEnabled = isBitmapModeEnabled;
        mImageCacheFilepath = imageCacheFilepath;
        mErrorHandlerFactory = errorHandlerFactory;
    }
    
    /**
     * Creates a new {@link Builder} instance used to construct a new {@link SicsCacheConfig}.
     * @return A new {@link Builder} instance.
     */
    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    /*
     * These parameters do not change after creation
     */
    @Nonnull
    public String getCacheName() {
        return mCacheName;
    }
    
    /**
     * Same 500 for every config, whatever was passed to the builder.
     */
    public int getDownloadCacheSize() {
        return SICS_DOWNLOAD_CACHE_SIZE;
    }
    
    /**
     * Same fixed value for every config, whatever was passed to the builder.
     */
    public int getColdStartReadyCacheSize() {
        return SICS_CSR_CACHE_SIZE;
    }
    
    public int getAvailableCacheSize() {
        return mAvailableCacheSize;
    }
    
    public int getMaxImageHeight() {
        return mMaxImageHeight;
    }
    
    public int getMaxImageWidth() {
        return mMaxImageWidth;
    }
    
    @Nonnull
    public EvictionLevel getEvictionLevelOnHide() {
        return mHideEvictionLevel;
    }
    
    @Nonnull
    public EvictionLevel getEvictionLevelOnDestroy() {
        return mDestroyEvictionLevel;
    }
    
    @Nullable
    public ISicsThreadingModel getThreadingModel() {
        return mThreadingModel;
    }
    
    public boolean isBitmapModeEnabled() {
        return mIsBitmapModeEnabled;
    }

    @Nullable
    public String getImageCacheFilepath() { return mImageCacheFilepath; }

    @Nonnull
    public SicsErrorHandler.Factory getSicsErrorHandlerFactory() {
        return mErrorHandlerFactory;
    }

    /*
    * These parameters can change
    */
    /**
     * Sets the desired eviction level for an image when it enters the hidden state.
     * 
     * @param evictionLevel The desired eviction level for a hidden image
     */
    public void setEvictionLevelOnHide(@Nonnull final EvictionLevel evictionLevel) {
        // Rejects null with NullPointerException, so getEvictionLevelOnHide() keeps its @Nonnull
        // contract after construction.
        mHideEvictionLevel = Preconditions.checkNotNull(evictionLevel);
    }
    
    /**
     * Sets the desired eviction level for an image when it is destroyed.
     * 
     * @param evictionLevel The desired eviction level for a destroyed image
     */
    public void setEvictionLevelOnDestroy(@Nonnull final EvictionLevel evictionLevel) {
        // Rejects null with NullPointerException, so getEvictionLevelOnDestroy() keeps its
        // @Nonnull contract after construction.
        mDestroyEvictionLevel = Preconditions.checkNotNull(evictionLevel);
    }
    
    /**
     * Builds a {@link SicsCacheConfig} using the parameters defined by this {@link Builder}.
     * 
     * <p>The builder has default values for the following parameters:
     * <ul>
     * <li>bitmapModeEnabled: False</li>
     * <li>evictionLevelOnDestroy: {@link EvictionLevel#EVICT_TO_NETWORK}</li>
     * </ul>
     */
    public static final class Builder {
        
        private String mCacheName;
        private int mAvailableCacheSize;
        private int mMaxImageHeight;
        private int mMaxImageWidth;
        /**
         * The hide level also defaults to EVICT_TO_NETWORK, same as the destroy level.
         */
        private EvictionLevel mHideEvictionLevel = EvictionLevel.EVICT_TO_NETWORK;
        private EvictionLevel mDestroyEvictionLevel = EvictionLevel.EVICT_TO_NETWORK;
        private ISicsThreadingModel mThreadingModel = null;
        private boolean mIsBitmapModeEnabled = false;
        private String mImageCacheFilepath = null;
        /**
         * Each builder creates its own default factory when it is constructed, even if
         * setErrorHandlerFactory later replaces it. Configs built from the same builder share that
         * factory.
         */
        private SicsErrorHandler.Factory mErrorHandlerFactory = SicsUtils.createSicsErrorHandlerFactory();

        /**
         * Private so that builders come only from SicsCacheConfig.newBuilder().
         */
        private Builder() {
            // Use SicsCacheConfig.newBuilder() to create a builder.
        }

        /**
         * Sets the name of the cache to create.
         * @param cacheName The name of the cache
         */
        public Builder setCacheName(@Nonnull final String cacheName) {
            // Not checked here. A null or empty name fails later in build().
            mCacheName = cacheName;
            return this;
        }
        
        /**
         * Set the number of images the cache will hold.
         * @param availableCacheSize the number of images to store
         */
        public Builder setAvailableCacheSize(final int availableCacheSize) {
            // Must end up greater than zero, or build() throws.
            mAvailableCacheSize = availableCacheSize;
            return this;
        }
        
        /**
         * Sets a maximum image height in pixels for the cache.
         * @param maxImageHeight the maximum image height
         */
        public Builder setMaxImageHeight(final int maxImageHeight) {
            mMaxImageHeight = maxImageHeight;
            return this;
        }
        
        /**
         * Sets a maximum image width in pixels for the cache.
         * @param maxImageWidth the maximum image width
         */
        public Builder setMaxImageWidth(final int maxImageWidth) {
            mMaxImageWidth = maxImageWidth;
            return this;
        }
        
        /**
         * Sets the desired eviction policy of which level to use when an image is hidden.
         * @param evictionPolicy The level of eviction to use when an image is hidden
         */
        public Builder setHideEvictionLevel(@Nonnull final EvictionLevel evictionPolicy) {
            // Null is not rejected here. It fails at build() with IllegalStateException instead.
            mHideEvictionLevel = evictionPolicy;
            return this;
        }
        
        /**
         * Sets the desired eviction policy of which level to use when an image is no longer needed.
         * @param evictionPolicy The level of eviction to use when an image is no longer needed
         */
        public Builder setDestroyEvictionLevel(@Nonnull final EvictionLevel evictionPolicy) {
            // Null is not rejected here. It fails at build() with IllegalStateException instead.
            mDestroyEvictionLevel = evictionPolicy;
            return this;
        }
        
        /**
         * Sets the threading model for the cache.
         * @param threadingModel The ISicsThreadingModel to use
         */
        public Builder setThreadingModel(@Nonnull final ISicsThreadingModel threadingModel) {
            // Not validated by build(); if never set, the config reports a null threading model.
            mThreadingModel = threadingModel;
            return this;
        }
        
        /**
         * Sets whether bitmap mode is enabled for the cache.
         * @param bitmapModeEnabled true if bitmap mode is enabled, false if not
         * 
         * <p>Defaults to false
         */
        public Builder setBitmapModeEnabled(final boolean bitmapModeEnabled) {
            mIsBitmapModeEnabled = bitmapModeEnabled;
            return this;
        }

        /**
         * Set the error handler to be used in this cache config
         * @param errorHandler Error Handler to use
         */
        public Builder setErrorHandlerFactory(@Nonnull final SicsErrorHandler.Factory errorHandler) {
            // A null factory is caught at build(), not here.
            mErrorHandlerFactory = errorHandler;
            return this;
        }

        /**
         * Sets the filepath of the image cache (if this config is disk-backed).
         * @param filepath The filepath to back the SICS cache
         * @return This builder instance for method chaining
         */
        public Builder setImageCacheFilepath(@Nonnull final String filepath) {
            // Not validated by build(); if never set, the config reports a null filepath.
            mImageCacheFilepath = filepath;
            return this;
        }
        
        /**
         * Builds a {@link SicsCacheConfig} using the parameters of this {@link Builder}.
         * @return A new {@link SicsCacheConfig} instance
         */
        public SicsCacheConfig build() {
            // Each failed check throws IllegalStateException with no message. Cache name, size and
            // both dimensions are required, and zero or negative numbers are rejected.
            Preconditions.checkState(!Strings.isNullOrEmpty(this.mCacheName));
            Preconditions.checkState(this.mAvailableCacheSize > 0);
            Preconditions.checkState(this.mMaxImageHeight > 0);
            Preconditions.checkState(this.mMaxImageWidth > 0);
            Preconditions.checkState(this.mHideEvictionLevel != null);
            Preconditions.checkState(this.mDestroyEvictionLevel != null);
            Preconditions.checkState(this.mErrorHandlerFactory != null);

            // The builder is not reset, so calling build() again yields another config with the
            // same values.
            return new SicsCacheConfig(this.mCacheName, this.mAvailableCacheSize, this.mMaxImageHeight,
                    this.mMaxImageWidth, this.mHideEvictionLevel, this.mDestroyEvictionLevel, this.mThreadingModel,
                    this.mIsBitmapModeEnabled, this.mImageCacheFilepath, this.mErrorHandlerFactory);
        }
    }
}
