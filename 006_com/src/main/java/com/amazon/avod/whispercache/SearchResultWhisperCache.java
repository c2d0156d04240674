/*
 * Warms caches for the results of the latest search. Each result's detail page content is
 * prefetched and its ownership data fetched. Once every pending fetch has answered, the items of
 * the first results are handed to the reactive cache on a background executor. The pending request
 * list, the capped request set and the collected items are changed only on the UI thread, and
 * fetch callbacks post back to it before touching them. reset cancels pending fetches and clears
 * this state, so a new search or close drops late answers from the previous one; close also shuts
 * down the executor.
 */
package com.amazon.avod.whispercache;

import com.amazon.avod.client.data.DetailPageDataFetcher;
import com.amazon.avod.client.views.models.SearchResultViewModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.detailpage.DetailPageContentFetcher;
import com.amazon.avod.detailpage.DetailPageLaunchRequest;
import com.amazon.avod.detailpage.DetailPageOwnershipData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.search.SearchConfig;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Cache search content on whisper instead when playback requested.
 * 
 * Coordinates how many whisper cache requests are sent for the most recent search.
 *
 */
public class SearchResultWhisperCache {

    // Requests whose playback content gets cached, capped at the configured number of items.
    private final Set<DetailPageLaunchRequest> mPagesToWhisperCache = Sets.newHashSet();
    /**
     * Items gathered from successful ownership responses for requests in mPagesToWhisperCache.
     * Because it is a set, equal items are cached only once.
     */
    private final Set<Item> mItemForPlaybackContentCaching = Sets.newHashSet();
    /**
     * Requests still waiting for ownership data. A response counts only if its request is still
     * here, and caching waits until this list is empty.
     */
    private final List<DetailPageLaunchRequest> mPendingDetailPageContentRequestList = Lists.newArrayList();

    private final ReactiveCache mReactiveCache;
    private final DetailPageContentFetcher mDetailPageContentFetcher;
    private final SearchConfig mSearchConfig;

    /**
     * Runs the reactive cache preparation off the UI thread; close shuts it down.
     */
    private ExecutorService mReactiveCacheExecutor;

    @VisibleForTesting
    /* package */ SearchResultWhisperCache(@Nonnull final ReactiveCache reactiveCache,
                                           @Nonnull final DetailPageContentFetcher detailPageContentFetcher,
                                           @Nonnull final SearchConfig searchConfig) {

        mReactiveCache = Preconditions.checkNotNull(reactiveCache);
        mDetailPageContentFetcher = Preconditions.checkNotNull(detailPageContentFetcher);
        mSearchConfig = Preconditions.checkNotNull(searchConfig);

        mReactiveCacheExecutor = NamedExecutors.newCachedThreadPool(0, 1, TimeUnit.SECONDS.toMillis(30), "AIV:SearchResultReactiveCache",
                true, Profiler.TRACE_LV_2);
    }

    public SearchResultWhisperCache(@Nonnull final ReactiveCache reactiveCache) {
        this(reactiveCache, DetailPageContentFetcher.getInstance(), SearchConfig.getInstance());
    }

    /**
     * Start whisper caching at the end of a search execution.
     * This method must be called from UI thread.
     * @param resultList list of search results to whisper cache
     */
    public void startWhisperCaching(@Nonnull final ImmutableList<SearchResultViewModel> resultList) {
        Preconditions.checkNotNull(resultList);
        ThreadUtils.throwIfNotOnUIThread();
        DLog.devf("%d items requested for prefetching", resultList.size());

        // Clears the previous search first and cancels its pending fetches, so their late
        // responses are rejected in handleDetailPageContent.
        reset();

        if (!resultList.isEmpty()) {
            final int numberOfResultsToWhisperCache = mSearchConfig.getNumOfPlaybackItemToCache();

            for (final SearchResultViewModel model : resultList) {

                final SearchResultTitleModel searchResultTitleModel = model.getTitleModel();
                final DetailPageLaunchRequest detailPageLaunchRequest =
                        new DetailPageLaunchRequest(
                                searchResultTitleModel.getAsin(),
                                searchResultTitleModel.getContentType(),
                                searchResultTitleModel.getRawImageUrl());

                // Only the first requests, up to the configured count, are marked for playback
                // caching, yet every result is still prefetched. With a count of 3 and 10 results,
                // the first 3 requests enter the set. Since this is a set, a request equal to one
                // already held does not raise its size.
                if (mPagesToWhisperCache.size() < numberOfResultsToWhisperCache){
                    mPagesToWhisperCache.add(detailPageLaunchRequest);
                }

                // prefetch the metadata from the server.
                mDetailPageContentFetcher.prefetchContentFromServer(detailPageLaunchRequest);

                // Added before the fetch starts, so the callback finds the request pending when it
                // later runs on the UI thread.
                mPendingDetailPageContentRequestList.add(detailPageLaunchRequest);

                // prefetch the detail page which gets used in the playback content caching
                mDetailPageContentFetcher.fetchOwnershipDataFromServer(
                            detailPageLaunchRequest,
                            new DetailPageContentFetcherCallback(this, detailPageLaunchRequest));
            }
        }
    }

    /**
     * Stops previous whisper cache request
     */
    public void reset() {
        DLog.dev("reset request");
        ThreadUtils.throwIfNotOnUIThread();

        // cancel in progress detail page request
        for (final DetailPageLaunchRequest detailPageLaunchRequest : mPendingDetailPageContentRequestList) {
            mDetailPageContentFetcher.cancelRequest(detailPageLaunchRequest);
        }
        mPendingDetailPageContentRequestList.clear();
        mItemForPlaybackContentCaching.clear();
        mPagesToWhisperCache.clear();
    }

    /**
     * Resets pending requests and shuts down the reactive cache executor.
     */
    public void close() {
        reset();

        DLog.dev("Shuting down reactive cache executor ..");
        mReactiveCacheExecutor.shutdown();
    }

    /**
     * Bridges the fetcher's future to the parent. Success and failure both post to the UI thread,
     * with a failure passed as null data. Either way the request leaves the pending list, so one
     * failed fetch does not hold up caching.
     */
    private static class DetailPageContentFetcherCallback implements FutureCallback<DetailPageOwnershipData> {

        /**
         * Holds the parent strongly, so the parent stays reachable until each callback has run.
         */
        private final SearchResultWhisperCache mParent;
        private final DetailPageLaunchRequest mDetailPageLaunchRequest;

        public DetailPageContentFetcherCallback(
                @Nonnull final SearchResultWhisperCache searchResultWhisperCache,
                @Nonnull final DetailPageLaunchRequest detailPageLaunchRequest) {
            mParent = Preconditions.checkNotNull(searchResultWhisperCache);
            mDetailPageLaunchRequest = Preconditions.checkNotNull(detailPageLaunchRequest);
        }

        @Override
        public void onSuccess(@Nullable final DetailPageOwnershipData detailPageOwnershipData) {
            onResponse(detailPageOwnershipData);
        }

        @Override
        public void onFailure(final Throwable e) {
            onResponse(null);
        }

        // run on UI thread
        private void onResponse(final DetailPageOwnershipData detailPageOwnershipData) {
            UIThreadUtils.postToUIThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            mParent.handleDetailPageContent(mDetailPageLaunchRequest, detailPageOwnershipData);
                        }
                    });
        }
    }

    /**
     * This method needs to run from the UI thread. 
     * @param detailPageOwnershipData new response from the server.
     */
    private void handleDetailPageContent(
            @Nonnull final DetailPageLaunchRequest detailPageLaunchRequest,
            @Nullable final DetailPageOwnershipData detailPageOwnershipData) {

        Preconditions.checkNotNull(detailPageLaunchRequest, "DetailPageLaunchRequest cannot be null");

        DLog.devf("prefetched detail page data for asin: %s", detailPageLaunchRequest.getAsin());

        // remove returns false for a request that reset cancelled or that was already answered, so
        // such responses are ignored.
        final boolean isValidRequest = mPendingDetailPageContentRequestList.remove(detailPageLaunchRequest);

        // An item is collected only when the fetch succeeded, the request is still current and it
        // is among the capped set.
        if (detailPageOwnershipData != null && isValidRequest &&
                mPagesToWhisperCache.contains(detailPageLaunchRequest)) {

            final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData = detailPageOwnershipData.getCoreDetailPageData();
            mItemForPlaybackContentCaching.add(coreDetailPageData.getPrimaryItem().getItem());
        }

        // Caching starts after the last pending response arrives. If no capped request produced
        // data, nothing is cached. For example, with 5 results and a cap of 2, the two items are
        // sent only after all 5 responses arrive.
        if (mPendingDetailPageContentRequestList.isEmpty() && !mItemForPlaybackContentCaching.isEmpty()) {
            DLog.dev("Prefetched all the detail page content, now caching playback content");
            doPlaybackContentCaching();
        }
    }

    private void doPlaybackContentCaching() {
        // Copies the set on the UI thread, so the background task works on a fixed list even if
        // reset clears the set meanwhile.
        final ImmutableList<Item> itemsToWhisperCache = ImmutableList.copyOf(mItemForPlaybackContentCaching);

        mReactiveCacheExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        DLog.devf("Preparing content cache for %d items", itemsToWhisperCache.size());
                        // The items are prepared under the search page entry point.
                        mReactiveCache.prepareItemList(ReactiveCacheEntryPoint.SearchPage, itemsToWhisperCache);
                    }
                });
    }
}
