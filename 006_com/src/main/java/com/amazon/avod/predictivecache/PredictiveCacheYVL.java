/*
 * Pushes a caller-supplied list of items into the whisper cache, but only when the feature is
 * enabled, the network allows it and the refresh interval has passed. Unlike the other predictive
 * cache sources, it fetches nothing itself; the caller supplies the list. The injected constructor
 * builds its own WhisperCache and PredictiveCacheHelper from the Dagger-provided dependencies and
 * the config singletons. syncCacheIfNeeded asks shouldSyncCache, which checks the config and the
 * network through isNetworkStateSuitable. If all pass, it builds and prepares a request, then
 * stores the new sync time in PredictiveCacheConfig.
 */
package com.amazon.avod.predictivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.WhisperCache;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheConfig;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheRequest;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

public class PredictiveCacheYVL {

    /**
     * Tag handed to buildRequest with every batch from this class.
     */
    private static final String SOURCE = "PREDICTIVE_GENERATION_YVL";

    private final WhisperCache mWhisperCache;
    private final PredictiveCacheConfig mPredictiveCacheConfig;
    private final PredictiveCacheHelper mPredictiveCacheHelper;
    private final WhisperCacheConfig mWhisperCacheConfig;
    private final DataConnection mDataConnection;

    /**
     * Each instance gets its own WhisperCache and its own helper. The helper wraps a
     * BrowseServiceClient built from the item factory. The providers reach WhisperCache
     * unresolved.
     */
    @Inject
    public PredictiveCacheYVL(@Nonnull final ItemFactory itemFactory,
                                  @Nonnull final DataConnection dataConnection,
                                  @Nonnull final DownloadManager downloadManager,
                                  @Nonnull final TimecodeResolver timecodeResolver,
                                  @Nonnull final Provider<UserConfig> userConfigProvider,
                                  @Nonnull final AccountManager accountManager,
                                  @Nonnull final Provider<PlaybackManager> playbackManagerProvider,
                                  @Nonnull final Provider<WhisperCacheListManager> cacheManagerProvider) {
        this(new WhisperCache(
                        userConfigProvider,
                        playbackManagerProvider,
                        cacheManagerProvider,
                        accountManager,
                        downloadManager,
                        timecodeResolver
                ),
                new PredictiveCacheHelper(
                        new BrowseServiceClient(itemFactory),
                        PredictiveCacheConfig.getInstance()),
                PredictiveCacheConfig.getInstance(),
                WhisperCacheConfig.getInstance(),
                dataConnection
        );
    }

    /**
     * Takes every collaborator directly so a test can supply fakes and fixed configs.
     */
    @VisibleForTesting
    PredictiveCacheYVL(@Nonnull final WhisperCache whisperCache,
                                @Nonnull final PredictiveCacheHelper predictiveCacheHelper,
                                @Nonnull final PredictiveCacheConfig predictiveCacheConfig,
                                @Nonnull final WhisperCacheConfig whisperCacheConfig,
                                @Nonnull final DataConnection dataConnection) {
        this.mWhisperCache = whisperCache;
        this.mPredictiveCacheConfig = predictiveCacheConfig;
        this.mPredictiveCacheHelper = predictiveCacheHelper;
        this.mDataConnection = dataConnection;
        this.mWhisperCacheConfig = whisperCacheConfig;
    }

    /**
     * The null check runs before the sync decision, so a null list throws even when no sync would
     * happen.
     */
    public synchronized void syncCacheIfNeeded(@Nonnull final ImmutableList<Item> itemList) {

        Preconditions.checkNotNull(itemList);

        if (shouldSyncCache()) {

            DLog.devf("Predictive cache YVL Sync total items: %d", itemList.size());
            // The caller's list goes to buildRequest as it is, without an empty check. An empty
            // list still builds and prepares a request.
            final WhisperCacheRequest whisperCacheRequest = mPredictiveCacheHelper.buildRequest(itemList, SOURCE,false);
            mWhisperCache.prepare(whisperCacheRequest);

            // No exceptions are caught here. If buildRequest or prepare throws, the time is not
            // updated, so the next call tries again.
            mPredictiveCacheConfig.updateYVLLastSyncTime(System.currentTimeMillis());
        }
    }

    private boolean shouldSyncCache() {
        boolean shouldSync = false;

        // The enable flag is evaluated first. The network is inspected only when YVL is enabled.
        if (mPredictiveCacheConfig.isYVLEnabled() && isNetworkStateSuitable()) {

            final int refreshTimeMinutes = mPredictiveCacheConfig.getYVLRefreshInterval();

            // Example: last sync at 600,000 ms and a 10 minute interval give maxAge 1,200,000 ms.
            // A sync runs only when the current time is greater than that.
            final long maxAge = mPredictiveCacheConfig.getYVLLastSyncTime() + TimeUnit.MINUTES.toMillis(refreshTimeMinutes);

            if (System.currentTimeMillis() > maxAge) {
                shouldSync = true;
            }
        }

        return shouldSync;
    }

    private boolean isNetworkStateSuitable() {

        // No data connection gives false. Data without WAN gives true. Data over WAN gives true
        // only when WhisperCacheConfig allows whisper caching on WAN.
        return mDataConnection.hasDataConnection() && (!mDataConnection.hasWANConnection() || mWhisperCacheConfig.shouldWhisperCacheOnWAN());
    }
}
