package com.amazon.avod.search;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.service.SearchServiceClient;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.FutureCacheUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Fetches content from the Search Service.
 * This class limits the number of concurrent searches via an ExecutorService.
 * This class attempts to reduce the number of concurrent requests for the same search term
 * via the cache service.
 *
 */
@ThreadSafe
public class SearchPageContentFetcher {

    /**
     * Returns the shared instance. It is created on first call through SingletonHolder.
     */
    public static SearchPageContentFetcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final SearchServiceClient mSearchServiceClient;
    private final ListeningExecutorService mExecutor;

    private final LoadingCache<FetchRequest, ListenableFuture<SearchServiceClient.SearchResults>> mCache;

    /**
     * Instantiates a new SearchPageContentFetcher with a cached thread service.
     */
    private SearchPageContentFetcher() {
        mSearchServiceClient = new SearchServiceClient(DownloadAwareItemFactory.getInstance());

        // The idle timeout is passed in milliseconds: 10 seconds becomes 10000 ms. The class doc
        // describes this pool as the limit on concurrent searches.
        final ExecutorService executor = NamedExecutors.newCachedThreadPool(0, 3, TimeUnit.SECONDS.toMillis(10), "SearchPageContentFetcher-%d", true,
                Profiler.TRACE_LV_2);
        mExecutor = MoreExecutors.listeningDecorator(executor);

        // setup cache
        final SearchConfig searchConfig = SearchConfig.getInstance();

        // The cache holds futures, not finished results, so equal requests made while one is in
        // flight share a single server call. The size and expiry are read once here, with defaults
        // of 20 entries and 10 minutes after write.
        mCache = CacheBuilder.newBuilder()
                .maximumSize(searchConfig.getSearchResultCacheMaxSize())
                .expireAfterWrite(searchConfig.getSearchResultCacheExpirationMinutes(), TimeUnit.MINUTES)
                .build(new CacheLoader<FetchRequest, ListenableFuture<SearchServiceClient.SearchResults>>() {
                    @Override
                    public ListenableFuture<SearchServiceClient.SearchResults> load( final FetchRequest key ) {
                        // load() only submits the work and returns at once. The network call runs
                        // on mExecutor.
                        return fetchFromServer(key);
                    }
                });
    }

    /**
     * Prefetch content.
     * It just meant as a precaching effort, we do not register any callback listener in this API
     * for future retrieving.
     * @param fetchRequest The fetchRequest object which contains all data we want to fetch.
     */
    public void prefetchContent(final FetchRequest fetchRequest) {
        // The returned future is discarded. Its result stays cached for a later fetchContent with
        // an equal request, until the entry expires or is evicted.
        FutureCacheUtils.getValidFuture(mCache, fetchRequest);
    }

    /**
     * Fetch content.
     * View should usually call this method to notify this content fetcher of content desire.
     * @param fetchRequest The fetchRequest object which contains all data we want to fetch.
     * @param resultsCallback The callback function which will get return result from service.
     */
    public void fetchContent(final FetchRequest fetchRequest, final FutureCallback<SearchServiceClient.SearchResults> resultsCallback) {
        // we call get valid future cache in this method, as we know that we want to consume this very
        // soon
        final ListenableFuture<SearchServiceClient.SearchResults> future = FutureCacheUtils.getValidFuture(mCache, fetchRequest);
        // The callback runs on the thread that completes the future. If the future is already
        // done, it runs right away on the calling thread.
        Futures.addCallback(future, resultsCallback, MoreExecutors.directExecutor());
    }

    /**
     * Cancel a single fetch request.
     * @param fetchRequest The request to cancel.
     */
    public void cancelRequest(final FetchRequest fetchRequest) {
        FutureCacheUtils.cancelFuture(mCache, fetchRequest);
    }

    /**
     * Cancel all requests except the given one.
     * @param exemptRequest The request to keep; may be null.
     */
    public void cancelAllRequestsExcept(@Nullable final FetchRequest exemptRequest) {
        FutureCacheUtils.cancelAllFuturesExcept(mCache, exemptRequest);
    }

    /**
     * Cancel all requests.
     */
    public void cancelAllRequests() {
        FutureCacheUtils.cancelAllFutures(mCache);
    }

    public void invalidateRequest(final FetchRequest fetchRequest) {
        FutureCacheUtils.invalidateFuture(mCache, fetchRequest);
    }

    public void invalidateAllRequests() {
        FutureCacheUtils.invalidateAllFutures(mCache);
    }

    private ListenableFuture<SearchServiceClient.SearchResults> fetchFromServer(final FetchRequest request) {
        final ListenableFuture<SearchServiceClient.SearchResults> future = mExecutor.submit(new Callable<SearchServiceClient.SearchResults>() {

            @Override
            public SearchServiceClient.SearchResults call() throws Exception {
                // The A9 string is sent with the request but is not part of the cache key. The
                // first request for a key decides which A9 string reaches the server.
                return mSearchServiceClient.getSearchResults(request.mSearchQuery, request.mStartIndex, request.mNumResults, request.mFilterParameters, request.mA9String);
            }
        });
        return future;
    }

    @Immutable
    public static class FetchRequest {

        private final String mSearchQuery;
        private final int mStartIndex;
        private final int mNumResults;
        private final ImmutableMap<String, String> mFilterParameters;
        private final String mA9String;

        /**
         * Create a fetch request object.
         * @param searchQuery The query string associated with this search request.
         * @param startIndex The start index of this search request.
         * @param numResults Number of title to return in one page.
         * @param filterParameters A collection of filter to apply to this search request.
         * @param a9String The pre-formatted string for a9 key values.
         */
        public FetchRequest (@Nonnull final String searchQuery, final int startIndex, final int numResults, @Nonnull final ImmutableMap<String, String> filterParameters, final String a9String) {
            // The query and filters must be non-null, and the a9String may be null. A negative
            // start or count throws IllegalArgumentException, so an invalid request never exists.
            mSearchQuery =  Preconditions.checkNotNull(searchQuery);
            mStartIndex = startIndex;
            mNumResults = numResults;
            mFilterParameters = Preconditions.checkNotNull(filterParameters);
            mA9String = a9String;

            Preconditions.checkArgument(mStartIndex >= 0);
            Preconditions.checkArgument(mNumResults >= 0);

        }

        /**
         * Equality ignores mA9String. Two requests that differ only in A9 data are treated as the
         * same cache entry.
         */
        @Override
        public boolean equals( final Object obj ) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof FetchRequest)) {
                return false;
            }

            final FetchRequest req = (FetchRequest) obj;

            // Fast path
            if (!Objects.equal(req.mSearchQuery, mSearchQuery)) {
                return false;
            }

            return Objects.equal(req.mStartIndex, mStartIndex)
                    && Objects.equal(req.mNumResults, mNumResults)
                    && Objects.equal(req.mFilterParameters, mFilterParameters);
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, which keeps cache lookups consistent with
            // equality.
            return Objects.hashCode(mSearchQuery, mStartIndex, mNumResults, mFilterParameters);
        }

        @Override
        public String toString() {
            return String.format("FetchRequest[query=%s, startIndex=%s]", mSearchQuery, mStartIndex);
        }
    }

    /*
     * Handles lazy initialization of the SearchPageContentFetcher singleton
     */
    private static class SingletonHolder {
        /**
         * Created once, when this holder class is first initialised through getInstance().
         */
        private static SearchPageContentFetcher INSTANCE = new SearchPageContentFetcher();
    }

}
