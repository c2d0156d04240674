package com.amazon.avod.graphics.cache.policy;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.sics.ISicsCache;

/**
 * Decides which images of a view a cache keeps in memory as the view scrolls and comes and goes.
 */
public interface DrawableCachePolicy {
    /**
     * @return the cache the policy drives.
     */
    ISicsCache getCache();

    /**
     * Starts listening to the cache, refreshing it if asked.
     */
    void activate(boolean shouldRefreshCache);

    /**
     * Stops listening to the cache, evicting its images to the hide level if asked.
     */
    void deactivate(boolean shouldEvict);

    /**
     * Evicts every image, then shuts the cache down.
     */
    void destroy();

    /**
     * Whether images outside the visible range may be loaded ahead.
     */
    void allowPreloading(boolean allowPreloading);

    /**
     * Evicts every image to the given level.
     */
    void evictAll(EvictionLevel level);

    /**
     * @return how many images the cache holds in memory.
     */
    int getAvailableCacheSize();

    /**
     * @return how many images the policy currently asks the cache to hold.
     */
    int getCurrentRequestedImageCount();

    boolean isReady();

    /**
     * Requests the images the policy wants now.
     */
    void refreshCache();

    /**
     * Sends the pending loads and evictions to the cache.
     *
     * @param scrollingForward the direction that decides the load priorities.
     */
    void resolveChanges(boolean scrollingForward);

    /**
     * Sets the value load priorities are counted from.
     */
    void setPrioritySeed(long priority);
}
