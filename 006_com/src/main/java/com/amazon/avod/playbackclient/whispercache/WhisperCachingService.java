/*
 * Android service that receives Intents carrying a Command enum under the "command" extra and
 * hands each to the matching Action, after first sending a local UPDATE_SYNC broadcast.
 * PREPARE_PLAYER and TEARDOWN_PLAYER tasks run on one single-thread executor and share
 * LAST_PREINIT_FUTURE, so each new request cancels the previous one if it has not yet started.
 * WHISPER_CACHE_CONTENT tasks run on a separate single-thread executor. They split a
 * comma-separated ASIN list, load the items and route them by entry point and cache level to
 * ReactiveCache or L2CacheHelper. The L2 path uses mWhisperCache, which exists only after
 * postInjectionInitializeInBackground has run on the injected fields.
 */
package com.amazon.avod.playbackclient.whispercache;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.sdk.CacheLevel;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.util.actions.Action;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Responds to Intents guiding {@link ReactiveCache} actions.
 */
public class WhisperCachingService extends AsyncDependencyInjectingService {
    /**
     * Intent extra key whose value must be a serialized Command; teardownPlayer writes it and
     * onHandleIntentAfterInject reads it.
     */
    public static final String EXTRA_COMMAND = "command";
    /**
     * A single worker thread, so content caching requests run one at a time in submission order.
     */
    private static final ExecutorService CACHE_CONTENT_EXECUTOR =
            NamedExecutors.newExpiringFixedThreadPool(1, "AIV.WhisperCachingService.cacheContent", true);
    /**
     * A single thread shared by prepare and teardown tasks, so a queued task can still be
     * cancelled while an earlier one runs.
     */
    private static final ExecutorService PREINIT_EXECUTOR =
            NamedExecutors.newExpiringFixedThreadPool(1, "AIV.WhisperCachingService.preparePlayer", true);
    /**
     * The future from the more recently-submitted preinitialization task. We want to cancel old tasks
     * if clients request new ones. Old requests will be canceled only if not already being executed.
     */
    private static final AtomicReference<Future<?>> LAST_PREINIT_FUTURE = new AtomicReference<>(null);

    /**
     * Each constant is mapped to exactly one Action in the constructor.
     */
    public enum Command {
        WHISPER_CACHE_CONTENT,
        PREPARE_PLAYER,
        TEARDOWN_PLAYER
    }

    private final WhisperCacheConfig mWhisperCacheConfig;
    private final ImmutableMap<Command, Action<Intent>> mCommandActions;
    
    /**
     * Left null until postInjectionInitializeInBackground runs; only the L2 cache path reads it.
     */
    private WhisperCache mWhisperCache;
    
    @Inject ItemCache mItemCache;
    @Inject ReactiveCache mReactiveCache;
    @Inject ItemFactory mItemFactory;
    @Inject Provider<UserConfig> mUserConfigProvider;
    @Inject Provider<PlaybackManager> mPlaybackManagerProvider;
    @Inject Provider<WhisperCacheListManager> mWhisperCacheManagerProvider;
    @Inject AccountManager mAccountManager;
    @Inject DownloadManager mDownloadManager;
    @Inject TimecodeResolver mTimecodeResolver;
    @Inject L2CacheHelper mL2CacheHelper;

    // Required by Android OS for services
    public WhisperCachingService() {
        // Android creates services through this no-argument constructor, so the shared config
        // instance is used.
        this(WhisperCacheConfig.getInstance());
    }

    @VisibleForTesting
    WhisperCachingService(@Nonnull final WhisperCacheConfig whisperCacheConfig) {
        super(WhisperCachingService.class.getSimpleName());
        mWhisperCacheConfig = Preconditions.checkNotNull(whisperCacheConfig, "WhisperCacheConfig");
        // Prepare and teardown receive the same static future reference, so either kind of request
        // cancels whichever of the two was queued last.
        mCommandActions = ImmutableMap.<Command, Action<Intent>>builder()
                .put(Command.WHISPER_CACHE_CONTENT, new WhisperCacheContent())
                .put(Command.PREPARE_PLAYER, new PreparePlayer(LAST_PREINIT_FUTURE))
                .put(Command.TEARDOWN_PLAYER, new TeardownPlayer(LAST_PREINIT_FUTURE))
                .build();
        // The map above has an entry for all three Command constants, so the get at dispatch time
        // finds an action for any non-null command.
        EnumUtils.checkFullMapping(Command.class, mCommandActions);
    }

    @Override
    public void postInjectionInitializeInBackground() {
        // Built here rather than in the constructor because it needs the injected providers and
        // managers, which are unset until injection finishes.
        mWhisperCache = new WhisperCache(mUserConfigProvider,
                mPlaybackManagerProvider,
                mWhisperCacheManagerProvider,
                mAccountManager,
                mDownloadManager,
                mTimecodeResolver);
    }

    @Override
    protected void onHandleIntentAfterInject(@Nullable final Intent intent) {
        // A missing extra gives null, which is logged below rather than dispatched.
        final Command command = (Command) intent.getSerializableExtra(EXTRA_COMMAND);
        DLog.logf("service has started: intent=%s, command=%s", intent.toUri(0), command);
        if (command == null) {
            DLog.error("invalid Intent: no command specified");
        } else {
            // The sync broadcast goes out before the action for every valid command, including
            // ones whose later validation fails.
            informSyncService();
            mCommandActions.get(command).perform(intent);
        }
    }

    private void informSyncService() {
        Intent syncIntent = new Intent("com.amazon.avod.UPDATE_SYNC");
        // A local broadcast, so it reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(syncIntent);
    }

    /**
     * Lets callers request a teardown without building the Intent themselves; the service handles
     * it asynchronously on the preinit executor.
     */
    public static void teardownPlayer(Context context) {
        Intent serviceIntent = new Intent(context, WhisperCachingService.class)
                .putExtra(WhisperCachingService.EXTRA_COMMAND, Command.TEARDOWN_PLAYER);
        context.startService(serviceIntent);
    }
    
    @SuppressWarnings("checkstyle:finalclass")
    private class PreparePlayer implements Action<Intent> {
        private final AtomicReference<Future<?>> mLastSubmittedFuture;

        PreparePlayer(final AtomicReference<Future<?>> lastSubmittedFuture) {
            mLastSubmittedFuture = Preconditions.checkNotNull(lastSubmittedFuture);
        }

        @Override
        public void perform(final Intent intent) {
            // The new task is submitted before the swap, so the reference never points at a task
            // older than the last one queued.
            final Future<?> newTask = PREINIT_EXECUTOR.submit(new PreparePlayerRunnable(intent));
            final Future<?> lastSubmitted = mLastSubmittedFuture.getAndSet(newTask);
            if (lastSubmitted != null) {
                // cancel(false) never interrupts a running task; it only stops one still in the
                // queue. For example, if prepare A is running and prepare B is queued when C
                // arrives, B is cancelled, A finishes and C runs next.
                lastSubmitted.cancel(false);
            }
        }
    }

    @SuppressWarnings("checkstyle:finalclass")
    private class PreparePlayerRunnable implements Runnable {
        private final Intent mIntent;

        PreparePlayerRunnable(@Nonnull final Intent intent) {
            mIntent = Preconditions.checkNotNull(intent, "Intent");
        }

        @Override
        public void run() {
            // The "asinList" extra is read as a single ASIN here, with no comma splitting.
            String asin = mIntent.getStringExtra("asinList");
            if (Strings.isNullOrEmpty(asin)) {
                DLog.error("invalid PREPARE_PLAYER command: no asin specified");
            } else {
                // A refreshed lookup; a null result ends the command after logging.
                Item item = mItemCache.refreshAndGet(asin);
                if (item == null) {
                    DLog.error("failed to complete PREPARE_PLAYER command: no item found");
                } else {
                    mReactiveCache.preparePlayer(item, ReactiveCacheEntryPoint.SDK);
                }
            }
        }
    }
    
    @SuppressWarnings("checkstyle:finalclass")
    private class WhisperCacheContent implements Action<Intent> {
        @Override
        public void perform(final Intent intent) {
            // Returns immediately; the list is parsed and cached on the content executor.
            CACHE_CONTENT_EXECUTOR.execute(new WhisperCacheContentRunnable(intent));
        }
    }

    @SuppressWarnings("checkstyle:finalclass")
    private class TeardownPlayer implements Action<Intent> {
        private final AtomicReference<Future<?>> mLastSubmittedFuture;
        TeardownPlayer(final AtomicReference<Future<?>> lastSubmittedFuture) {
            mLastSubmittedFuture = Preconditions.checkNotNull(lastSubmittedFuture);
        }
        @Override
        public void perform(final Intent ignored) {
            // Submits the destroy task and swaps it into the shared reference in one expression,
            // so a pending prepare is dropped before it can build a player that would then be torn
            // down.
            final Future<?> lastSubmittedFuture = mLastSubmittedFuture
                    .getAndSet(PREINIT_EXECUTOR.submit(new Runnable() {
                        @Override
                        public void run() {
                            mReactiveCache.destroy(ReactiveCacheEntryPoint.SDK);
                        }
                    })
            );
            if (lastSubmittedFuture != null) {
                lastSubmittedFuture.cancel(false);
            }
        }
    }
    
    @SuppressWarnings("checkstyle:finalclass")
    private class WhisperCacheContentRunnable implements Runnable {
        private final Intent mIntent;

        WhisperCacheContentRunnable(@Nonnull final Intent intent) {
            mIntent = Preconditions.checkNotNull(intent, "Intent");
        }

        @Override
        public void run() {
            final String entryPointName = mIntent.getStringExtra("entryPoint");
            // An absent or empty entry point name is treated as SDK.
            final ReactiveCacheEntryPoint entryPoint = getEntryPointByName(entryPointName);

            // Any entry point other than SDK or SecondScreen, including a null result from name
            // lookup, falls through to the error log at the end.
            if ((entryPoint == ReactiveCacheEntryPoint.SDK || entryPoint == ReactiveCacheEntryPoint.SecondScreen)) {
                final String asinList = mIntent.getStringExtra("asinList");
                if (Strings.isNullOrEmpty(asinList)) {
                    DLog.error("invalid WHISPER_CACHE_CONTENT command: no asins specified");
                } else {
                    // Guava's Splitter neither trims nor drops empty pieces, so "A, B" yields "A"
                    // and " B", and "A,,B" includes an empty string.
                    final Iterable<String> asins = Splitter.on(",").split(asinList);
                    // All ASINs are loaded in one call first, so the loop below only reads what is
                    // already cached.
                    mItemCache.load(asins);

                    final ImmutableList.Builder<Item> itemsToCacheBuilder = ImmutableList.builder();
                    // Items still missing after the load are logged and skipped; for "A,B,C" with
                    // B unknown, the list passed on is [A, C].
                    for (final String asin : asins) {
                        final Item item = mItemCache.getIfPresent(asin);
                        if (item != null) {
                            itemsToCacheBuilder.add(item);
                        } else {
                            DLog.warnf("cannot whispercache video: no Item found: asin=%s", asin);
                        }
                    }

                    final ImmutableList<Item> itemsToCache = itemsToCacheBuilder.build();
                    // SDK requests also need a "whisperCacheLevel" extra; without one nothing is
                    // cached.
                    if (entryPoint == ReactiveCacheEntryPoint.SDK) {
                        final String cacheLevel = mIntent.getStringExtra("whisperCacheLevel");
                        if (cacheLevel != null) {
                            handleSdkCacheRequest(itemsToCache, cacheLevel);
                        } else {
                            DLog.errorf("Could not handle cache request with entry point = %s because cacheLevel is null", entryPoint);
                        }

                    } else if (entryPoint == ReactiveCacheEntryPoint.SecondScreen) {
                        // The sub entry point may be null and is passed through as is.
                        final String subEntryPoint = mIntent.getStringExtra("subEntryPoint");
                        handleSecondScreenCacheRequest(itemsToCache, subEntryPoint);
                    }
                }
            } else {
                DLog.errorf("Could not handle cache request with entry point = %s", entryPoint);
            }
        }

        /**
         * An empty name is mapped to SDK; any other name is resolved by
         * ReactiveCacheEntryPoint.fromName.
         */
        private ReactiveCacheEntryPoint getEntryPointByName(@Nullable final String entryPoint) {
            return Strings.isNullOrEmpty(entryPoint)
                    ? ReactiveCacheEntryPoint.SDK
                    : ReactiveCacheEntryPoint.fromName(entryPoint);
        }

        private void handleSecondScreenCacheRequest(@Nonnull final ImmutableList<Item> itemsToCache,
                                                    @Nullable final String subEntryPoint) {
            mReactiveCache.prepareItemList(ReactiveCacheEntryPoint.SecondScreen, subEntryPoint, itemsToCache);
        }

        /**
         * Each level runs only when its config flag is on. L1 goes to ReactiveCache and L2 goes to
         * L2CacheHelper together with mWhisperCache.
         */
        private void handleSdkCacheRequest(@Nonnull final ImmutableList<Item> itemsToCache, @Nonnull final String cacheLevel) {
            final CacheLevel level = CacheLevel.fromString(cacheLevel);
            if (level == CacheLevel.L1 && mWhisperCacheConfig.isSdkL1CacheEnabled()) {
                mReactiveCache.cacheContent(itemsToCache, ReactiveCacheEntryPoint.SDK);
            } else if (level == CacheLevel.L2 && mWhisperCacheConfig.isSdkL2CacheEnabled()) {
                mL2CacheHelper.handleCacheRequest(mWhisperCache, itemsToCache);
            } else {
                // Reached for an unrecognized level and also for L1 or L2 when their config flag
                // is off.
                DLog.errorf("failed WHISPER_CACHE_CONTENT command: unknown cache level: Level=%s", cacheLevel);
            }
        }
    }
}
