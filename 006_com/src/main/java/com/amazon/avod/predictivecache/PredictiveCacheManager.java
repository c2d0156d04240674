/*
 * Runs predictive cache syncs only when the account, marketplace and network allow it, and
 * delegates the actual work to a watchlist syncer and a server-recommendation syncer. The public
 * constructor builds a WhisperCache and chains through private constructors. Those create the
 * watchlist service client and a PredictiveCacheHelper with its own BrowseServiceClient, then
 * build both syncers on the same WhisperCache, PredictiveCacheConfig singleton, helper and
 * ItemCache. The last constructor only assigns fields. syncCache is the single entry point. It
 * checks the conditions in order, then calls the watchlist syncer before the recommendation
 * syncer.
 */
package com.amazon.avod.predictivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.WhisperCache;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheConfig;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetWatchlistDetailsServiceClient;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Manager class for the Predictive Whisper Cache that syncs watchlist content and content
 * fetched from the source into the WhisperCache when account, marketplace and network allow it.
 */
@Singleton
public class PredictiveCacheManager {
    private final AccountManager mAccountManager;
    private final DataConnection mDataConnection;
    private final WhisperCacheConfig mWhisperCacheConfig;
    private final MarketplaceManager mMarketplaceManager;
    /**
     * Receives the PredictiveCacheServerRecommendation built in the chain. It is the second syncer
     * called by syncCache.
     */
    private final PredictiveCacheServerRecommendation mPredictiveCacheGetContentFromSourceClient;
    private final PredictiveCacheWatchlist mPredictiveCacheWatchlist;

    /**
     * Several parameters go only into the new WhisperCache: user config, playback manager and
     * cache list providers, download manager and timecode resolver. The account manager is used
     * both by the WhisperCache and by the sync checks here.
     */
    public PredictiveCacheManager(final ItemFactory itemFactory,
            final DataConnection dataConnection,
            final DownloadManager downloadManager,
            final TimecodeResolver timecodeResolver,
            final MarketplaceManager marketplaceManager,
            final Provider<UserConfig> userConfigProvider,
            final AccountManager accountManager,
            final Provider<PlaybackManager> playbackManagerProvider,
            final Provider<WhisperCacheListManager> cacheManagerProvider,
            final ItemCache itemCache) {
        this(dataConnection,
                accountManager,
                marketplaceManager,
                itemFactory,
                PredictiveCacheConfig.getInstance(),
                new WhisperCache(userConfigProvider,
                        playbackManagerProvider,
                        cacheManagerProvider,
                        accountManager,
                        downloadManager,
                        timecodeResolver),
                itemCache
        );
    }

    /**
     * Creates the watchlist client and the helper's BrowseServiceClient from the same ItemFactory.
     * It also gives the helper the same config instance that the syncers receive.
     */
    private PredictiveCacheManager(final DataConnection dataConnection,
            final AccountManager accountManager,
            final MarketplaceManager marketplaceManager,
            final ItemFactory itemFactory,
            final PredictiveCacheConfig predictiveCacheConfig,
            final WhisperCache whisperCache,
            final ItemCache itemCache) {
        this(dataConnection,
                accountManager,
                marketplaceManager,
                new GetWatchlistDetailsServiceClient(itemFactory),
                predictiveCacheConfig,
                whisperCache,
                itemFactory,
                new PredictiveCacheHelper(
                        new BrowseServiceClient(itemFactory),
                        predictiveCacheConfig
                ),
                itemCache
        );
    }

    /**
     * Both syncers get the identical whisperCache, config, helper and itemCache objects.
     * Season-cache state kept by the helper is therefore shared between watchlist and
     * recommendation syncs.
     */
    private PredictiveCacheManager(final DataConnection dataConnection,
            final AccountManager accountManager,
            final MarketplaceManager marketplaceManager,
            final GetWatchlistDetailsServiceClient getWatchlistDetailsServiceClient,
            final PredictiveCacheConfig predictiveCacheConfig,
            final WhisperCache whisperCache,
            final ItemFactory itemFactory,
            final PredictiveCacheHelper predictiveCacheHelper,
            final ItemCache itemCache) {
        this(dataConnection,
                accountManager,
                marketplaceManager,
                WhisperCacheConfig.getInstance(),
                new PredictiveCacheServerRecommendation(whisperCache,
                        predictiveCacheConfig,
                        predictiveCacheHelper,
                        itemFactory,
                        itemCache),
                new PredictiveCacheWatchlist(whisperCache,
                        predictiveCacheConfig,
                        predictiveCacheHelper,
                        getWatchlistDetailsServiceClient,
                        itemCache)
        );
    }

    /**
     * Takes already-built syncers and a WhisperCacheConfig, so callers can supply their own
     * instances. The other constructors end here with WhisperCacheConfig.getInstance().
     */
    @VisibleForTesting PredictiveCacheManager(final DataConnection dataConnection,
            final AccountManager accountManager,
            final MarketplaceManager marketplaceManager,
            final WhisperCacheConfig whisperCacheConfig,
            final PredictiveCacheServerRecommendation predictiveCacheGetContentSourceClient,
            final PredictiveCacheWatchlist predictiveCacheWatchlist) {
        this.mAccountManager = accountManager;
        this.mDataConnection = dataConnection;
        this.mWhisperCacheConfig = whisperCacheConfig;
        this.mMarketplaceManager = marketplaceManager;
        this.mPredictiveCacheGetContentFromSourceClient = predictiveCacheGetContentSourceClient;
        this.mPredictiveCacheWatchlist = predictiveCacheWatchlist;
    }

    /**
     * Synchronized on this manager, so overlapping calls run one after another rather than
     * interleaving two syncs. When the checks pass, the watchlist syncer's syncCacheIfNeeded
     * always runs before the recommendation syncer's.
     */
    public synchronized void syncCache() {
        if (shouldSyncCache()) {
            mPredictiveCacheWatchlist.syncCacheIfNeeded();
            mPredictiveCacheGetContentFromSourceClient.syncCacheIfNeeded();
        }
    }

    /**
     * The checks short-circuit in this order: registration, then marketplace, then network. An
     * unregistered account never reads the marketplace cache or the connection state.
     */
    private boolean shouldSyncCache() {
        return mAccountManager.isRegistered()
                && isMarketplaceSupported()
                && isNetworkStateSuitable();
    }

    private boolean isMarketplaceSupported() {
        final Marketplace marketPlace = mMarketplaceManager.getMarketplaceFromCache();
        // UNSUPPORTED and UNKNOWN both block syncing. Any other Marketplace value read from the
        // cache allows it.
        return marketPlace != Marketplace.UNSUPPORTED && marketPlace != Marketplace.UNKNOWN;
    }

    private boolean isNetworkStateSuitable() {
        // With no data connection the result is false. With data but no WAN connection it is true.
        // With a WAN connection it depends on shouldWhisperCacheOnWAN; for example, a WAN
        // connection with that flag off gives false.
        return mDataConnection.hasDataConnection()
                && (!mDataConnection.hasWANConnection() || mWhisperCacheConfig.shouldWhisperCacheOnWAN());
    }
}
