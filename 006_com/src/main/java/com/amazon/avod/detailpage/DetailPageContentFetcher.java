/*
 * Fetches Detail Page data for each launch request and caches it as Guava futures that callers
 * receive through callbacks. initialize builds the data fetcher, the image configuration and three
 * LoadingCaches (ownership, catalog, similarities), whose loaders submit blocking server calls to
 * one shared pool; it must run before any fetch, invalidate or cancel call, because the caches
 * stay null until then. The catalog cache loads by borrowing the ownership cache's future, so one
 * server round trip serves both. Keys compare by ASIN alone, so requests that differ only in
 * content type or image URL share entries.
 */
package com.amazon.avod.detailpage;

import android.content.Context;

import com.amazon.avod.client.activity.config.DetailPageConfig;
import com.amazon.avod.client.data.DetailPageDataFetcher;
import com.amazon.avod.core.GetSimilaritiesResponse;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.provider.module.impl.CacheException;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.GetSimilaritiesServiceClient;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.FutureCacheUtils;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * This class is responsible for fetching and caching the content for the Detail Page and the corresponding network requests.
 */
public class DetailPageContentFetcher {

    /**
     * This is a getter for the singleton instance of this class.
     *
     * @return A DetailPageContentFetcher instance
     */
    @Nonnull
    public static DetailPageContentFetcher getInstance() {
        // The holder class below builds the instance with the default dependencies on the first
        // call, and the JVM's class initialization rules make that creation happen once even
        // across threads.
        return SingletonHolder.INSTANCE;
    }

    private final ItemFactory mItemFactory;
    private final DetailPageConfig mDetailPageConfig;
    private final ImageDownloadManager mImageDownloadManager;
    /**
     * Runs every server and database task; each task first waits on the initialization latch, so
     * work submitted before initialize finishes simply blocks rather than failing.
     */
    private final ListeningExecutorService mExecutor;
    private final GetSimilaritiesServiceClient mGetSimilaritiesServiceClient;
    /**
     * Started and completed inside initialize; prefetch and tryPrefetchImage check it, and every
     * pool task waits on it before touching the fields that initialize sets.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    /**
     * This field and the four below are assigned only in initialize and are null before it;
     * holding futures lets a cache entry stand for a call that is still running.
     */
    private LoadingCache<DetailPageLaunchRequest, ListenableFuture<DetailPageDataFetcher.CoreDetailPageData>> mOwnershipDataCache;
    /**
     * Loaded through the ownership cache (see initialize), so its entries are the same future
     * objects, but they expire on a minute scale instead of a second scale.
     */
    private LoadingCache<DetailPageLaunchRequest, ListenableFuture<DetailPageDataFetcher.CoreDetailPageData>> mCatalogDataCache;
    private LoadingCache<DetailPageLaunchRequest, ListenableFuture<GetSimilaritiesResponse>> mSimilaritiesCache;
    private DetailPageDataFetcher mDetailPageDataFetcher;
    private DetailPageImageConfiguration mDetailPageImageConfiguration;

    /*
     * This is not meant to be instantiated outside of getInstance()
     */
    private DetailPageContentFetcher(@Nonnull final ItemFactory itemFactory,
                                     @Nonnull final DetailPageConfig detailPageConfig,
                                     @Nonnull final ImageDownloadManager imageDownloadManager) {
        mItemFactory = Preconditions.checkNotNull(itemFactory);
        mDetailPageConfig = Preconditions.checkNotNull(detailPageConfig);
        mImageDownloadManager = Preconditions.checkNotNull(imageDownloadManager);

        mGetSimilaritiesServiceClient = new GetSimilaritiesServiceClient(mItemFactory);
        // The listening decorator makes submit return ListenableFuture, which the caches,
        // Futures.transform and Futures.addCallback all rely on.
        mExecutor = MoreExecutors.listeningDecorator(NamedExecutors.newCachedThreadPool(
                5,
                5,
                TimeUnit.SECONDS.toMillis(30),
                getClass().getSimpleName() + "CoreDataExecutor-%d",
                true,
                Profiler.TRACE_LV_2));
    }

    /*
     * Creates the singleton instance with the default dependencies.
     */
    private DetailPageContentFetcher() {
        this(DownloadAwareItemFactory.getInstance(),
             DetailPageConfig.getInstance(),
             ImageDownloadManager.getInstance());
    }

    /**
     * This method needs to be called before any usage of this class. It internally initiates data fetchers and caches.
     *
     * @param context             The Application context object
     * @param clientDownloadManager The download manager
     */
    public void initialize(@Nonnull final Context context, @Nonnull final ClientDownloadManager clientDownloadManager) {
        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "%s:initialize", getClass().getSimpleName());
        mInitializationLatch.start();
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(clientDownloadManager);

        // Using the application context ties the image configuration to the application's lifetime
        // rather than to whichever component context was passed in.
        final Context appContext = context.getApplicationContext();
        // One size cap is shared by all three caches; the ownership expiry is in seconds while the
        // catalog and similarities expiries are in minutes, matching the units passed to
        // expireAfterWrite below.
        final int cacheSize = mDetailPageConfig.getDetailPageContentCacheMaxSize();
        final long ownershipCacheExpirySeconds = mDetailPageConfig.getOwnershipDataCacheExpirationSeconds();
        final long catalogCacheExpiryMinutes = mDetailPageConfig.getCatalogDataCacheExpirationMinutes();
        final long similaritiesCacheExpiryMinutes = mDetailPageConfig.getSimilaritiesCacheExpirationMinutes();

        final GetAsinDetailsServiceClient getAsinDetailsServiceClient = new GetAsinDetailsServiceClient(mItemFactory);
        final BrowseServiceClient browseServiceClient = new BrowseServiceClient(mItemFactory);
        mDetailPageDataFetcher = new DetailPageDataFetcher(getAsinDetailsServiceClient,
                browseServiceClient,
                mDetailPageConfig,
                clientDownloadManager);
        mDetailPageImageConfiguration = new DetailPageImageConfiguration(appContext);

        // Ownership entries expire soonest, so play and download state is refetched most often;
        // this loader is the only path into fetchCoreDetailPageDataFromServer.
        mOwnershipDataCache = CacheBuilder.newBuilder()
                .expireAfterWrite(ownershipCacheExpirySeconds, TimeUnit.SECONDS)
                .maximumSize(cacheSize)
                .build(new CacheLoader<DetailPageLaunchRequest, ListenableFuture<DetailPageDataFetcher.CoreDetailPageData>>() {
                    @Override
                    public ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> load(final DetailPageLaunchRequest launchData) throws Exception {
                        return fetchCoreDetailPageDataFromServer(launchData);
                    }
                });
        mCatalogDataCache = CacheBuilder.newBuilder()
                .expireAfterWrite(catalogCacheExpiryMinutes, TimeUnit.MINUTES)
                .maximumSize(cacheSize)
                .build(new CacheLoader<DetailPageLaunchRequest, ListenableFuture<DetailPageDataFetcher.CoreDetailPageData>>() {
                    @Override
                    public ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> load(final DetailPageLaunchRequest launchData) throws Exception {
                        // A catalog miss joins or triggers the ownership load instead of fetching
                        // again. Example: with a 30 second ownership expiry and a 60 minute
                        // catalog expiry, a catalog lookup at minute 5 returns the old future with
                        // no server call, while an ownership lookup at minute 5 starts a new fetch
                        // whose success also replaces the catalog entry.
                        return mOwnershipDataCache.getUnchecked(launchData);
                    }
                });
        mSimilaritiesCache = CacheBuilder.newBuilder()
                .expireAfterWrite(similaritiesCacheExpiryMinutes, TimeUnit.MINUTES)
                .maximumSize(cacheSize)
                .build(new CacheLoader<DetailPageLaunchRequest, ListenableFuture<GetSimilaritiesResponse>>() {
                    @Override
                    public ListenableFuture<GetSimilaritiesResponse> load(final DetailPageLaunchRequest request) throws Exception {
                        return fetchSimilaritiesFromServer(request);
                    }
                });
        // Completed only after all caches exist, which releases pool tasks waiting in
        // waitOnInitialization and stops prefetch from skipping.
        mInitializationLatch.complete();
        Profiler.endTrace(trace);
    }

    /**
     * Fetches the relevant content from the server for the Detail Page and any other relevant requests
     * to improve performance (e.g. early fetching of the cover art image)
     *
     * @param request The {@link DetailPageLaunchRequest} that may contain the ASIN and associated content type
     */
    public void prefetchContentFromServer(@Nonnull final DetailPageLaunchRequest request) {
        Preconditions.checkNotNull(request);

        // Before initialize finishes the caches are still null, so an early prefetch is dropped
        // with a warning rather than queued.
        if (!mInitializationLatch.isInitialized()) {
            DLog.warn("Skipping prefetch since injection not completed yet.");
            return;
        }
        // The catalog loader loads the ownership entry as a side effect, so the ownership lookup
        // that follows can reuse that future instead of starting a second fetch.
        FutureCacheUtils.getValidFuture(mCatalogDataCache, request);
        FutureCacheUtils.getValidFuture(mOwnershipDataCache, request);
        // The returned futures are ignored; these calls only warm the caches so later fetch calls
        // for the same ASIN can be served from them.
        FutureCacheUtils.getValidFuture(mSimilaritiesCache, request);

        // Uses whatever content type and image URL the launch request carried; if either is
        // missing, the image is tried again once server data arrives in
        // fetchCoreDetailPageDataFromServer.
        tryPrefetchImage(request);
    }

    /**
     * Fetches the ownership related data that is required for Detail Page, like the play/download buttons.
     *
     * @param request The {@link DetailPageLaunchRequest} Data parsed from the launch intent
     * @param onDataLoaded {@link FutureCallback} A callback to be called upon finishing reading data from server.
     */
    public void fetchOwnershipDataFromServer(@Nonnull final DetailPageLaunchRequest request,
                                             @Nonnull final FutureCallback<DetailPageOwnershipData> onDataLoaded) {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(onDataLoaded);

        final ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> future = FutureCacheUtils.getValidFuture(mOwnershipDataCache, request);
        // With directExecutor the wrapping runs on the thread that completes the future, or at
        // once on this thread if the future is already done.
        final ListenableFuture<DetailPageOwnershipData> transformedFuture = Futures.transform(future, new Function<DetailPageDataFetcher.CoreDetailPageData, DetailPageOwnershipData>() {
            @Override
            public DetailPageOwnershipData apply(@Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData) {
                return new DetailPageOwnershipData(coreDetailPageData);
            }
        }, MoreExecutors.directExecutor());
        // onDataLoaded can therefore run on a pool thread, or synchronously before this method
        // returns when the cached future is already complete; a CacheException thrown by the
        // loader reaches onFailure.
        Futures.addCallback(transformedFuture, onDataLoaded, MoreExecutors.directExecutor());
    }

    /**
     * Fetches the catalog data that is required for Detail Page.
     *
     * @param request The {@link DetailPageLaunchRequest} Data parsed from the launch intent
     * @param onDataLoaded {@link FutureCallback} A callback to be called upon finishing reading data from server.
     */
    public void fetchCatalogDataFromServer(@Nonnull final DetailPageLaunchRequest request,
                                           @Nonnull final FutureCallback<DetailPageCatalogData> onDataLoaded) {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(onDataLoaded);

        // Same core data as the ownership path but read through the longer-lived catalog cache, so
        // it may be older than what fetchOwnershipDataFromServer returns for the same ASIN.
        final ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> future = FutureCacheUtils.getValidFuture(mCatalogDataCache, request);
        final ListenableFuture<DetailPageCatalogData> transformedFuture = Futures.transform(future, new Function<DetailPageDataFetcher.CoreDetailPageData, DetailPageCatalogData>() {
            @Override
            public DetailPageCatalogData apply(@Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData) {
                return new DetailPageCatalogData(coreDetailPageData);
            }
        }, MoreExecutors.directExecutor());
        Futures.addCallback(transformedFuture, onDataLoaded, MoreExecutors.directExecutor());
    }

    /**
     * Fetches the similarities data that is required for Detail Page.
     *
     * @param request The {@link DetailPageLaunchRequest} Data parsed from the launch intent
     * @param onDataLoaded {@link FutureCallback} A callback to be called upon finishing reading data from the server.
     */
    public void fetchSimilaritiesFromServer(@Nonnull final DetailPageLaunchRequest request,
                                            @Nonnull final FutureCallback<GetSimilaritiesResponse> onDataLoaded) {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(onDataLoaded);

        final ListenableFuture<GetSimilaritiesResponse> future = FutureCacheUtils.getValidFuture(mSimilaritiesCache, request);
        // Delivered as the raw response with no transform; callback threading follows the same
        // directExecutor rule as the other fetch methods.
        Futures.addCallback(future, onDataLoaded, MoreExecutors.directExecutor());
    }

    /**
     * Attempts to fetch the catalog data from local database. If not found, the callback receives a failure.
     *
     * @param request {@link DetailPageLaunchRequest} The {@link DetailPageLaunchRequest} that contains the data parsed from the launch intent
     * @param onDataLoaded {@link FutureCallback} A callback to be called upon finishing reading data from local database.
     */
    public void fetchDataFromLocalDatabase(@Nonnull final DetailPageLaunchRequest request,
                                           @Nonnull final FutureCallback<DetailPageDataFetcher.CoreDetailPageData> onDataLoaded) {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(onDataLoaded);

        // Bypasses the caches: each call submits a fresh database read, and a missing result
        // becomes a CacheException delivered to onFailure.
        final ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> future = fetchCoreDetailPageDataFromLocalDatabase(request);
        Futures.addCallback(future, onDataLoaded, MoreExecutors.directExecutor());
    }

    /**
     * INSTANCE is built when this class is first touched, which happens in getInstance.
     */
    private static final class SingletonHolder {
        private static final DetailPageContentFetcher INSTANCE = new DetailPageContentFetcher();
    }

    /**
     * One-shot hand-off that gives a submitted Callable its own future, which only exists once
     * submit returns; get blocks until set has been called.
     */
    private static class PendingReference<T> {
        final CountDownLatch mRefenceSet = new CountDownLatch(1);
        final AtomicReference<T> mReference = new AtomicReference<>();

        @Nonnull
        public T get() {
            // Waits through interrupts and restores the interrupt status afterwards, so a task
            // always receives the reference instead of failing mid-load.
            Uninterruptibles.awaitUninterruptibly(mRefenceSet);
            return mReference.get();
        }

        public void set(@Nonnull final T t) {
            Preconditions.checkNotNull(t);

            // The reference is stored before the count drops, so any thread released from get sees
            // it.
            mReference.set(t);
            mRefenceSet.countDown();
        }
    }

    /**
     * Checks initialization itself because it reads mDetailPageImageConfiguration, which is null
     * until initialize; a request lacking either the image URL or the content type downloads
     * nothing.
     */
    private void tryPrefetchImage(final DetailPageLaunchRequest request) {
        if (mInitializationLatch.isInitialized()) {
            final ContentType contentType = request.getContentType();
            final String imageUrl = request.getImageUrl();
            if (imageUrl != null && contentType != null) {
                final ImageSizeSpec imageSizeSpec = mDetailPageImageConfiguration.getImageSizeSpec(contentType);
                // The URL is rewritten to the cover art size for this content type, so the
                // download is keyed by the sized URL rather than the raw one.
                final IFileIdentifier key = FileIdentifiers.valueOf(ImageUrlUtils.getFixedSizeImageUrl(imageUrl, imageSizeSpec.getWidth(), imageSizeSpec.getHeight()), 0L);
                // The download is asynchronous; this method neither waits for it nor reports its
                // result.
                mImageDownloadManager.downloadImagesAsync(ImmutableSet.of(key));
            }
        }
    }

    /*
     * Invalidate the cache corresponding to the request.
     */
    public void invalidateCache(@Nonnull final DetailPageLaunchRequest request) {
        Preconditions.checkNotNull(request);
        // All three caches share keys, and since keys match by ASIN, any request with the same
        // ASIN clears the same entries.
        FutureCacheUtils.invalidateFuture(mOwnershipDataCache, request);
        FutureCacheUtils.invalidateFuture(mCatalogDataCache, request);
        FutureCacheUtils.invalidateFuture(mSimilaritiesCache, request);
    }

    /*
     * Removes and cancels all future except the future associated with the keepRequest.
     */
    public void cancelAllRequestsExcept(@Nonnull final DetailPageLaunchRequest keepRequest) {
        Preconditions.checkNotNull(keepRequest);
        // keepRequest is matched by ASIN as well, so only that ASIN's entries survive in each
        // cache.
        FutureCacheUtils.cancelAllFuturesExcept(mOwnershipDataCache, keepRequest);
        FutureCacheUtils.cancelAllFuturesExcept(mCatalogDataCache, keepRequest);
        FutureCacheUtils.cancelAllFuturesExcept(mSimilaritiesCache, keepRequest);
    }

    /*
     * Removes and cancels the futures associated with the request.
     */
    public void cancelRequest(@Nonnull final DetailPageLaunchRequest request) {
        Preconditions.checkNotNull(request);
        // A read started by fetchDataFromLocalDatabase is never cached, so it is not reached by
        // this call.
        FutureCacheUtils.cancelFuture(mOwnershipDataCache, request);
        FutureCacheUtils.cancelFuture(mCatalogDataCache, request);
        FutureCacheUtils.cancelFuture(mSimilaritiesCache, request);
    }

    /**
     * Each call is one server fetch, made by the ownership cache loader; on success the returned
     * future is also written into the catalog cache.
     */
    private ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> fetchCoreDetailPageDataFromServer(@Nonnull final DetailPageLaunchRequest request) {
        final PendingReference<ListenableFuture<DetailPageDataFetcher.CoreDetailPageData>> pendingReference = new PendingReference<>();
        final ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> future = mExecutor.submit(new Callable<DetailPageDataFetcher.CoreDetailPageData>() {
            @Override
            public DetailPageDataFetcher.CoreDetailPageData call() throws Exception {
                // Blocks the pool thread until initialize completes, since mDetailPageDataFetcher
                // and the caches are unset before then.
                mInitializationLatch.waitOnInitialization();
                final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData = mDetailPageDataFetcher.fetchCoreDetailPageDataFromServer(request.getAsin(), request.getContentType());
                // A null result becomes an exception so the future fails and callbacks get
                // onFailure instead of succeeding with null.
                if (coreDetailPageData == null) {
                    throw new CacheException(String.format("Detail page data failed to load data from server for %s", request.getAsin()));
                }

                // Blocks until submit has returned and pendingReference.set has stored this task's
                // own future.
                final ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> futureForThisCallable = pendingReference.get();
                // Points the catalog entry at this fresh future and restarts its expiry; this runs
                // only on success, so a failed server call does not touch the catalog entry here.
                mCatalogDataCache.put(request, futureForThisCallable);

                // Prefetch the cover art now that its content type and image URL are known.
                final ContentType contentType = coreDetailPageData.getLaunchContentType();
                // Prefers the server's content type and image URL over the launch request's, which
                // may lack them; the new request still equals the original because equality is by
                // ASIN alone.
                final String imageUrl = coreDetailPageData.getPrimaryItem().getItem().getImageUrl();
                final DetailPageLaunchRequest requestWithImageUrl = new DetailPageLaunchRequest(request.getAsin(), contentType, imageUrl);
                tryPrefetchImage(requestWithImageUrl);

                return coreDetailPageData;
            }
        });
        // Set right after submit returns; the task may already be waiting in get for this value.
        pendingReference.set(future);
        return future;
    }

    /**
     * Same pattern as the server fetch but without caching, image prefetch or the PendingReference
     * hand-off, because the result is not stored anywhere.
     */
    private ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> fetchCoreDetailPageDataFromLocalDatabase(@Nonnull final DetailPageLaunchRequest request) {
        final ListenableFuture<DetailPageDataFetcher.CoreDetailPageData> future = mExecutor.submit(new Callable<DetailPageDataFetcher.CoreDetailPageData>() {
            @Override
            public DetailPageDataFetcher.CoreDetailPageData call() throws Exception {
                mInitializationLatch.waitOnInitialization();
                final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData = mDetailPageDataFetcher.fetchCoreDetailPageDataFromLocalDatabase(request.getAsin(), request.getContentType());
                if (coreDetailPageData == null) {
                    throw new CacheException(String.format("Detail page data failed to load data from server for %s", request.getAsin()));
                }
                return coreDetailPageData;
            }
        });
        return future;
    }

    /**
     * Loader for the similarities cache; it runs independently of the core data fetch, so
     * similarities can arrive before or after the ownership and catalog data.
     */
    private ListenableFuture<GetSimilaritiesResponse> fetchSimilaritiesFromServer(@Nonnull final DetailPageLaunchRequest request) {
        final ListenableFuture<GetSimilaritiesResponse> future = mExecutor.submit(new Callable<GetSimilaritiesResponse>() {
            @Override
            public GetSimilaritiesResponse call() throws Exception {
                mInitializationLatch.waitOnInitialization();
                final int numberOfSimilarities = mDetailPageConfig.getNumberOfSimilaritiesToFetch();
                final GetSimilaritiesResponse similaritiesResponse =
                        mGetSimilaritiesServiceClient.getSimilarities(request.getAsin(), 0, numberOfSimilarities);
                // A null response becomes a failed future, as in the core data loaders.
                if (similaritiesResponse == null) {
                    throw new CacheException(String.format("Detail page data failed to load similarities data from server for %s", request.getAsin()));
                }
                return similaritiesResponse;
            }
        });
        return future;
    }
}
