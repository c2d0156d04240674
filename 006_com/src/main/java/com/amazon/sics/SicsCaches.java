package com.amazon.sics;

/**
 * Creates caches.
 */
public final class SicsCaches {
    private SicsCaches() {
    }

    /**
     * Creates and starts a cache. Call it on a thread with a looper: the cache reports to its
     * observers on that looper. The cache accepts requests once it has called
     * {@link ISicsObserver#onSicsReady()}.
     */
    public static ISicsCache createCache(final ISicsConfig config) {
        return new SicsCache(config);
    }
}
