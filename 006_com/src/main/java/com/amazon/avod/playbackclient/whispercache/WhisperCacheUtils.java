/*
 * Turns two user events, watching an item and reaching a next episode, into single-item
 * WhisperCacheRequests and runs them on an executor. Each public method first asks
 * ReactiveCacheConfig for a PrepareType, and a null answer means nothing is cached. Otherwise it
 * builds one WhisperCacheItem with a fixed timecode, wraps it in a request with a fixed source
 * label and segment in append mode, and passes it to executeRequest. Every request goes to the
 * same WhisperCache built in the constructor, so how many prepare calls overlap depends on the
 * injected executor.
 */
package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheConfig;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Utility class to cache assets for various user activities. It wraps WhisperCache and
 * submits its requests on the given executor.
 */
public class WhisperCacheUtils {

    /**
     * Passed as the shouldReplace flag, so requests append to their segment instead of replacing
     * it. These fields are static and not final, so a change would affect every instance.
     */
    private static boolean APPEND_TO_SEGMENT = false;
    /**
     * Stored in the request as its source label and shown by its toString.
     */
    private static String USER_HISTORY_SOURCE = "PREDICTIVE_UserHistory";
    private static String NEXT_UP_SOURCE = "REACTIVE_NextEpisode";

    /**
     * Built once by the constructor and shared by every submitted task.
     */
    private final WhisperCache mWhisperCache;
    private final ReactiveCacheConfig mReactiveCacheConfig;
    private final ExecutorService mExecutorService;

    /**
     * Injection entry point; it takes the shared ReactiveCacheConfig instance and delegates to the
     * constructor below.
     */
    @Inject
    public WhisperCacheUtils(final @Nonnull Provider<UserConfig> userConfigProvider,
                             final @Nonnull Provider<PlaybackManager> playbackManagerProvider,
                             final @Nonnull Provider<WhisperCacheListManager> cacheManagerProvider,
                             final @Nonnull Provider<AccountManager> accountManagerProvider,
                             final @Nonnull DownloadManager downloadManager,
                             final @Nonnull TimecodeResolver timecodeResolver,
                             final @Nonnull ExecutorService executorService) {
        this(userConfigProvider, playbackManagerProvider, cacheManagerProvider,
                accountManagerProvider, downloadManager, timecodeResolver,
                executorService, ReactiveCacheConfig.getInstance());
    }

    /**
     * Lets tests supply their own ReactiveCacheConfig. The AccountManager provider is resolved
     * right here, so that dependency must be available when this object is built, while the other
     * providers are handed on unresolved.
     */
    @VisibleForTesting
    WhisperCacheUtils(final @Nonnull Provider<UserConfig> userConfigProvider,
                      final @Nonnull Provider<PlaybackManager> playbackManagerProvider,
                      final @Nonnull Provider<WhisperCacheListManager> cacheManagerProvider,
                      final @Nonnull Provider<AccountManager> accountManagerProvider,
                      final @Nonnull DownloadManager downloadManager,
                      final @Nonnull TimecodeResolver timecodeResolver,
                      final @Nonnull ExecutorService executorService,
                      final @Nonnull ReactiveCacheConfig reactiveCacheConfig) {
        // A null executor or config fails now with a NullPointerException carrying these messages.
        mExecutorService = Preconditions.checkNotNull(executorService, "ExecutorService cannot be null");
        mReactiveCacheConfig = Preconditions.checkNotNull(reactiveCacheConfig, "ReactiveCacheConfig cannot be null");
        mWhisperCache = new WhisperCache(userConfigProvider, playbackManagerProvider,
                cacheManagerProvider, accountManagerProvider.get(), downloadManager,
                timecodeResolver);
    }

    /**
     * Caches a movie or episode from the user's history at the given timecode.
     *
     * @param item The item that was watched.
     * @param currentViewTimeMillis The timecode in the item where the user was in milliseconds.
     */
    public void cacheUserHistoryItem(final Item item, final long currentViewTimeMillis) {
        // Fails fast on a null item; reactiveCacheNextEpisode has no such check.
        Preconditions.checkNotNull(item, "Item cannot be null");

        // Ignore the portion of the timecode that goes below a second
        final long adjustedViewTime = 1000 * (currentViewTimeMillis / 1000);
        // For example, 12345 ms becomes 12000 ms; integer division truncates toward zero, so -1500
        // ms becomes -1000 ms.
        final PrepareType userHistoryItemPrepareType = mReactiveCacheConfig.onUserActivity();

        // A null PrepareType means the config does not want caching for this activity, so the call
        // ends with no work.
        if (userHistoryItemPrepareType != null) {
            final ContentType contentType = item.getContentType();
            // Items of any other content type are dropped without a log.
            if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
                DLog.devf("Prepare whisper cache for user history item : %s", item.getAsin());
                // The builder needs the timecode before build is called with the item and the
                // CONTENT URL type.
                final WhisperCacheItem whisperCacheItem = WhisperCacheItem.newBuilder()
                        .setTimecodeMillis(adjustedViewTime)
                        .build(item, UrlType.CONTENT);

                // The request holds this one item in the USER_HISTORY segment and appends to it.
                final WhisperCacheRequest request = WhisperCacheRequest
                        .newBuilder(userHistoryItemPrepareType, USER_HISTORY_SOURCE,
                                WhisperCacheSegment.USER_HISTORY, APPEND_TO_SEGMENT)
                        .addWhisperCacheItem(whisperCacheItem)
                        .build();
                // Returns at once; prepare runs later on the executor, so failures inside it never
                // reach this caller.
                executeRequest(request);
            }
        }
    }

    /**
     * Caches the next episode from its beginning in the reactive segment.
     *
     * @param nextItem The next episode to cache.
     * @param isExplicitLaunch Whether or not this is from an explicit user launch.
     */
    public void reactiveCacheNextEpisode(final Item nextItem, final boolean isExplicitLaunch) {
        // The explicit-launch flag lets the config choose a different PrepareType, or null, for
        // user-started playback.
        final PrepareType prepareType = mReactiveCacheConfig.onNextEpisode(isExplicitLaunch);
        if (prepareType != null) {
            final WhisperCacheItem nextEpisodeItem = WhisperCacheItem
                    .newBuilder()
                    .setTimecodeMillis(0) // Always starts from the beginning
                    .build(nextItem, UrlType.CONTENT);

            // The next episode goes into the REACTIVE segment, appended like user history items.
            final WhisperCacheRequest cacheRequest = WhisperCacheRequest.newBuilder(
                    prepareType, NEXT_UP_SOURCE, WhisperCacheSegment.REACTIVE, APPEND_TO_SEGMENT)
                    .addWhisperCacheItem(nextEpisodeItem)
                    .build();

            executeRequest(cacheRequest);
        }
    }

    /**
     * The request's item list is an ImmutableList, so the deferred task sees exactly what was
     * built here.
     */
    private void executeRequest(final WhisperCacheRequest whisperCacheRequest) {
        // If the executor has been shut down, execute throws RejectedExecutionException on the
        // calling thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mWhisperCache.prepare(whisperCacheRequest);
            }
        });
    }
}
