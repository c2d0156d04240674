package com.amazon.avod.util;

import com.google.common.base.Objects;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Utilities for handling a {@link LoadingCache} of {@link Future}s. */
public final class FutureCacheUtils {
    /**
     * Fetches a {@link Future} out of the {@code loadingCache} for the given {@code key}. If the
     * {@link Future} isn't valid (see {@link #isValidFuture(Future)}), then it is invalidated,
     * forcing a new {@link Future} to be generated.
     *
     * @param loadingCache The cache to use.
     * @param key The key used to fetch the {@link Future} from the cache.
     * @param <K> {@link Future} key type.
     * @param <V> {@link Future} value type.
     * @return The new or pre-existing {@link Future}.
     */
    public static <K, V> ListenableFuture<V> getValidFuture(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> loadingCache,
            @Nonnull final K key) {
        // A key with no entry is loaded here. A loader failure comes out as an unchecked
        // exception, not a stale entry.
        ListenableFuture<V> future = loadingCache.getUnchecked(key);
        // There is only one retry. The reloaded future is returned even if it too is already
        // cancelled or failed.
        if (!isValidFuture(future)) {
            loadingCache.invalidate(key);
            future = loadingCache.getUnchecked(key);
        }

        return future;
    }

    /**
     * Determines if a {@link Future} is "valid", in other words, it hasn't been cancelled and if it
     * is completed, it doesn't move straight to an error.
     *
     * @param future The {@link Future} to be checked.
     * @return whether or not the futures is valid
     */
    private static boolean isValidFuture(@Nonnull final Future<?> future) {
        boolean isValid = false;

        // A cancelled future is invalid whether or not it reports done.
        if (!future.isCancelled()) {
            if (future.isDone()) {
                // If this throws anything other than an ExecutionException,
                // then it is a programmer error that should be fixed.
                try {
                    // The future is already done here, so this does not block. The value is thrown
                    // away; the call only shows whether the future failed.
                    Futures.getChecked(future, ExecutionException.class);
                } catch (final ExecutionException exception) {
                    /*
                     * If this throws an ExecutionException, then it didn't complete so it has
                     * essentially been "cancelled", and we say "not valid".
                     */
                    return isValid;
                }
            }

            // This is reached for futures still running and for futures that completed with a
            // value.
            isValid = true;
        }

        return isValid;
    }

    /**
     * Cancels the {@link Future} in the cache with the key {@code key}. If the {@link Future} is
     * done (see {@link Future#isDone()}), then this does nothing.
     *
     * @param loadingCache The cache to fetch the {@link Future} out of.
     * @param key The {@link Future} whose element key.
     * @param <K> {@link Future} key type.
     * @param <V> {@link Future} value type.
     */
    public static <K, V> void cancelFuture(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> loadingCache,
            @Nonnull final K key) {
        // Reading through asMap() does not trigger a load. An absent key is a no-op rather than
        // creating a future just to cancel it.
        final ListenableFuture<V> future = loadingCache.asMap().get(key);
        if (future != null) {
            cancelFuture(loadingCache, key, future);
        }
    }

    private static <K, V> void cancelFuture(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> loadingCache,
            @Nonnull final K key,
            @Nonnull final ListenableFuture<V> future) {
        // A finished future, whether it succeeded or failed, is neither cancelled nor removed
        // here.
        if (!future.isDone()) {
            /*
             * Only futures that are still running are cancelled and removed
             * from the cache.
             */
            future.cancel(true);
            // The cancel comes first, so the entry is already cancelled before it leaves the
            // cache.
            loadingCache.invalidate(key);
        }
    }

    /**
     * Cancels all the futures in the cache.
     *
     * @param loadingCache The cache whose futures should be cancelled.
     * @param <K> {@link Future} key type.
     * @param <V> {@link Future} value type.
     */
    public static <K, V> void cancelAllFutures(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> loadingCache) {
        final ConcurrentMap<K, ListenableFuture<V>> pendingMoviePlayPrep =
                loadingCache.asMap();
        // Invalidating entries while iterating the cache's concurrent map view does not throw; the
        // loop keeps going over the remaining entries.
        for (final Map.Entry<K, ListenableFuture<V>> entry : pendingMoviePlayPrep.entrySet()) {
            cancelFuture(loadingCache, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Cancels all futures in the cache with key {@code keyToExempt} being exempted from
     * cancellation.
     *
     * @param cache The cache whose futures are to be cancelled.
     * @param keyToExempt The key to be exempted from cancellation.
     * @param <K> {@link Future} key type.
     * @param <V> {@link Future} value type.
     */
    public static <K, V> void cancelAllFuturesExcept(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> cache,
            @Nullable final K keyToExempt) {
        final ConcurrentMap<K, ListenableFuture<V>> pendingMoviePlayPrep =
                cache.asMap();
        for (final Map.Entry<K, ListenableFuture<V>> entry : pendingMoviePlayPrep.entrySet()) {
            // A null keyToExempt matches no key, because a Guava cache holds no null keys. In that
            // case every running future is cancelled.
            if (!Objects.equal(keyToExempt, entry.getKey())) {
                // If the key does not match, we will cancel.
                cancelFuture(cache, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Cancels and invalidates the {@link Future} at the given key.
     *
     * @param loadingCache The cache to remove the item out of.
     * @param key The index of the cache to remove.
     * @param <K> {@link Future} key type.
     * @param <V> {@link Future} value type.
     */
    public static <K, V> void invalidateFuture(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> loadingCache,
            @Nonnull final K key) {
        cancelFuture(loadingCache, key);
        // This runs after the cancel so that finished futures, which cancelFuture leaves in place,
        // are removed as well.
        loadingCache.invalidate(key);
    }

    /**
     * Cancels and invalidates all futures as well.
     *
     * @param loadingCache The cache to invalidate every item from.
     * @param <K> {@link Future} key type.
     * @param <V> {@link Future} value type.
     */
    public static <K, V> void invalidateAllFutures(
            @Nonnull final LoadingCache<K, ListenableFuture<V>> loadingCache) {
        cancelAllFutures(loadingCache);
        // invalidateAll also drops the finished futures that cancelAllFutures kept.
        loadingCache.invalidateAll();
    }
}
