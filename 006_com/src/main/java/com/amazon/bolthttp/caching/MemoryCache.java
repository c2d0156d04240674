package com.amazon.bolthttp.caching;

/**
 * An in-memory {@link Cache} that a {@link com.amazon.bolthttp.Request} can use to answer from
 * memory before going to the server.
 *
 * @param <V> the type of the cached values.
 */
public interface MemoryCache<V> extends Cache<V> {
}
