package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.utils.ConfigHelper;
import com.amazon.avod.playbackclient.whispercache.internal.InitialPrepareDataProcessor;
import com.amazon.avod.playbackclient.whispercache.internal.PrepareData;
import com.amazon.avod.playbackclient.whispercache.internal.PrepareDataProcessor;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Client-side library call to allow clients to initiate optimization of the video start-up process.
 * The time to start a title can by optimized by having certain portions of that start-up process executed at a
 * time arbitrarily prior to the point at which the title will be watched.
 *
 * To inform Video Playback Client of which titles to prepare you need to create a list of
 * {@link WhisperCacheItem} list of titles to prepare.
 *
 * {@link #prepare(WhisperCacheRequest)} should be invoked to pass the list item to WhisperCache.
 */
public class WhisperCache
{
    private final WhisperCacheConfig mWhisperCacheConfig;

    private final WhisperCacheInvoker mWhisperCacheInvoker;

    private final WhisperCacheItemProcessor mWhisperCacheItemProcessor;

    public WhisperCache(@Nonnull final Provider<UserConfig> userConfigProvider, @Nonnull final Provider<PlaybackManager> playbackManagerProvider,
            @Nonnull final Provider<WhisperCacheListManager> cacheListManagerProvider, @Nonnull final AccountManager accountManager,
                        @Nonnull final DownloadManager downloadManager, @Nonnull final TimecodeResolver timecodeResolver)
    {
        // Wires the default item processor and invoker. Both this class and the invoker use the
        // shared WhisperCacheConfig instance.
        this(new WhisperCacheItemProcessor(userConfigProvider, downloadManager, timecodeResolver, accountManager),
                new WhisperCacheInvoker(playbackManagerProvider, cacheListManagerProvider),
                WhisperCacheConfig.getInstance());
    }

    @VisibleForTesting
    WhisperCache(@Nonnull final WhisperCacheItemProcessor whisperCacheItemProcessor,
                 @Nonnull final WhisperCacheInvoker whisperCacheInvoker,
                 @Nonnull final WhisperCacheConfig whisperCacheConfig)
    {
        mWhisperCacheConfig = Preconditions.checkNotNull(whisperCacheConfig);
        mWhisperCacheItemProcessor = Preconditions.checkNotNull(whisperCacheItemProcessor);
        mWhisperCacheInvoker = Preconditions.checkNotNull(whisperCacheInvoker);
    }

    /**
     * Initiates preparation of a list of titles. The continued invocation of this is necessary to help ensure a
     * desired title can be played with optimal startup time.
     *
     * Clients are expected to either know or guess which of these titles are most likely to be played by the customer.
     * The accuracy of this predictive aspect does not effect the functional correctness of the request.
     * The potential value of this processing is only attained by accurately predicting the the same item the customer
     * expresses an interest to watch in the near future.
     *
     * @param request
     *  contains a list of {@link WhisperCacheItem}s to be pre-cached.
     */
    public void prepare(@Nonnull final WhisperCacheRequest request)
    {
        // Checked before tracing starts, so disabled calls produce no trace.
        if (!mWhisperCacheConfig.isWhisperCacheEnabled()) {
            DLog.warn("ignoring whisper cache request: whisper caching is disabled");
            return;
        }

        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "WhisperCache:prepare");

        final PrepareType prepareType = request.getPrepareType();
        final String source = request.getSource();
        final List<WhisperCacheItem> items = request.getWhisperCacheItems();

        // Items the processor maps to null are dropped, so the batch can be empty.
        final List<PrepareData> batchToPrepare = mWhisperCacheItemProcessor.process(items);

        // The cache segment may be null here.
        mWhisperCacheInvoker.prepare(prepareType, source, batchToPrepare, request.getCacheSegment(), request.shouldReplaceSegment());

        Profiler.endTrace(traceKey);
    }

    /**
     * Releases player stacks created by previous prepare calls that have not been used, to help reduce memory
     * consumption.
     */
    public void destroyUnusedPlayerStacks()
    {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO,
            "WhisperCache:destroyUnusedPlayerStacks");
        mWhisperCacheInvoker.destroyUnusedPlayerStacks();
        Profiler.endTrace(traceKey);
    }

    /**
     * Converts the provided {@link WhisperCacheItem} into a list of {@link PrepareData} based on the user preference.
     */
    @VisibleForTesting
    static class WhisperCacheItemProcessor
    {
        private final Provider<UserConfig> mUserConfigProvider;
        private final PrepareDataProcessor mPrepareDataProcessor;

        public WhisperCacheItemProcessor(@Nonnull final Provider<UserConfig> userConfigProvider,
                                         @Nonnull final DownloadManager downloadManager,
                                         @Nonnull final TimecodeResolver timecodeResolver,
                                         @Nonnull final AccountManager accountManager) {
            this(userConfigProvider, new InitialPrepareDataProcessor(downloadManager, timecodeResolver, accountManager));
        }

        @VisibleForTesting
        WhisperCacheItemProcessor(@Nonnull final Provider<UserConfig> userConfigProvider,
                                  @Nonnull final PrepareDataProcessor prepareDataProcessor)
        {
            mUserConfigProvider = Preconditions.checkNotNull(userConfigProvider);
            mPrepareDataProcessor = Preconditions.checkNotNull(prepareDataProcessor);
        }

        @Nonnull
        public List<PrepareData> process(@Nonnull final List<WhisperCacheItem> items)
        {
            Preconditions.checkNotNull(items);

            // Read through the provider on each call, so every batch uses the audio format from
            // the current user config.
            final AudioFormat audioFormat = ConfigHelper.getAudioFormat(mUserConfigProvider.get());
            // Keeps input order, which matters because the invoker uses the first entry for the
            // player stack.
            final List<PrepareData> batchToPrepare = Lists.newLinkedList();

            for (final WhisperCacheItem item : items) {
                final PrepareData prepareData = mPrepareDataProcessor.process(item, audioFormat);
                if (prepareData != null) {
                    batchToPrepare.add(prepareData);
                }
            }

            return batchToPrepare;
        }
    }

    /**
     * Primary helper class for {@link WhisperCache}. This class is responsible for invoking the relevant underlying
     * components to perform the actual caching.
     */
    @VisibleForTesting
    static class WhisperCacheInvoker
    {
        private final Provider<PlaybackManager> mPlaybackManagerProvider;

        private final Provider<WhisperCacheListManager> mCacheManagerProvider;

        private final WhisperCacheConfig mWhisperCacheConfig;

        public WhisperCacheInvoker(@Nonnull final Provider<PlaybackManager> playbackManagerProvider,
                                   @Nonnull final Provider<WhisperCacheListManager> cacheManagerProvider)
        {
            this(playbackManagerProvider, cacheManagerProvider, WhisperCacheConfig.getInstance());
        }

        @VisibleForTesting
        WhisperCacheInvoker(@Nonnull final Provider<PlaybackManager> playbackManagerProvider,
                            @Nonnull final Provider<WhisperCacheListManager> cacheManagerProvider,
                            @Nonnull final WhisperCacheConfig whisperCacheConfig)
        {
            mPlaybackManagerProvider = Preconditions.checkNotNull(playbackManagerProvider);
            mCacheManagerProvider = Preconditions.checkNotNull(cacheManagerProvider);
            mWhisperCacheConfig = Preconditions.checkNotNull(whisperCacheConfig);
        }

        public void prepare(@Nonnull final PrepareType prepareType,
                            @Nonnull final String source,
                            @Nonnull final List<PrepareData> batchToPrepare,
                            @Nullable final WhisperCacheSegment cacheSegment,
                            boolean shouldReplaceSegment)
        {
            Preconditions.checkNotNull(prepareType);
            Preconditions.checkNotNull(source);
            Preconditions.checkNotNull(batchToPrepare);

            // An empty batch does nothing at all. Even with shouldReplaceSegment set, the existing
            // segment is not cleared.
            if (batchToPrepare.size() == 0) {
                return;
            }

            if (PrepareType.includesPlayerStack(prepareType)) {

                // Only the first item gets a player stack, so callers should put the likeliest
                // title first.
                final PrepareData prepareData = batchToPrepare.get(0);
                final VideoSpecification videoSpec = prepareData.getVideoSpecification();

                if (batchToPrepare.size() > 1) {
                    DLog.warnf("Request is to cache the video player for multiple items. This is currently not supported for %s items. We will cache just the first asin: %s",
                            batchToPrepare.size(),
                            videoSpec.getTitleId());
                }

                final VideoOptions videoOptions = prepareData.getVideoOptions();

                final boolean containsAds = videoOptions.containsAds();
                // Skipping here only affects the player stack; the content cache step below still
                // runs when PLAYER_STACK includes it.
                if (containsAds && !mWhisperCacheConfig.shouldPreInitAds()) {
                    DLog.logf("Ad playback stack preparation is disabled. Skipping sending the request to prepare %s",
                            videoSpec.getTitleId());
                } else {
                    DLog.logf("Sending request to prepare playback stack for %s (%s)",
                            videoSpec.getTitleId(),
                            containsAds ? "with ads" : "without ads");

                    // Proceed request caching player stack.
                    mPlaybackManagerProvider.get().prepareVideoIfUnlocked(videoSpec, videoOptions);
                }
            }

            if (PrepareType.includesContentCache(prepareType)) {
                final ImmutableList.Builder<CacheRequest> cacheRequestListBuilder = ImmutableList.builder();
                // Unlike the player stack, every item in the batch gets a content cache request.
                for (final PrepareData prepareData : batchToPrepare) {
                    final VideoSpecification videoSpec = prepareData.getVideoSpecification();

                    DLog.logf("Adding request to prepare %s for %s added.", prepareType, videoSpec);
                    cacheRequestListBuilder.add(CacheRequest.newBuilder()
                            .setVideoSpecification(videoSpec)
                            .setSource(source)
                            .setIsEntitledToWatch(prepareData.getIsEntitledToWatch())
                            .build());
                }

                final ImmutableList<CacheRequest> batchCacheRequests = cacheRequestListBuilder.build();

                DLog.logf("Sending %s requests to prepare content cache in batch call to cache manager.",
                        batchCacheRequests.size());

                // Replace clears the segment before adding; append keeps existing entries behind
                // the new ones.
                if (shouldReplaceSegment) {
                    mCacheManagerProvider.get().replaceCacheSegment(cacheSegment, batchCacheRequests);
                } else {
                    mCacheManagerProvider.get().appendToCacheSegment(cacheSegment, batchCacheRequests);
                }
            }
        }

        public void destroyUnusedPlayerStacks()
        {
            // Delegates to the playback manager's clearCache.
            mPlaybackManagerProvider.get().clearCache();
        }
    }
}
