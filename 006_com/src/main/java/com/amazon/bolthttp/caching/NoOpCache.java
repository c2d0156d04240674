package com.amazon.bolthttp.caching;

/**
 * A cache that keeps nothing: every lookup misses. Used when a real cache cannot be opened.
 *
 * @param <V> the type of the values.
 */
public class NoOpCache<V> implements Cache<V> {

    @Override
    public void put(final String key, final V value) {
        // Nothing is kept.
    }

    @Override
    public V get(final String key) {
        return null;
    }

    @Override
    public V get(final String key, final long maxStalenessMillis) {
        return null;
    }
}
