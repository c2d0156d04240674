package com.amazon.avod.provider.module;

import android.database.Cursor;

import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.util.DLog;
import com.google.common.base.Function;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;

/**
 * A query module that delegates to an internal cache.
 * All other CRUD operations delegate to an original {@link Module}.
 *
 */
public final class QueryCachingModule<T> extends ModuleDecorator {

    private final Function<T, Cursor> mReverseTransformer;
    /**
     * Lookups are keyed by the request itself, so cache hits depend on the request's equals and
     * hashCode.
     */
    private final LoadingCache<? super QueryRequest, T> mCache;

    /**
     * Creates a new instance of this class that will use the given cache to retrieve
     * {@link Cursor}s for queries.
     * @param cache the cache to use to retrieve data.
     * @param reverseTransformer the {@link Function} that will <b>reverse</b> the
     *      transformation.
     */
    public QueryCachingModule(final LoadingCache<? super QueryRequest, T> cache,
            final Function<T, Cursor> reverseTransformer) {
        // Only query() works here. Delete, insert, update and getType throw
        // UnsupportedOperationException via DUMMY_MODULE.
        this(ModuleImpl.DUMMY_MODULE,
             cache,
             reverseTransformer);
    }

    /**
     * Creates a new instance of this class that will use the given cache to retrieve
     * {@link Cursor}s for queries.
     * All other CRUD operations (other than query) delegates to the supplied {@link Module}.
     * @param backingModule the backing {@link Module} to use for non-query operations.
     * @param cache the cache to use to retrieve data.
     * @param reverseTransformer the {@link Function} that will <b>reverse</b> the
     *      transformation.
     */
    public QueryCachingModule(final Module backingModule,
            final LoadingCache<? super QueryRequest, T> cache,
            final Function<T, Cursor> reverseTransformer) {
        super(backingModule);
        mReverseTransformer = reverseTransformer;
        mCache = cache;
    }

    @Override
    public Cursor query(final QueryRequest request) {
        Cursor result;
        try {
            // On a miss, the loader runs. A checked loader exception arrives wrapped in
            // ExecutionException, an unchecked one in UncheckedExecutionException. ExecutionError
            // is not caught and propagates.
            final T data = mCache.get(request);
            // The reverse transform runs on every call, cache hits included.
            result = mReverseTransformer.apply(data);
        } catch (final ExecutionException e) {
            // Only the request's hash code is logged, not its contents.
            DLog.exceptionf(e, "Error retrieving data for request %d", request.hashCode());
            // A failed load yields a null cursor, the same result MappingModule gives for an
            // unmatched URI.
            result = null;
        } catch (final UncheckedExecutionException e) {
            DLog.exceptionf(e, "Error retrieving data for request %d", request.hashCode());
            result = null;
        }

        return result;
    }

    /**
     * Invalidate the given request in the cache.
     * @param request the request to invalidate.
     */
    public void invalidate(final QueryRequest request) {
        // Removes only the entry whose key equals this request. Other requests for the same URI
        // stay cached.
        mCache.invalidate(request);
    }

    /**
     * Invalidate all requests in the cache.
     */
    public void invalidateAll() {
        mCache.invalidateAll();
    }
}
