/*
 * Caches Items under every asin each Item is related to, and fills missing entries from an
 * ItemSupplier. load drops null and already cached asins, asks the supplier for the rest, and
 * stores the returned items through LoadResultHandler. Both the executor and the callback run
 * directly on the calling thread, so the cache is filled before load returns. That is what lets
 * get call load and then read the map.
 */
package com.amazon.avod.core;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Container for {@link Item}s
 */
@ThreadSafe
public class ItemCache {

    private final ConcurrentMap<String, Item> mItems = Maps.newConcurrentMap();
    private final ItemSupplier mItemSupplier;
    private final ListeningExecutorService mLoadingExecutor;

    /**
     * Predicates.in reads the live key set and Iterables.filter in load is lazy. Which asins pass
     * is therefore decided each time the filtered view is iterated, against the map as it is at
     * that moment.
     */
    private final Predicate<String> mLoadFilter = Predicates.<String>and(Predicates.notNull(), Predicates.not(Predicates.in(mItems.keySet())));

    public ItemCache(final ItemSupplier itemSupplier) {
        mItemSupplier = Preconditions.checkNotNull(itemSupplier);
        mLoadingExecutor = MoreExecutors.listeningDecorator(MoreExecutors.newDirectExecutorService());
    }

    public void load(@Nonnull final Iterable<String> asins) {
        Preconditions.checkNotNull(asins);
        final Iterable<String> asinsToLoad = Iterables.filter(asins, mLoadFilter);
        if (!Iterables.isEmpty(asinsToLoad)) {
            final ListenableFuture<ImmutableSet<Item>> result = mLoadingExecutor.submit(new Callable<ImmutableSet<Item>>() {
                @Override
                public ImmutableSet<Item> call() throws Exception {
                    return mItemSupplier.get(asinsToLoad);
                }
            });
            // The handler gets all the requested asins, not just the filtered ones, so a failure
            // log lists every asin asked for.
            Futures.addCallback(result, new LoadResultHandler(asins), MoreExecutors.directExecutor());
        }
    }

    public void put(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);
        for (final String asin : item.getRelatedAsins()) {
            // An item related to asins A and B is stored under both keys, replacing whatever
            // either key held before.
            mItems.put(asin, item);
        }
    }

    public void putAll(@Nonnull final Iterable<Item> items) {
        for (final Item item : items) {
            put(item);
        }
    }

    @Nullable
    public Item getIfPresent(@Nonnull final String asin) {
        return mItems.get(asin);
    }

    public Item refreshAndGet(@Nonnull final String asin) {
        remove(asin);
        return get(asin);
    }

    public Item get(@Nonnull final String asin) {
        load(ImmutableSet.of(asin));
        // Returns null if the supplier failed or returned no item related to this asin.
        return getIfPresent(asin);
    }

    public Item remove(final String asin) {
        final Item existingItem = mItems.remove(asin);
        if (existingItem != null) {
            // Removing A for that item also drops key B, whichever item B currently maps to.
            removeAll(existingItem.getRelatedAsins());
        }
        return existingItem;
    }

    public void removeAll() {
        mItems.clear();
    }

    public void removeAll(@Nonnull final Iterable<String> asins) {
        for (final String asin : asins) {
            mItems.remove(asin);
        }
    }

    final class LoadResultHandler implements FutureCallback<ImmutableSet<Item>> {
        private final Iterable<String> mAsins;

        LoadResultHandler(final Iterable<String> asins) {
            mAsins = asins;
        }

        @Override
        public void onFailure(final Throwable cause) {
            DLog.exceptionf(cause, "failed to load Items: asins=%s", mAsins);
        }

        @Override
        public void onSuccess(final ImmutableSet<Item> items) {
            putAll(items);
        }
    };

}
