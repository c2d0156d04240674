package com.amazon.avod.util;

import android.os.SystemClock;

import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.base.Preconditions;
import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages making sequence of requests for different pages. Requests are submitted to an unbounded
 * queue and run on the configured number of threads. Cancellation can
 * only occur before the request is made. It is up to the caller to manage
 * processing results. Results from requests scheduled in the past will not be forwarded however.
 */
public class PagedRequestManager<T extends PaginatedListContainer<? extends Object>> {

    /** How long to keep idle or orphaned threads alive for. */
    private static final int KEEP_ALIVE_SECONDS = 30;
    
    /** String format for traces made by this class. 
     *  Arguments: start index, page size.
     */
    private static final String PERFORM_TASK_FORMAT = "GridPage:LoadPage:StartIndex:%d:PageSize:%d";
    
    /** Used as a prefix for all traces made by this class. */
    private static final String PAGE_PREFIX = "GridPage:";
    
    /**
     * Supplies thread count, executor name, page sizes and the max-results cutoff. It is read on
     * both the calling thread and the worker threads.
     */
    private final PagedRequestManagerConfig mManagerConfig;

    /** The actual thread executor where requests are made on a separate thread. */
    private final ThreadPoolExecutor mThreadExecutor;

    /** All listeners should be notified if the results are valid. */
    private OnPagedResultsListener<T> mPagedResultsListener;

    /** The time at which this class was created or last reset; used to be able to ignore older requests. See class documentation. */
    private AtomicLong mInitializationTime;

    /** Indicates which pages have previously been fetched. Used to avoid unnecessary requests.
     *  Note: must be thread-safe. All values have a boolean value of TRUE.
     */
    private final ConcurrentMap<Integer, Boolean> mPagesFetched = new MapMaker().concurrencyLevel(1).makeMap();
    
    /** Used to actually execute the requests. */
    private final PagedRequestExecutor<T> mPagedRequestExecutor;

    /**
     * Indexed page size scheme - i.e. returns which index the range begins at - e.g. first page - [0, 40). Second Page -
     * [40, 65), etc.
     * 
     * @param managerConfig Configuration for this request manager.
     * @param pagedRequestExecutor Used to make the actual page requests.
     */
    public PagedRequestManager(final PagedRequestManagerConfig managerConfig, final PagedRequestExecutor<T> pagedRequestExecutor) {
        mManagerConfig = managerConfig;
        mThreadExecutor =
                NamedExecutors.newThreadPoolExecutorWithUnboundedQueue(
                        mManagerConfig.getNumberOfThreads(), KEEP_ALIVE_SECONDS,
                        TimeUnit.SECONDS, mManagerConfig.getExecutorName() + "-%d",
                        2);
        // This is the generation stamp. Each task captures it when scheduled, and handleResults
        // drops any task whose stamp is older than the current one. elapsedRealtime is monotonic,
        // so wall-clock changes cannot reorder stamps.
        mInitializationTime = new AtomicLong(SystemClock.elapsedRealtime());
        mPagedRequestExecutor = pagedRequestExecutor;
        
        DLog.devf("Created PagedRequestManager with %s", managerConfig);
    }

    /**
     * Maps an item index to the page that holds it and schedules that page at most once. Example
     * with sizes [40, 25], where the last custom start is 65: item 50 falls in [40, 65) with size
     * 25. Item 100 is in the repeating range: (100 - 65) / 25 = 1, so its page starts at 90 with
     * size 25.
     */
    public void makeRequestForItem(final int itemIndex) {
        // Zero is allowed. A negative index throws IllegalArgumentException.
        Preconditions.checkArgument(itemIndex >= 0, "itemIndex must be positive");

        // What page this item starts at.
        int indexOfPageStart = 0;
        // What size this page is
        int pageSize = 0;

        final int[] pageSizes = mManagerConfig.getPageSizes();
        final int lastCustomPageStart = mManagerConfig.getLastCustomPageStart();
        // In the "custom" range
        if (itemIndex < lastCustomPageStart) {
            // lastCustomPageStart is the sum of all page sizes, so an index below it matches a
            // page within this loop.
            for (int i = 0; i < pageSizes.length; ++i) {
                final int startIndex = indexOfPageStart;
                final int currentPageSize = pageSizes[i];
                if (itemIndex >= startIndex && itemIndex < startIndex + currentPageSize) {
                    pageSize = currentPageSize;
                    break;
                }
                indexOfPageStart += currentPageSize;
            }
        } else { // In the repeating range, calculate.
            // Every page past the custom range uses the last configured size. A last size of 0
            // makes the division below throw ArithmeticException.
            final int lastPageSize = pageSizes[pageSizes.length - 1];
            final int remaining = itemIndex - lastCustomPageStart;
            int predeterminedPages = remaining / lastPageSize;
            // Align it
            indexOfPageStart = lastCustomPageStart + (lastPageSize * predeterminedPages);
            pageSize = lastPageSize;
        }

        // Only perform the task if the page hasn't been requested already. This is done atomically.
        // For the expected case, we'll get back null (no value previous -> now something).
        if (!Boolean.TRUE.equals(mPagesFetched.putIfAbsent(indexOfPageStart, true))) {
            // The stamp is captured now, not when the task runs. A reset() between scheduling and
            // completion therefore invalidates this result.
            scheduleTask(mInitializationTime.get(), indexOfPageStart, pageSize);
        }
    }

    /** Schedules the given task to be run using the thread executor. */
    protected void scheduleTask(final long initializationTime, final int startIndex, final int pageSize) {

        mThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                performTask(initializationTime, startIndex, pageSize);
            }
        });
    }

    /** Makes the request and handles the results. */
    final protected void performTask(final long initializationTime, final int startIndex, final int pageSize) {

        // Start tracing
        final String traceString = String.format(PERFORM_TASK_FORMAT, startIndex, pageSize);
        // Pages starting at or beyond maxResults are never requested. An empty container is
        // delivered instead, so with maxResults 100 a page at 100 is reported as last results.
        Profiler.beginTrace(traceString, 2);

        // Generate results
        final T results = (startIndex < mManagerConfig.getMaxResults()) ?
                mPagedRequestExecutor.makeRequest(startIndex, pageSize) : (T) PaginatedListContainer.emptyContainer();

        // Pass them off to the listeners
        handleResults(initializationTime, results, startIndex, pageSize);

        // End tracing
        Profiler.endTrace(traceString, 2);
    }

    /** Call this method to reset the request time tracker. This should only be used when you know
     * that the list content for this request manager will never change and 100% certainty that none of the
     * current requests for pages in the previous state don't matter anymore. */
    public void reset() {
        // Bump the generation first. Tasks already running cannot be cancelled, and their results
        // are dropped by the stamp comparison.
        mInitializationTime.set(SystemClock.elapsedRealtime());
        
        // Cancel everything - it's no longer relevant.
        mThreadExecutor.getQueue().clear();
        
        // Allow the pages to be re-fetched.
        mPagesFetched.clear();
    }

    /** Returns whether this request manager is terminated or has shutdown methods have been called. */
    public boolean isShutdown() {
        // isTerminating covers the window after shutdownNow while workers are still finishing.
        return mThreadExecutor.isTerminating() || mThreadExecutor.isShutdown();
    }

    /** Called to shutdown this request manager and discontinue any pending requests or result processing.
      * No valid results should occur after this method is invoked.
       */
    public void shutdown() {
        // The listener is cleared first, so a task finishing during shutdown finds no listener
        // even if it passes the isShutdown check.
        mPagedResultsListener = null;
        // What we're about to kill may get an InterruptedException.
        mThreadExecutor.shutdownNow();

        mPagesFetched.clear();
    }

    /** Handle the results of a request. */
    private void handleResults(final long initializationTime, final T results, final int startIndex, final int pageSize) {

        // A task scheduled before the latest reset() has a smaller stamp. It is dropped before any
        // page-map change or listener call.
        if (initializationTime < mInitializationTime.get()) {
            DLog.warnf("Throwing out old request for start=%d, size=%d", startIndex, pageSize);
            return;
        }
        else if (isShutdown()) {
            DLog.warnf("Executor got shutdown request during result handling for start=%d, size=%d", startIndex, pageSize);
            return;
        }

        // Unmarking the page lets a later makeRequestForItem schedule it again. This happens even
        // when no listener is bound.
        if (results == null) {
            // The results failed; it should be retried.
            mPagesFetched.remove(startIndex);
        }

        // The field is read once into a local, so a concurrent shutdown() nulling it cannot cause
        // a dereference of null between the check and the call.
        final OnPagedResultsListener<T> resultsListener = mPagedResultsListener;

        if (resultsListener == null) {
            DLog.warnf("Received results for page start=%d, size=%d, but no listeners were bound.",
                    startIndex, pageSize);
            return;
        }

        final PagedResponse<T> response = new PagedResponse<T>(startIndex, results);

        // No results; nothing to process on these.
        if (results == null) {
            // getResults() is null here, so calling getSize() on this response would throw
            // NullPointerException.
            resultsListener.onError(response);
        }
        else {
            // Not empty, received an intermediate or final response.
            final int resultsSize = response.getSize();
            // Results size is 0 and we started at the beginning. Assume there's nothing to do.
            if (resultsSize == 0 && startIndex == 0) {
                // Only the first page reports no results. An empty later page falls through to the
                // short-page branch and ends as last results.
                resultsListener.onNoResults(response);
            }
            // Fewer results than the page size indicate this should be the last response
            else if (resultsSize < pageSize) {
                // Some response types won't necessarily return the specific end index.
                // Skip the check in this case.
                if (results.getEndIndex() != 0 && results.getEndIndex() < results.getApproxSize()) {
                    // Not all results were returned yet.
                    resultsListener.onIntermediateResultsReceived(response);
                }
                else {
                    // Reached for a short page when the end index is 0 (not supplied) or has
                    // reached the approximate size.
                    resultsListener.onLastResultsReceived(response);
                }
            }
            else {
                // We know we started at the beginning of 1 page. The results we received
                // are either a final response covering several pages, or an intermediate.
                // In either case, process as an intermediate
                resultsListener.onIntermediateResultsReceived(response);
            }
        }
    }

    /**
     * Replaces any previous listener; only one is held at a time.
     */
    public void setResultsListener(final OnPagedResultsListener<T> listener) {
        mPagedResultsListener = listener;
    }

    /**
     * Each result that is not dropped produces exactly one of these callbacks. They run on an
     * executor thread.
     */
    public interface OnPagedResultsListener<R extends PaginatedListContainer<?>> {

        /** Called if the results of the request were null. */
        void onError(final PagedResponse<R> response);

        /** Notified that the first page was requested but zero results were returned. */
        void onNoResults(final PagedResponse<R> response);

        /** Called if this is not the last page of results. Indicates more result pages are pending. */
        void onIntermediateResultsReceived(final PagedResponse<R> response);

        /** Called if there are no further pages of results pending. NOTE: A request has not necessarily
         * been made yet, so it's not safe to expect further results. */
        void onLastResultsReceived(final PagedResponse<R> response);
    }

    /**
     * A null return marks failure: the page is unmarked so it can be retried, and onError is
     * called.
     */
    public interface PagedRequestExecutor<S> {

        /** Override in implementing classes to perform an actual request. */
        S makeRequest(final int startIndex, final int pageSize);
    }
    
}
