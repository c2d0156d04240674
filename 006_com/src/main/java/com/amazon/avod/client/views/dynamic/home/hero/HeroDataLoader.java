/*
 * Fetches hero data in the background and remembers each fetch by its request, so callers share
 * work instead of repeating it. loadAsync asks the cache for a request's future. On a miss, the
 * cache loader submits a service call to the executor and stores the resulting future. The
 * caller's callback is then attached to that future. get only reads futures that have already
 * completed, so it never starts a fetch or blocks. clear drops every stored future, so the next
 * request for any section fetches again.
 */
package com.amazon.avod.client.views.dynamic.home.hero;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.AVODServiceClient;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Loads instances of {@link AsinBasedHeroData} asynchronously through the {@link AVODServiceClient} and caches the
 * pending requests.
 */
public final class HeroDataLoader {

    /**
     * Passed as both pool-size arguments, so the pool is meant to hold five threads.
     */
    private static final int THREAD_POOL_SIZE = 5;
    /**
     * 5 * 1000 = 5000, given to the executor factory as its timeout argument.
     */
    private static final long THREAD_TIMEOUT = 5 * 1000;

    // The client used to delegate the request to.
    private final AVODServiceClient mServiceClient;

    // Pending and finished loads, keyed by their request.
    private final LoadingCache<AsinBasedHeroDataRequest, ListenableFuture<AsinBasedHeroData>> mPendingRequests;

    // runs the service requests
    private final ListeningExecutorService mExecutor;

    /**
     * Creates a new {@link HeroDataLoader}.
     */
    public HeroDataLoader(@Nonnull final AVODServiceClient serviceClient) {
        mServiceClient = Preconditions.checkNotNull(serviceClient);
        // No size or expiry limit is set, so entries stay until clear(). A failed future also
        // stays cached, so later loads of the same request get that failure again instead of
        // refetching.
        mPendingRequests = CacheBuilder.newBuilder()
                .build(new HeroDataCacheLoader());

        final ExecutorService delegateExecutor =
                NamedExecutors.newCachedThreadPool(THREAD_POOL_SIZE,
                        THREAD_POOL_SIZE,
                        THREAD_TIMEOUT, "HeroDataLoader-%d",
                        true,
                        Profiler.TRACE_LV_3);
        // The decorator makes submit return a ListenableFuture, which Futures.addCallback needs.
        mExecutor = MoreExecutors.listeningDecorator(delegateExecutor);
    }

    private final class HeroDataCacheLoader extends CacheLoader<AsinBasedHeroDataRequest, ListenableFuture<AsinBasedHeroData>> {

        @Override
        public ListenableFuture<AsinBasedHeroData> load(@Nonnull final AsinBasedHeroDataRequest request)
                throws RejectedExecutionException {
            // The cache loader only submits the work on the calling thread; the network call runs
            // later on a pool thread.
            return mExecutor.submit(new Callable<AsinBasedHeroData>() {
                @Override
                public AsinBasedHeroData call() throws HttpException, AVODRemoteException {
                    final String uri = request.getUri();
                    // An HttpException or AVODRemoteException thrown here fails the future, and
                    // the callback's onFailure receives it.
                    final ItemContainer<Item> items = mServiceClient.getItemsFromUriAndQuery(uri, request.getQueryParams());

                    // Only the first item is used: three results give the item at index 0, while a
                    // null or empty container gives a null item, which the adapter treats as no
                    // data.
                    final Item item = (items != null && items.size() > 0) ? items.getItemByIndex(0) : null;
                    // Taken after the response arrives, so it marks when the fetch finished.
                    final long timestamp = System.currentTimeMillis();

                    // The request is captured so the receiver can find the view it was loaded for.
                    return new AsinBasedHeroData() {
                        @Override
                        public long getTimestamp() {
                            return timestamp;
                        }

                        @Override
                        public Item getItem() {
                            return item;
                        }

                        @Override
                        public AsinBasedHeroDataRequest getRequest() {
                            return request;
                        }

                        @Override
                        public String toString() {
                            return String.format("Got Item %s at t=%s", item, timestamp);
                        }
                    };
                }
            });
        }
    }

    /**
     * Asynchronous loading of Hero data given an arbitrary {@link AsinBasedHeroDataRequest}.
     */
    public void loadAsync(@Nonnull final AsinBasedHeroDataRequest request,
                          @Nonnull final FutureCallback<AsinBasedHeroData> onLoaded) {
        try {
            // A miss starts a load. A second call with an equal request returns the same future,
            // so one fetch serves both callbacks.
            final ListenableFuture<AsinBasedHeroData> pendingRequest = mPendingRequests.get(request);
            // With directExecutor, the callback runs on the thread that completes the future, or
            // right away if it is already done. The receiver must therefore move to the UI thread
            // itself.
            Futures.addCallback(pendingRequest, onLoaded, MoreExecutors.directExecutor());
        } catch (final ExecutionException e) {
            // Raised when the loader throws a checked exception; the callback is then never
            // attached or called.
            DLog.exceptionf(e, "failed to load hero data: request=%s", request);
        }
    }

    /**
     * Synchronous retrieval of hero data for a given {@link AsinBasedHeroDataRequest}.
     *
     * @return a cached instance of {@link AsinBasedHeroData} if it exists or null if either
     * the data is not yet loaded or if the request is computed erroneously.
     */
    @Nullable
    public AsinBasedHeroData get(@Nonnull final AsinBasedHeroDataRequest request) {
        try {
            // Checking the map first keeps this lookup from triggering a load, which a plain cache
            // get would do.
            if (mPendingRequests.asMap().containsKey(request)) {
                final ListenableFuture<AsinBasedHeroData> pendingRequest = mPendingRequests.get(request);
                // The isDone check makes the following get() return without blocking; a pending
                // fetch yields null.
                if (pendingRequest.isDone()) {
                    return pendingRequest.get();
                }
            }
        } catch (final ExecutionException e) {
            // A failed fetch ends up here and returns null, the same as data not yet loaded.
            DLog.exceptionf(e, "failed to load hero data: request=%s", request);
        } catch (final InterruptedException e) {
            DLog.exceptionf(e, "failed to load hero data: request=%s", request);
        }
        return null;
    }

    /**
     * Clears all previously and currently queued read requests.
     */
    public void clear() {
        // Drops the stored futures without cancelling them. Fetches still running finish and call
        // the callbacks already attached to them.
        mPendingRequests.invalidateAll();
    }
}
