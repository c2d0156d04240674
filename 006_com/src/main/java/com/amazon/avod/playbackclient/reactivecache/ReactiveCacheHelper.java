package com.amazon.avod.playbackclient.reactivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.PrepareType;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheConfig;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EpisodeUtils;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

import org.apache.http.HttpException;

/**
 * Helper class used by ReactiveCache.
 */
class ReactiveCacheHelper {
    /**
     * The data connection and details client are held as providers and resolved on every call, not
     * once at construction.
     */
    private final Provider<DataConnection> mDataConnectionProvider;
    private final Provider<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClientProvider;
    private final BrowseServiceClient mBrowseServiceClient;
    private final ReactiveCacheConfig mReactiveCacheConfig;
    private final WhisperCacheConfig mWhisperCacheConfig;
    private final ReactiveCacheInvoker mReactiveCacheInvoker;

    /**
     * Builds its own invoker from the playback-side collaborators. This class keeps only the
     * connection, details and browse clients.
     */
    public ReactiveCacheHelper(
            final Provider<UserConfig> userConfigProvider,
            final Provider<PlaybackManager> playbackManagerProvider,
            final Provider<WhisperCacheListManager> cacheManagerProvider,
            final Provider<DataConnection> dataConnectionProvider,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final BrowseServiceClient browseServiceClient,
            final AccountManager accountManager,
            final DownloadManager downloadManager,
            final TimecodeResolver timecodeResolver) {
        this(dataConnectionProvider, getAsinDetailsServiceClientProvider, browseServiceClient,
                new ReactiveCacheInvoker(
                        userConfigProvider, playbackManagerProvider, cacheManagerProvider,
                        accountManager, downloadManager, timecodeResolver)
        );
    }

    /**
     * Supplies the config singletons, so production code and the test constructor differ only in
     * where the configs come from.
     */
    private ReactiveCacheHelper(
            final Provider<DataConnection> dataConnectionProvider,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final BrowseServiceClient browseServiceClient,
            @Nonnull final ReactiveCacheInvoker reactiveCacheInvoker) {
        this(dataConnectionProvider, getAsinDetailsServiceClientProvider, browseServiceClient,
                ReactiveCacheConfig.getInstance(),
                WhisperCacheConfig.getInstance(),
                reactiveCacheInvoker);
    }

    @VisibleForTesting
    ReactiveCacheHelper(
            final Provider<DataConnection> dataConnectionProvider,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final BrowseServiceClient browseServiceClient,
            @Nonnull final ReactiveCacheConfig reactiveCacheConfig,
            @Nonnull final WhisperCacheConfig whisperCacheConfig,
            @Nonnull final ReactiveCacheInvoker reactiveCacheInvoker) {
        // The two providers are stored without a null check. A null provider fails only when a
        // method first calls get() on it.
        this.mDataConnectionProvider = dataConnectionProvider;
        this.mGetAsinDetailsServiceClientProvider = getAsinDetailsServiceClientProvider;
        this.mBrowseServiceClient = Preconditions.checkNotNull(browseServiceClient);
        this.mReactiveCacheConfig = Preconditions.checkNotNull(reactiveCacheConfig);
        this.mWhisperCacheConfig = Preconditions.checkNotNull(whisperCacheConfig);
        this.mReactiveCacheInvoker = Preconditions.checkNotNull(reactiveCacheInvoker);
    }

    /**
     * Utility function to handle ReactiveCache request for a PrepareType and a List of Items.
     *
     * @param prepareType Type of reactive caching to be performed on the given list of items.
     * @param source Source of this request for testing and metrics, such as PLAYER_PING.
     * @param itemList List of items.
     */
    public void prepareItemList(
            @Nonnull final PrepareType prepareType,
            @Nonnull final String source,
            @Nonnull final ImmutableList<Item> itemList) {
        // Each season item costs one browse request and is replaced by a single episode. If no
        // episode can be chosen, the season is dropped, so the list passed on can be shorter than
        // the input.
        final ImmutableList<Item> itemsToCache = transformSeasonItems(itemList);
        mReactiveCacheInvoker.prepareItemList(prepareType, source, itemsToCache);
    }

    /**
     * Utility function to handle ReactiveCache request for a PrepareType and a List of Asins.
     *
     * @param prepareType Type of reactive caching to be performed on the given list of items.
     * @param source Source of this request for testing and metrics, such as PLAYER_PING.
     * @param asinList List of asins.
     */
    public void prepareForAsinList(
            @Nonnull final PrepareType prepareType,
            @Nonnull final String source,
            @Nonnull final ImmutableList<String> asinList) {
        // ASINs whose lookup fails or picks no item are left out. If every lookup fails, the empty
        // list still goes to the invoker, which only logs it.
        final ImmutableList.Builder<Item> builder = ImmutableList.builder();
        for (final String asin : asinList) {
            final Item item = fetchDetailsOfAsin(prepareType, source, asin);
            if (item != null) {
                builder.add(item);
            }
        }
        // Unlike prepareItemList, these items skip season transformation. A season lookup is
        // already resolved to the exact item or an episode inside fetchDetailsOfAsin.
        mReactiveCacheInvoker.prepareItemList(prepareType, source, builder.build());
    }

    /**
     * Perfoms reactive caching of the given episodes.
     *
     * @param prepareType Type of reactive caching to be performed on the given list of episodes.
     * @param source Source of this request for testing and metrics, such as PLAYER_PING.
     * @param episodeList
     *      ImmutableList of Episodes of a same season.
     */
    public void prepareBestEpisode(
            @Nonnull  final PrepareType prepareType,
            @Nonnull final String source,
            final @Nonnull ImmutableList<Item> episodeList) {
        mReactiveCacheInvoker.prepareBestEpisode(prepareType, source, episodeList);
    }

    /**
     * Destroys the player stacks that are no longer in use.
     */
    public void destroyUnusedPlayerStacks() {
        mReactiveCacheInvoker.destroyUnusedPlayerStacks();
    }

    /**
     * Verifies if the reactive cache operations should be blocked.
     *
     * @return
     *      {@code true} if reactive caching is not allowed on Wan,
     *      {@code false} otherwise.
     */
    public boolean isBlockedByWanConnection() {
        // Caching is blocked only while on WAN and the config disallows WAN caching. With no WAN
        // connection it is never blocked, whatever the config says.
        return mDataConnectionProvider.get().hasWANConnection() && !mWhisperCacheConfig.shouldWhisperCacheOnWAN();
    }

    /**
     * Finds the prepare type associated with the reactive cache request for the given entryPoint.
     *
     * @param entryPoint Identifies where the reactive caching request is coming from.
     * @return
     *      The prepare type associated with this request.
     */
    @Nullable
    public PrepareType findPrepareType(@Nonnull final ReactiveCacheEntryPoint entryPoint) {
        // Entry points other than the three handled below return null after an error log, with no
        // exception. Callers must treat null as "do not prepare".
        Preconditions.checkNotNull(entryPoint);
        PrepareType prepareType = null;
        if (entryPoint == ReactiveCacheEntryPoint.DetailPage) {
            prepareType = mReactiveCacheConfig.onDetailPage();
        } else if (entryPoint == ReactiveCacheEntryPoint.SearchPage) {
            prepareType = mReactiveCacheConfig.onSearchPage();
        } else if (entryPoint == ReactiveCacheEntryPoint.SecondScreen) {
            prepareType = mReactiveCacheConfig.onSecondScreen();
        } else {
            DLog.errorf("Unhandled entry point for reactive cache %s.", entryPoint);
        }
        return prepareType;
    }

    /**
     * Retrieves the item to be prepared for the given Asin.
     *
     * If an item with the given asin is returned, that item is used. Otherwise the best episode
     * among the returned episodes is used.
     *
     * @param prepareType Type of preparations.
     * @param source Source of this request.
     * @param asin Identification of the title for which the details need to be fetched.
     * @return Item corresponding to the best item for reactive caching.
     */
    @Nullable
    public Item fetchDetailsOfAsin(@Nonnull final PrepareType prepareType,
                                   @Nonnull final String source,
                                   @Nonnull final String asin) {
        Preconditions.checkNotNull(prepareType);
        Preconditions.checkNotNull(asin);
        // Always request the full season's details.
        final GetASINDetailsParamBuilder params = GetASINDetailsParamBuilder
                .buildForAsin(asin)
                .setFullSeasonDetailRequired(true);

        // Remote and HTTP failures are logged and turned into a null result. Other runtime
        // exceptions reach the caller.
        try {
            final ItemContainer<Item> items = mGetAsinDetailsServiceClientProvider.get()
                    .getMultipleASINDetails(params);
            // An empty response means nothing can be prepared, so null is returned before the
            // episode search.
            if (items.currentContainerSize() <= 0) {
                DLog.error("Couldn't get asindetails for reactive cache for asin ", asin);
                return null;
            }
            final ImmutableList.Builder<Item> episodeListBuilder = ImmutableList.builder();
            // Search for the item or its episodes.
            for (Item item : items) {
                // An exact ASIN match wins at once, even when episodes were collected earlier in
                // the loop. Only when no item matches does the best-episode choice apply.
                if (item.equalsAsin(asin)) {
                    return item;
                }
                if (ContentType.isEpisode(item.getContentType())) {
                    episodeListBuilder.add(item);
                }
            }

            final ImmutableList<Item> episodeItems = episodeListBuilder.build();
            // A negative index means no episode qualifies, for example when the response held no
            // episodes. The method then falls through to null.
            final int episodeIndex = EpisodeUtils.getNextEpisodeIndexToWatch(episodeItems);
            if (episodeIndex >= 0) {
                return episodeItems.get(episodeIndex);
            }
        } catch (final AVODRemoteException e) {
            DLog.exception(e, "Couldn't get asindetails for asin ", asin);
        } catch (final HttpException e) {
            DLog.exception(e, "Couldn't get asindetails for asin ", asin);
        }
        return null;
    }

    // Replaces season items with the episode to cache for that season.
    private ImmutableList<Item> transformSeasonItems(final List<Item> originalItems) {
        // Input order is kept. Non-season items keep their position, and each season is replaced
        // by its episode in place.
        final ImmutableList.Builder<Item> resultingItems = ImmutableList.builder();
        for (final Item item : originalItems) {
            // Only the exact SEASON type is expanded; movies, episodes and every other type pass
            // through unchanged.
            if (ContentType.SEASON == item.getContentType()) {
                final Item episode = getEpisodeToCacheForSeason(item.getAsin());
                if (episode != null) {
                    resultingItems.add(episode);
                } else {
                    DLog.warnf("skipping caching of season: cannot determine best episode to cache: item=%s", item);
                }
            } else {
                // pass through other content types such as movies & episodes.
                resultingItems.add(item);
            }
        }
        return resultingItems.build();
    }

    @Nullable
    private Item getEpisodeToCacheForSeason(@Nonnull final String asin) {
        Preconditions.checkNotNull(asin);
        try {
            final ItemContainer<Item> episodes = mBrowseServiceClient.getEpisodeListBySeason(asin);
            // Guava's copyOf rejects null elements, so a null entry from the browse client throws
            // instead of being skipped.
            final ImmutableList<Item> episodeList = ImmutableList.copyOf(episodes);
            // A negative index leaves this season without an episode, and the caller skips it with
            // a warning.
            final int episodeToCacheIndex = EpisodeUtils.getNextEpisodeIndexToWatch(episodeList);
            if (episodeToCacheIndex >= 0) {
                return episodeList.get(episodeToCacheIndex);
            }
        } catch (final AVODRemoteException e) {
            DLog.exceptionf(e, "Error while fetching details for season: %s", asin);
        } catch (final HttpException e) {
            DLog.exceptionf(e, "Error while fetching details for season: %s", asin);
        }
        return null;
    }
}
