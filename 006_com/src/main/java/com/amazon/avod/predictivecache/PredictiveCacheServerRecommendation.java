/*
 * Keeps a set of recommended titles warm in the whisper cache on a timer. syncCacheIfNeeded is the
 * only public entry point and is synchronized. It asks shouldSyncCache whether the feature is
 * enabled and the refresh interval has passed since the last sync time stored in
 * PredictiveCacheConfig. If so, syncCache fetches one page of items, stores them in the item cache
 * and hands them to the whisper cache through the helper. The sync time is written back on every
 * attempt, whether it succeeds or fails, and that stored time is what limits how often the fetch
 * happens.
 */
package com.amazon.avod.predictivecache;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.whispercache.WhisperCache;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheRequest;
import com.amazon.avod.service.GetContentFromSourceClient;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

public class PredictiveCacheServerRecommendation {

    /**
     * Tag handed to buildRequest with every batch this class prepares.
     */
    private static final String SOURCE = "PREDICTIVE_GENERATION_GCSR";

    private final WhisperCache mWhisperCache;
    private final GetContentFromSourceClient mGetContentFromSourceClient;
    private final PredictiveCacheConfig mPredictiveCacheConfig;
    private final PredictiveCacheHelper mPredictiveCacheHelper;
    private final ItemCache mItemCache;

    /**
     * Builds its own GetContentFromSourceClient from the item factory, then delegates to the
     * constructor below.
     */
    PredictiveCacheServerRecommendation(@Nonnull final WhisperCache whisperCache,
                                        @Nonnull final PredictiveCacheConfig predictiveCacheConfig,
                                        @Nonnull final PredictiveCacheHelper predictiveCacheHelper,
                                        @Nonnull final ItemFactory itemFactory,
                                        @Nonnull final ItemCache itemCache) {
        this(whisperCache, predictiveCacheConfig, predictiveCacheHelper, new GetContentFromSourceClient(itemFactory), itemCache);
    }

    /**
     * Takes the client directly so a test can pass in a fake one.
     */
    @VisibleForTesting
    PredictiveCacheServerRecommendation(@Nonnull final WhisperCache whisperCache,
                                        @Nonnull final PredictiveCacheConfig predictiveCacheConfig,
                                        @Nonnull final PredictiveCacheHelper predictiveCacheHelper,
                                        @Nonnull final GetContentFromSourceClient getContentFromSourceClient,
                                        @Nonnull final ItemCache itemCache) {

        this.mWhisperCache = whisperCache;
        this.mGetContentFromSourceClient = getContentFromSourceClient;
        this.mPredictiveCacheConfig = predictiveCacheConfig;
        this.mPredictiveCacheHelper = predictiveCacheHelper;
        this.mItemCache = itemCache;
    }

    /**
     * The lock covers both the check and the sync. A second caller waits, then checks again
     * against the sync time the first caller just stored.
     */
    public synchronized void syncCacheIfNeeded() {
        if (shouldSyncCache()) {
            DLog.dev("Sync GetContentFromSource start");
            syncCache();
            DLog.dev("Sync GetContentFromSource complete");
        }
    }

    private void syncCache() {
        // The trace is closed in the finally block, so it ends even when the fetch throws.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "PredictiveCache:Sync:GetContentSourceClient");
        try {
            final int pageSize = mPredictiveCacheConfig.getGetContentFromSourcePageSize();
            // Only one page is requested, starting at offset 0 with up to pageSize items; later
            // pages are never fetched.
            final ItemContainer<Item> response = mGetContentFromSourceClient.getContent(GetContentFromSourceClient.SourceType.INSTANT_PLAYBACK, 0, pageSize);
            // Items go into the item cache before the empty check, so this runs even for an empty
            // response.
            mItemCache.putAll(response);
            final int totalRecommendedItems = response.currentContainerSize();
            DLog.devf("Got %d recommendations for caching", totalRecommendedItems);


            // An empty response builds no request and leaves the whisper cache untouched.
            if (totalRecommendedItems > 0) {
                final WhisperCacheRequest whisperCacheRequest = mPredictiveCacheHelper.buildRequest(ImmutableList.copyOf(response), SOURCE, true);
                mWhisperCache.prepare(whisperCacheRequest);
            }
        } catch (final AVODRemoteException ae) {
            DLog.warn("Failed to get recommendations from GetContentFromSource");
        } catch (final HttpException he) {
            DLog.warn("Failed to get recommendations from GetContentFromSource");
        } finally {
            Profiler.endTrace(traceKey);
            // Because this is in finally, a failed fetch also counts as a sync. With a 60 minute
            // interval, a failure at time T means the next try comes only after T plus 60 minutes.
            mPredictiveCacheConfig.updateGetContentFromSourceLastSyncTime(System.currentTimeMillis());
        }
    }

    /**
     * Example: last sync at 1,000,000 ms and a 5 minute interval give maxAge 1,300,000. The sync
     * runs only once the current time exceeds that; exactly 1,300,000 does not qualify. A disabled
     * feature always gives false.
     */
    private boolean shouldSyncCache() {
        boolean shouldSync = false;
        if (mPredictiveCacheConfig.isGetContentFromSourceEnabled()) {
            final int refreshTimeMinutes = mPredictiveCacheConfig.getGetContentFromSourceRefreshIntervalInMinutes();

            final long maxAge = mPredictiveCacheConfig.getGetContentFromSourceLastSyncTime() + TimeUnit.MINUTES.toMillis(refreshTimeMinutes);

            if (System.currentTimeMillis() > maxAge) {
                shouldSync = true;
            }
        }

        return shouldSync;
    }
}
