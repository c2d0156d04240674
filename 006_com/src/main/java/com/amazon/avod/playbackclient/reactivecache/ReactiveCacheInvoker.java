package com.amazon.avod.playbackclient.reactivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.PrepareType;
import com.amazon.avod.playbackclient.whispercache.WhisperCache;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheConfig;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheRequest;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheSegment;
import com.amazon.avod.playbackclient.whispercache.internal.WhisperCacheTimecodeResolver;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EpisodeUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Helper class used by ReactiveCache.
 */
class ReactiveCacheInvoker {
    /**
     * Used as the append flag for both the primary and the secondary request built in
     * prepareItemList.
     */
    private static final boolean APPEND_TO_SEGMENT = false;

    /**
     * All content types for which we should cache Trailer.
     */
    @VisibleForTesting
    static final ImmutableSet<ContentType> CONTENT_TYPES_TO_CACHE_TRAILERS = ImmutableSet.of(ContentType.MOVIE);

    private final WhisperCache mWhisperCache;
    private final WhisperCacheTimecodeResolver mTimecodeResolver;
    private final ItemUtils mItemUtils;
    private final WhisperCacheConfig mWhisperCacheConfig;

    public ReactiveCacheInvoker(
            final Provider<UserConfig> userConfigProvider,
            final Provider<PlaybackManager> playbackManagerProvider,
            final Provider<WhisperCacheListManager> cacheManagerProvider,
            final AccountManager accountManager,
            final DownloadManager downloadManager,
            final TimecodeResolver timecodeResolver) {
        this(
                new WhisperCache(userConfigProvider, playbackManagerProvider, cacheManagerProvider,
                        accountManager, downloadManager, timecodeResolver),
                new WhisperCacheTimecodeResolver(downloadManager, timecodeResolver),
                new ItemUtils(),
                WhisperCacheConfig.getInstance()
        );
    }

    @VisibleForTesting
    ReactiveCacheInvoker(
            @Nonnull final WhisperCache whisperCache,
            @Nonnull final WhisperCacheTimecodeResolver timecodeResolver,
            @Nonnull final ItemUtils itemUtils,
            @Nonnull WhisperCacheConfig whisperCacheConfig) {
        // The item utilities and config are not null-checked. Nulls fail only on the first item or
        // start-over check.
        this.mWhisperCache = Preconditions.checkNotNull(whisperCache);
        this.mTimecodeResolver = Preconditions.checkNotNull(timecodeResolver);
        this.mItemUtils = itemUtils;
        this.mWhisperCacheConfig = whisperCacheConfig;
    }

    /**
     * Perfoms reactive caching of the best episode of the given episodeList.
     *
     * @param prepareType Type of reactive caching to be performed on the given list of items.
     * @param source Source of this request for testing and metrics, such as PLAYER_PING.
     * @param episodeList
     *      ImmutableList of Episodes of a same season.
     */
    public void prepareBestEpisode(
            @Nonnull final PrepareType prepareType,
            @Nonnull final String source,
            @Nonnull final ImmutableList<Item> episodeList) {
        Preconditions.checkNotNull(prepareType);
        Preconditions.checkNotNull(source);

        // An empty list is only logged. With no qualifying episode (negative index), nothing is
        // prepared and nothing is logged.
        if (episodeList.isEmpty()) {
            DLog.warn("ReactiveCache has nothing to do with passed in an empty episode list.");
        } else {
            final int episodeIndexToCache = EpisodeUtils.getNextEpisodeIndexToWatch(episodeList);
            if (episodeIndexToCache >= 0) {
                final Item item = episodeList.get(episodeIndexToCache);
                // Delegates so the chosen episode goes through the same entitled and unentitled
                // split as any other item.
                this.prepareItemList(prepareType, source, ImmutableList.of(item));
            }
        }
    }

    /**
     * Preforms reactive caching of the given items.
     *
     * @param prepareType Type of reactive caching to be performed on the given list of items.
     * @param source Source of this request for testing and metrics, such as PLAYER_PING.
     * @param itemList List of items to be processed.
     */
    public void prepareItemList(
            @Nonnull final PrepareType prepareType,
            @Nonnull final String source,
            @Nonnull final ImmutableList<Item> itemList) {
        Preconditions.checkNotNull(prepareType);
        Preconditions.checkNotNull(source);

        if (itemList.isEmpty()) {
            DLog.warn("Empty list passed to ReactiveCache doing nothing");
        } else {
            // Request with the given prepare type; captures entitled content and trailers.
            final WhisperCacheRequest.Builder primaryCacheRequestBuilder = WhisperCacheRequest.newBuilder(
                    prepareType, source, WhisperCacheSegment.REACTIVE, APPEND_TO_SEGMENT);

            // Content cache request for content that should be prepared without its playback being started,
            // e.g. start over point or content behind a trailer.
            final WhisperCacheRequest.Builder secondaryCacheRequestBuilder = WhisperCacheRequest.newBuilder(
                    PrepareType.CONTENT_CACHE, source, WhisperCacheSegment.REACTIVE, APPEND_TO_SEGMENT);

            // Each item may add to the primary builder, the secondary builder, both or neither,
            // depending on entitlement, content type and config.
            for (final Item item : itemList) {
                if (mItemUtils.isEntitled(item)) {
                    cacheEntitledItem(item, primaryCacheRequestBuilder, secondaryCacheRequestBuilder);
                } else {
                    cacheUnentitledItem(item, primaryCacheRequestBuilder, secondaryCacheRequestBuilder);
                }
            }

            //Make Primary request to the Whispercache only if items are present in it.
            if (primaryCacheRequestBuilder.hasItemsToBuild()) {
                // Primary is always sent before secondary, and an empty builder is never sent.
                // Each call makes zero, one or two prepare requests.
                mWhisperCache.prepare(primaryCacheRequestBuilder.build());
            }

            //Make Secondary request to the Whispercache only if items are present in it.
            if (secondaryCacheRequestBuilder.hasItemsToBuild()) {
                mWhisperCache.prepare(secondaryCacheRequestBuilder.build());
            }
        }
    }

    private void cacheEntitledItem(
            final Item item,
            final WhisperCacheRequest.Builder primaryCacheRequestBuilder,
            final WhisperCacheRequest.Builder secondaryCacheRequestBuilder) {
        // The automatically timed item is what the start-over check resolves below.
        final WhisperCacheItem whisperCacheItem = WhisperCacheItem.newBuilder()
                .setTimecodeAutomatically().build(item, UrlType.CONTENT);
        primaryCacheRequestBuilder.addWhisperCacheItem(whisperCacheItem);
        // Only cache the content from start over point if the content type is enabled and its
        // resume is not at the beginning of the title.
        if (shouldCacheStartOverPoint(item.getContentType(), whisperCacheItem)) {
            // Example: if the resolved timecode is 600000 ms, the title is also prepared from 0 in
            // the CONTENT_CACHE request. At 0 it is prepared only once.
            final WhisperCacheItem timecodeZeroItem =  WhisperCacheItem.newBuilder()
                    .setTimecodeMillis(0L).build(item, UrlType.CONTENT);
            secondaryCacheRequestBuilder.addWhisperCacheItem(timecodeZeroItem);
        }
    }

    private boolean shouldCacheStartOverPoint(final ContentType contentType, final WhisperCacheItem whisperCacheItem) {
        // Short-circuits, so the timecode resolver is consulted only for content types the config
        // enables.
        return mWhisperCacheConfig.shouldCacheStartOverPoint(contentType)
                && mTimecodeResolver.findWhisperCacheTimecode(whisperCacheItem) > 0L;
    }

    private void cacheUnentitledItem(
            final Item item,
            final WhisperCacheRequest.Builder primaryCacheRequestBuilder,
            final WhisperCacheRequest.Builder secondaryCacheRequestBuilder) {
        // Only movies with an available trailer get a trailer item. Unentitled episodes and
        // seasons never do.
        if (CONTENT_TYPES_TO_CACHE_TRAILERS.contains(item.getContentType()) && item.getIsTrailerAvailable()) {
            final WhisperCacheItem whisperCacheItem = WhisperCacheItem.newBuilder()
                    .setTimecodeAutomatically().build(item, UrlType.TRAILER);
            primaryCacheRequestBuilder.addWhisperCacheItem(whisperCacheItem);
        }
        // Cache the content as well when enabled for trailer pre-initialization.
        if (mWhisperCacheConfig.shouldCacheContentOnTrailerPreInit()) {
            final WhisperCacheItem whisperCacheItem = WhisperCacheItem.newBuilder()
                    .setTimecodeAutomatically().build(item, UrlType.CONTENT);
            secondaryCacheRequestBuilder.addWhisperCacheItem(whisperCacheItem);
        }
    }

    public void destroyUnusedPlayerStacks() {
        mWhisperCache.destroyUnusedPlayerStacks();
    }

    static class ItemUtils {
        public boolean isEntitled(final Item item) {
            final ContentType contentType = item.getContentType();
            final boolean isEntitled;
            // Only movies and episodes can count as entitled. Every other type, seasons included,
            // takes the unentitled trailer path.
            if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
                final TitleOwnershipModel titleOwnershipModel = new TitleOwnershipModel(item);
                isEntitled = titleOwnershipModel.isEntitledToWatch();
            } else {
                isEntitled = false;
            }
            return isEntitled;
        }
    }
}
