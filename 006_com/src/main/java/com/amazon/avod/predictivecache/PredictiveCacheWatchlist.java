/*
 * Mirrors the user's most recently added watchlist titles into the item cache and the whisper
 * cache on a timer. The synchronized syncCacheIfNeeded consults shouldSyncCache, which uses the
 * enable flag, refresh interval and last sync time from PredictiveCacheConfig. syncCache then
 * fetches one page of the watchlist, caches the items, builds a whisper request through the helper
 * and prepares it. The last sync time is stored afterwards, and that stored time governs when the
 * next sync is allowed.
 */
package com.amazon.avod.predictivecache;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.WatchlistResponse;
import com.amazon.avod.playbackclient.whispercache.WhisperCache;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheRequest;
import com.amazon.avod.service.GetWatchlistDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataManagerSortOption;
import com.amazon.avod.util.watchlist.WatchlistRequest;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

public class PredictiveCacheWatchlist {
    private static final String SOURCE = "PREDICTIVE_GENERATION_WATCHLIST";

    private final PredictiveCacheConfig mPredictiveCacheConfig;
    private final GetWatchlistDetailsServiceClient mGetWatchlistDetailsServiceClient;
    private final PredictiveCacheHelper mPredictiveCacheHelper;
    private final WhisperCache mWhisperCache;
    private final ItemCache mItemCache;

    public PredictiveCacheWatchlist (@Nonnull final WhisperCache whisperCache, @Nonnull final PredictiveCacheConfig predictiveCacheConfig,  @Nonnull final PredictiveCacheHelper predictiveCacheHelper, @Nonnull final GetWatchlistDetailsServiceClient getWatchlistDetailsServiceClient, @Nonnull final ItemCache itemCache) {
        this.mPredictiveCacheConfig = predictiveCacheConfig;
        this.mGetWatchlistDetailsServiceClient = getWatchlistDetailsServiceClient;
        this.mPredictiveCacheHelper = predictiveCacheHelper;
        this.mWhisperCache = whisperCache;
        this.mItemCache = itemCache;
    }

    /**
     * Synchronized so two callers cannot both pass the check and fetch twice. The second caller
     * sees the sync time written by the first.
     */
    public synchronized void syncCacheIfNeeded() {
        if (shouldSyncCache()) {
            syncCache();
        }
    }

    private void syncCache() {
        // Read before the try, so a failure here escapes without updating the sync time.
        final int pageSize = mPredictiveCacheConfig.getWatchlistPageSize();
        try{
            // Sorted by recently added, starting at offset 0 and limited to pageSize, so only the
            // newest page of the watchlist is cached.
            final WatchlistRequest request = new WatchlistRequest(DataManagerSortOption.SortByRecentlyAdded, 0 ,pageSize);
            final WatchlistResponse watchlistResponse = mGetWatchlistDetailsServiceClient.getWatchlist(request);
            DLog.devf("Predictive cache Watchlist Sync total items: %d", watchlistResponse.getItemContainer().currentContainerSize());

            mItemCache.putAll(watchlistResponse.getItemContainer());
            // Unlike the recommendation sync, there is no empty check here. An empty watchlist
            // still builds a request and calls prepare.
            final WhisperCacheRequest whisperCacheRequest = mPredictiveCacheHelper.buildRequest(ImmutableList.copyOf(watchlistResponse.getItemContainer()), SOURCE,false);
            mWhisperCache.prepare(whisperCacheRequest);

        } catch(final AVODRemoteException ae) {
            DLog.dev("Failed to fetch user watchlist");
        } catch (final HttpException he) {
            DLog.dev("Failed to fetch user watchlist");
        }

        // This line sits outside finally. It runs after a success or a caught failure, but an
        // unchecked exception from the try skips it. The old time then stays, and the next call
        // tries again.
        mPredictiveCacheConfig.updateWatchlistLastSyncTime(System.currentTimeMillis());
    }

    /**
     * Example: last sync at 0 ms and a 30 minute interval give maxAge 1,800,000 ms. A call at
     * 1,800,001 ms syncs; a call at 1,800,000 ms does not.
     */
    private boolean shouldSyncCache() {
        boolean shouldSync = false;
        if (mPredictiveCacheConfig.isWatchlistEnabled()){
            final int refreshTimeMinutes = mPredictiveCacheConfig.getWatchlistRefreshInterval();
            final long maxAge = mPredictiveCacheConfig.getWatchlistLastSyncTime() + TimeUnit.MINUTES.toMillis(refreshTimeMinutes);

            if (System.currentTimeMillis() > maxAge) {
                shouldSync = true;
            }
        }
        return shouldSync;
    }
}
