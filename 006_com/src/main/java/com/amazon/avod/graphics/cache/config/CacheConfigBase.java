package com.amazon.avod.graphics.cache.config;

/**
 * The settings {@link com.amazon.avod.graphics.util.SicsCacheUtil} creates a cache from. Name,
 * memory size and image size are the subclass's; the download cache holds 500 images and cold
 * start ready images are off unless a subclass says otherwise.
 */
public abstract class CacheConfigBase {
    private static final int DOWNLOAD_CACHE_SIZE = 500;
    private static final int CSR_CACHE_SIZE = 0;

    /**
     * @return the cache's name.
     */
    public abstract String getCacheName();

    /**
     * @return how many images may be decoded in memory at once.
     */
    public abstract int getAvailableCacheSize();

    /**
     * @return the widest image kept in memory, in pixels.
     */
    public abstract int getMaximumImageWidth();

    /**
     * @return the highest image kept in memory, in pixels.
     */
    public abstract int getMaximumImageHeight();

    /**
     * @return how many images the download cache is meant to hold.
     */
    public int getDownloadCacheSize() {
        return DOWNLOAD_CACHE_SIZE;
    }

    /**
     * @return how many images may be cold start ready.
     */
    public int getCsrCacheSize() {
        return CSR_CACHE_SIZE;
    }
}
