package com.amazon.bolthttp.caching;

/**
 * A key-value cache whose entries can be read back with a staleness bound.
 *
 * @param <V> the type of the cached values.
 */
public interface Cache<V> {

    /**
     * Stores a value under the key, replacing any earlier value.
     */
    void put(String key, V value);

    /**
     * @return the value stored under the key, or null if there is none.
     */
    V get(String key);

    /**
     * @return the value stored under the key if it was stored no more than maxStalenessMillis
     *         ago, else null.
     */
    V get(String key, long maxStalenessMillis);
}
