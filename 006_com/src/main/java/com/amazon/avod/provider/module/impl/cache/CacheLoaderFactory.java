package com.amazon.avod.provider.module.impl.cache;

import android.database.Cursor;

import com.amazon.avod.provider.module.Module;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.transformer.Transformer;
import com.google.common.cache.CacheLoader;

/**
 * A factory for generating Guava CacheLoader
 */
public class CacheLoaderFactory {
    /**
     * Returns an instance of a CacheLoader that will query the backingModule every time the cache
     * load is triggered, and return the <T>type version of the Cursor using the cursorTransformer
     */
    public static <T> CacheLoader<? super QueryRequest, T> cacheLoaderForModule(
            final Module backingModule, final Transformer<T> cursorTransformer) {
        // Keys are QueryRequest, so cache hits depend on its equals and hashCode.
        return new CacheLoader<QueryRequest, T>() {
            @Override
            public T load(final QueryRequest key) throws Exception {
                // Every cache miss queries the module again. Guava rejects a null result from
                // load, and get wraps thrown exceptions.
                Cursor cursor = backingModule.query(key);
                return cursorTransformer.transform(cursor);
            }
        };
    }
}
