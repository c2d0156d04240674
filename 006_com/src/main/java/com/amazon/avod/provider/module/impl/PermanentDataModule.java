package com.amazon.avod.provider.module.impl;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Loads the titles of a carousel for a view controller: from the data module's memory cache when
 * they are there, otherwise on a background thread. The result is handed to the callback on the
 * main thread, as a {@link CarouselLoadingResponse} that is LOADED with the titles or ERRORED with
 * the failure. Cancelled requests report nothing.
 */
public class PermanentDataModule {

    /**
     * A source of carousel titles that keeps what it loaded in a memory cache.
     */
    public interface CoverArtCacheDataModule {
        /**
         * @return the cached titles of the request, or null if none are cached (expired entries
         *         are evicted first).
         */
        List<CoverArtTitleModel> peekWithForcedEviction(@Nonnull TaggedQueryRequest taggedQueryRequest);

        /**
         * @return the titles of the request, loaded if not cached. Blocks while loading.
         * @throws CacheException if the titles could not be loaded.
         */
        List<CoverArtTitleModel> getData(@Nonnull TaggedQueryRequest taggedQueryRequest) throws CacheException;
    }

    /**
     * The outcome of loading a carousel.
     */
    public interface CarouselLoadingResponse {
        /**
         * @return the titles; null if loading failed.
         */
        List<CoverArtTitleModel> getData();

        /**
         * @return how loading finished.
         */
        DynamicViewCreator.DynamicViewLoadingResponse getResponse();
    }

    private final CoverArtCacheDataModule mDataModule;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler;
    private final Set<Future<?>> mPendingRequests =
            Collections.newSetFromMap(new ConcurrentHashMap<Future<?>, Boolean>());
    private volatile int mGeneration = 0;

    PermanentDataModule(@Nonnull final CoverArtCacheDataModule dataModule, @Nonnull final ExecutorService executor) {
        this(dataModule, executor, new Handler(Looper.getMainLooper()));
    }

    PermanentDataModule(@Nonnull final CoverArtCacheDataModule dataModule, @Nonnull final ExecutorService executor,
            @Nonnull final Handler mainHandler) {
        mDataModule = Preconditions.checkNotNull(dataModule, "dataModule");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mMainHandler = Preconditions.checkNotNull(mainHandler, "mainHandler");
    }

    /**
     * Loads the titles of the request and reports them to the callback on the main thread. Cached
     * titles are reported without going to the background.
     */
    public void fetchDataAndReportWithCallback(@Nonnull final TaggedQueryRequest request,
            @Nonnull final BackgroundTaskCallback<CarouselLoadingResponse> callback) {
        Preconditions.checkNotNull(request, "request");
        Preconditions.checkNotNull(callback, "callback");
        final int generation = mGeneration;

        final List<CoverArtTitleModel> cachedData = mDataModule.peekWithForcedEviction(request);
        if (cachedData != null) {
            report(generation, callback, newResponse(cachedData, DynamicViewCreator.LoadingResponseCode.LOADED, null));
            return;
        }

        final Future<?>[] futureHolder = new Future<?>[1];
        final Runnable load = new Runnable() {
            @Override
            public void run() {
                CarouselLoadingResponse response;
                try {
                    response = newResponse(mDataModule.getData(request), DynamicViewCreator.LoadingResponseCode.LOADED, null);
                } catch (final CacheException e) {
                    DLog.exceptionf(e, "Failed to load carousel data for %s", request.getRequestId());
                    response = newResponse(null, DynamicViewCreator.LoadingResponseCode.ERRORED, e);
                } finally {
                    synchronized (futureHolder) {
                        if (futureHolder[0] != null) {
                            mPendingRequests.remove(futureHolder[0]);
                        }
                    }
                }
                report(generation, callback, response);
            }
        };
        synchronized (futureHolder) {
            futureHolder[0] = mExecutor.submit(load);
            mPendingRequests.add(futureHolder[0]);
        }
    }

    /**
     * Cancels the loads that have not finished. Their callbacks are not called.
     */
    public void cancelRequests() {
        mGeneration++;
        final Iterator<Future<?>> iterator = mPendingRequests.iterator();
        while (iterator.hasNext()) {
            iterator.next().cancel(true);
            iterator.remove();
        }
    }

    private void report(final int generation, @Nonnull final BackgroundTaskCallback<CarouselLoadingResponse> callback,
            @Nonnull final CarouselLoadingResponse response) {
        final Runnable deliver = new Runnable() {
            @Override
            public void run() {
                // Requests made before the last cancelRequests() report nothing.
                if (generation == mGeneration) {
                    callback.onResult(response);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mMainHandler.post(deliver);
        }
    }

    @Nonnull
    private static CarouselLoadingResponse newResponse(@Nullable final List<CoverArtTitleModel> data,
            @Nonnull final DynamicViewCreator.LoadingResponseCode loadingCode, @Nullable final CacheException error) {
        final DynamicViewCreator.DynamicViewLoadingResponse loadingResponse =
                new DynamicViewCreator.DynamicViewLoadingResponse(loadingCode,
                        error == null ? null : CacheExceptionUtils.toMessage(error));
        return new CarouselLoadingResponse() {
            @Override
            public List<CoverArtTitleModel> getData() {
                return data;
            }

            @Override
            public DynamicViewCreator.DynamicViewLoadingResponse getResponse() {
                return loadingResponse;
            }
        };
    }
}
