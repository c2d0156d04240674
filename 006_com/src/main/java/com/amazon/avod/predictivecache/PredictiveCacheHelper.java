package com.amazon.avod.predictivecache;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.playbackclient.whispercache.L2CacheHelper;
import com.amazon.avod.playbackclient.whispercache.PrepareType;
import com.amazon.avod.playbackclient.whispercache.WhisperCache;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheRequest;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheSegment;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EpisodeUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.HttpException;

/**
 * Utility class to make {@link WhisperCacheRequest} for {@link PredictiveCacheManager}
 */
public class PredictiveCacheHelper implements L2CacheHelper {

    /**
     * Static so that every helper instance shares it. The Dagger adapter and
     * PredictiveCacheManager each create their own helper, but all of them read and write the
     * cached-season set in the one singleton config.
     */
    private static final Object sLock = new Object();

    private BrowseServiceClient mBrowseServiceClient;
    private PredictiveCacheConfig mPredictiveCacheConfig;

    // Dagger constructor
    @Inject
    public PredictiveCacheHelper(final Provider<ItemFactory> itemFactoryProvider) {
        // Dagger path: builds its own BrowseServiceClient and uses the shared singleton config.
        this(new BrowseServiceClient(itemFactoryProvider.get()), PredictiveCacheConfig.getInstance());
    }

    public PredictiveCacheHelper(@Nonnull final BrowseServiceClient browseServiceClient,
            @Nonnull final PredictiveCacheConfig predictiveCacheConfig) {
        this.mBrowseServiceClient = Preconditions.checkNotNull(browseServiceClient);
        this.mPredictiveCacheConfig = Preconditions.checkNotNull(predictiveCacheConfig);
    }

    /**
     * Builds a request from the given items and prepares it in the whisper cache
     */
    @Override
    public void handleCacheRequest(@Nonnull final WhisperCache whisperCache,
            final @Nonnull ImmutableList<Item> itemToCache) {
        // Uses the SDK entry point as the source and passes false for shouldReplaceOldItems.
        whisperCache.prepare(
                buildRequest(itemToCache,
                        ReactiveCacheEntryPoint.SDK.getName(),
                        false));
    }

    /**
     * Builds a request populating correct WhisperCacheItem. The ordering of WhisperCacheItem in
     * the request will based on the ordering of the item list.
     */
    public WhisperCacheRequest buildRequest(@Nonnull final ImmutableList<Item> items,
            @Nonnull final String source,
            boolean shouldReplaceOldItems) {
        Preconditions.checkNotNull(items);
        Preconditions.checkNotNull(source);

        // All the items that should be cached as predictive
        final WhisperCacheRequest.Builder whisperCacheRequestBuilder = WhisperCacheRequest
                .newBuilder(PrepareType.CONTENT_CACHE, source, WhisperCacheSegment.PREDICTIVE, shouldReplaceOldItems);

        // Find the unique season asins
        final Set<String> seasonAsinList = Sets.newHashSet();

        // Add urls to cache into request
        for (Item item : items) {
            final ContentType contentType = item.getContentType();

            // Try to get the season asins
            if (ContentType.isSeason(contentType)) {
                // Seasons are never cached themselves; each unique season instead contributes one
                // episode below. Types that are not season, episode or movie are ignored.
                seasonAsinList.add(item.getAsin());
            } else if (ContentType.isEpisode(contentType)
                    || ContentType.isMovie(contentType)) {
                final TitleOwnershipModel ownership = new TitleOwnershipModel(item);
                // A null URL type means the title is neither entitled nor has a trailer, so it is
                // left out.
                final UrlType urlType = findUrlType(item, ownership);

                if (urlType != null) {
                    final WhisperCacheItem whisperCacheItem = WhisperCacheItem
                            .newBuilder()
                            .setTimecodeAutomatically()
                            .build(item, urlType);
                    whisperCacheRequestBuilder.addWhisperCacheItem(whisperCacheItem);
                }
            }
        }

        // Seasons that have not been cached yet; one episode of each is added to the request
        final Set<String> seasonAsinsToCache = getSeasonAsinsToCache(seasonAsinList);

        // Episodes for seasons are appended after all directly listed titles, whatever their
        // position in items. A season is recorded as cached before its episode is fetched, so if
        // the fetch fails or finds nothing it is not tried again until the refresh interval
        // lapses.
        for (String season : seasonAsinsToCache) {
            // Fetch failures are skipped
            final Item episodeToCache = getEpisodeToCacheForSeason(season);

            if (episodeToCache != null) {
                final TitleOwnershipModel ownership = new TitleOwnershipModel(episodeToCache);
                final UrlType urlType = findUrlType(episodeToCache, ownership);

                if (urlType != null) {
                    final WhisperCacheItem whisperCacheItem = WhisperCacheItem
                            .newBuilder()
                            .setTimecodeAutomatically()
                            .build(episodeToCache, urlType);
                    whisperCacheRequestBuilder.addWhisperCacheItem(whisperCacheItem);
                }
            }
        }

        return whisperCacheRequestBuilder.build();
    }

    /**
     * Check the cached seasons asins and verify freshness
     * Update config store with the latest set of cached asins
     * @param inputSeasonAsins to filter
     * @return inputSeasonAsins without the asins that are already cached
     */
    private Set<String> getSeasonAsinsToCache(final Set<String> inputSeasonAsins) {
        // The read, filter and write-back run as one step under the shared lock, so concurrent
        // requests cannot both claim the same season. inputSeasonAsins is changed in place and
        // returned. Example: cached {A, B} and input {B, C} return {C} and store {A, B, C}.
        synchronized (sLock) {
            final Set<String> seasonAsinsCached = mPredictiveCacheConfig.getCachedSeasonAsins();

            // After the interval lapses, the remembered set is emptied and the timer restarts, so
            // every input season counts as new.
            if (shouldForceRefreshSeasons()) {
                seasonAsinsCached.clear();
                mPredictiveCacheConfig.updateCachedSeasonAsins(seasonAsinsCached);

                // Mark refresh time to current
                mPredictiveCacheConfig.updateSeasonLastSyncTimeMs(System.currentTimeMillis());
            }

            // Remove already cached shows
            inputSeasonAsins.removeAll(seasonAsinsCached);

            // Remember them as cached
            seasonAsinsCached.addAll(inputSeasonAsins);

            mPredictiveCacheConfig.updateCachedSeasonAsins(seasonAsinsCached);

            // Return the list of shows that need to be cached
            return inputSeasonAsins;
        }
    }

    /**
     * Call the browse service to find all the episodes for a given seasonAsin.
     * @param seasonAsin
     * @return The next episode to watch, or null if none was found or the fetch failed
     */
    @Nullable
    private Item getEpisodeToCacheForSeason(@Nonnull final String seasonAsin) {
        Preconditions.checkNotNull(seasonAsin);

        try {
            // A blocking browse call, made once per new season on the thread that builds the
            // request.
            ItemContainer<Item> itemsForSeason = mBrowseServiceClient.getEpisodeListBySeason(seasonAsin);
            final ImmutableList<Item> items = ImmutableList.copyOf(itemsForSeason);
            // A negative index means there is no next episode to watch, and null is returned.
            final int index = EpisodeUtils.getNextEpisodeIndexToWatch(items);
            if (index >= 0) {
                return items.get(index);
            }
        } catch (AVODRemoteException e) {
            // Only these two exception types are caught; any other exception propagates out of
            // buildRequest.
            DLog.devf("Error while fetching details for season: %s", seasonAsin);
        } catch (HttpException e) {
            DLog.devf("Error while fetching details for season: %s", seasonAsin);
        }
        return null;
    }

    @Nullable
    private UrlType findUrlType(@Nonnull final Item item, @Nonnull final TitleOwnershipModel ownership) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(ownership);

        // Entitlement wins: content is cached when the title can be watched, the trailer
        // otherwise, and nothing if neither applies.
        return ownership.isEntitledToWatch()
                ? UrlType.CONTENT
                : item.getIsTrailerAvailable()
                ? UrlType.TRAILER
                : null;
    }

    /**
     * Whether the season refresh interval has passed since the last season sync
     */
    private boolean shouldForceRefreshSeasons() {
        final long mPredictiveWhisperSeasonCacheTimeoutInMins = mPredictiveCacheConfig.getSeasonRefreshIntervalMinutes();
        // Example: a last sync at 1,000,000 ms with the 1440-minute default gives 1,000,000 +
        // 86,400,000 = 87,400,000 ms. The -1 default makes any current time exceed this, so the
        // first check always refreshes.
        final long maxAge = mPredictiveCacheConfig.getSeasonLastSyncTimeMs() + TimeUnit.MINUTES.toMillis(mPredictiveWhisperSeasonCacheTimeoutInMins);
        final long currentTime = System.currentTimeMillis();

        return currentTime > maxAge;
    }
}
