/*
 * Fetches the next episode after playback starts, shows a next-up button for it, and may launch it
 * automatically when playback completes. prepareForPlayback turns the feature on only for episodes
 * that are not trailers, and then registers mPlaybackStartListener. On the first start event, a
 * NextupTask looks up the next title by ASIN and publishes it to mNextupDataLoadListener, which
 * stores it in AutoplayFeature and shows or hides the presenter. After publishing, the task may
 * warm the reactive cache for that title. reset undoes the registration, cancels the task and
 * clears the stored item, and it runs only while mIsFeatureActive is set.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.PlaybackNextUpMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PlaybackPlayerListener;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.nextup.NextTitleModule;
import com.amazon.avod.playbackclient.nextup.NextupLaunchManager;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Provider;

/**
 * Fetches the next episode once playback starts, shows the next-up button for it
 * and may autoplay it when playback completes.
 */
public class PlaybackNextupFeature implements PlaybackFeature, PlaybackPlayerListener {

    // Internal state
    private AutoplayFeature mAutoplayFeature;
    private final NextTitleModule mNextTitleModule;
    private final ReactiveCacheExecutor mReactiveCacheExecutor;
    private NextupLaunchManager mNextupLaunchManager;

    /**
     * Receives the task's published result. A null item hides the button and drops its click
     * listener, so no stale handler can launch an earlier title. A non-null item is also handed to
     * AutoplayFeature for the completion check.
     */
    private final NextupDataLoadListener mNextupDataLoadListener = new NextupDataLoadListener() {
        @Override
        public void onDataResponse(final Item nextupItem) {
            Profiler.trigger(PlaybackNextUpMetrics.END_NEXTUP_FETCH_DATA_TASK);
            if (nextupItem != null) {
                mAutoplayFeature.setNextupItem(nextupItem);
                // The handler captures this specific nextupItem, so a later response must replace
                // the listener to change what a click launches.
                mNextupPresenter.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Profiler.trigger(Marker.PLAYBACK_NEXTUP_BUTTON_CLICK);
                        mNextupLaunchManager.launchNextup(nextupItem, RefMarkerUtils.getRefMarker(v));
                    }
                }));
                mNextupPresenter.show();
            } else {
                mNextupPresenter.hide();
                mNextupPresenter.setOnClickListener(null);
            }
        }
    };

    // Internal UI state
    private SettableViewHolder mNextupPresenter;
    /**
     * Null means no fetch has started in this session, or it was cancelled by reset. onStart
     * checks it, so repeated start events start only one fetch.
     */
    private NextupTask mNextupAsyncTask;

    // External state
    private MediaPlayerContext mMediaPlayerContext;
    private PlaybackEventDispatch mPlaybackEventDispatch;
    /**
     * Set only at the end of prepareForPlayback, after every field it guards is assigned. For
     * trailers and non-episodes it stays false, which makes reset and onCompletionEvent no-ops.
     */
    private boolean mIsFeatureActive;

    /**
     * Passing a null whisperCacheUtils gives a ReactiveCacheExecutor that never caches, while the
     * next-up lookup still works.
     */
    public PlaybackNextupFeature(@Nonnull final ClientDownloadManager clientDownloadManager,
                                @Nonnull final ItemFactory itemFactory,
                                @Nullable final WhisperCacheUtils whisperCacheUtils)
    {
        this(new ReactiveCacheExecutor(whisperCacheUtils),
                new NextTitleModule(itemFactory,
                        NetworkConnectionManager.getInstance(),
                        clientDownloadManager));
    }

    @VisibleForTesting
    PlaybackNextupFeature(@Nonnull final ReactiveCacheExecutor reactiveCacheExecutor,
                                 @Nonnull final NextTitleModule nextTitleModule)
    {
        mReactiveCacheExecutor = Preconditions.checkNotNull(reactiveCacheExecutor);
        mNextTitleModule = Preconditions.checkNotNull(nextTitleModule);
    }

    @Override
    public void initialize(final Activity activity) {
        // No resource to setup in activity
    }

    @Override
    public void prepareForPlayback(final PlaybackContext context) {
        // Make sure the nextup feature is only obtainable for episodes
        mMediaPlayerContext = context.getMediaPlayerContext();
        final UrlType urlType = mMediaPlayerContext.getContentUrlType();
        // Both early returns leave mIsFeatureActive false and register no listener.
        // mMediaPlayerContext has already been assigned, but nothing reads it without a start
        // event.
        if (UrlType.isTrailer(urlType)) {
            DLog.log("Nextup feature is disabled for trailers.");
            return;
        } else if (!ContentType.isEpisode(mMediaPlayerContext.getContentType())) {
            DLog.logf("Nextup feature is restricted to episodes. It is disabled for: %s", mMediaPlayerContext.getContentType());
            return;
        }

        mNextupLaunchManager = context.getNextupLaunchManager();
        mAutoplayFeature = new AutoplayFeature(mNextupLaunchManager, context.getMediaPlayerContext().getItem());
        mNextupPresenter = context.getPlaybackPresenters().getNextEpisodePresenter();
        mPlaybackEventDispatch = context.getPlaybackController().getEventDispatch();

        // Registration comes last because onStart and the load listener use mMediaPlayerContext,
        // mAutoplayFeature and mNextupPresenter, which must already be set.
        mPlaybackEventDispatch.addPlaybackStateEventListener(mPlaybackStartListener);
        mIsFeatureActive = true;
    }

    @Override
    public void reset() {
        if (isFeatureActive()) {
            // Clearing the item makes shouldAutoplay return false, so a completion after reset
            // cannot launch the previous session's next episode.
            mAutoplayFeature.setNextupItem(null);
            mNextupPresenter.setOnClickListener(null);
            mPlaybackEventDispatch.removePlaybackStateEventListener(mPlaybackStartListener);
            // cancel(false) does not interrupt a running lookup. doInBackground and
            // onProgressUpdate check isCancelled, so a late result neither updates the UI nor gets
            // cached. Nulling the field lets the next session's onStart create a fresh task.
            cancelNextupTask();
            mIsFeatureActive = false;
        }
    }

    @Override
    public void destroy() {
        // No activity resources to destroy
    }

    @Override
    public boolean onCompletionEvent() {
        if (!isFeatureActive()) {
            return false;
        }

        // Returns true only when AutoplayFeature actually launched the next episode, and false in
        // every other case, including an inactive feature.
        return mAutoplayFeature.onCompletionEvent();
    }

    private boolean isFeatureActive() {
        return mIsFeatureActive;
    }

    private void cancelNextupTask() {
        // The cancel metric fires on every call, even when no task exists.
        Profiler.trigger(PlaybackNextUpMetrics.CANCEL_NEXTUP_FETCH_DATA_TASK);
        if (mNextupAsyncTask != null) {
            mNextupAsyncTask.cancel(false);
            mNextupAsyncTask = null;
        }
    }

    /**
     * Holds the fetched next item alongside the current item and decides at completion whether to
     * launch the next one without a click.
     */
    @VisibleForTesting
    @NotThreadSafe
    static class AutoplayFeature {
        private final NextupLaunchManager mNextupLaunchManager;
        private final Item mCurrentItem;
        private Item mNextupItem;

        AutoplayFeature(@Nonnull final NextupLaunchManager nextupLaunchManager,
                        @Nullable final Item currentItem)
        {
            mNextupLaunchManager = Preconditions.checkNotNull(nextupLaunchManager, "NextupLaunchManager cannot be null");
            mCurrentItem = currentItem;
        }

        public void setNextupItem(@Nullable final Item nextupItem) {
            mNextupItem = nextupItem;
        }

        /**
         * Example: the current item is owned via AVOD (true), and the next item is neither
         * subscribed nor bought, which gives true. If the next item is bought, or either item is
         * null (for example, the fetch has not returned yet), the result is false.
         */
        private boolean shouldAutoplay(@Nullable final Item currentItem, @Nullable final Item nextupItem) {
            boolean result = false;
            if (currentItem != null && nextupItem != null) {
                final boolean currentTitleIsFirstEpisodeFree = currentItem.getIsOwnedViaAVOD();
                final boolean customerHasSubscriptionOwnership = nextupItem.getIsSubscribed();
                final boolean customerHasPurchaseOwnership = nextupItem.getIsBought();

                // Autoplay only if the current episode is free via AVOD and the next one is neither subscribed nor bought.
                if (currentTitleIsFirstEpisodeFree && !customerHasSubscriptionOwnership && !customerHasPurchaseOwnership) {
                    result = true;
                }
            }

            return result;
        }

        public boolean onCompletionEvent() {
            if (!shouldAutoplay(mCurrentItem, mNextupItem)) {
                return false;
            }

            // Autoplay uses the local next-episode ref marker, whereas a button click passes the
            // ref marker read from the clicked view.
            mNextupLaunchManager.launchNextup(mNextupItem, PlaybackRefMarkers.getLocalPlaybackRefMarkers().getNextEpisodeRefMarker());
            return true;
        }
    }

    @VisibleForTesting
    static class ReactiveCacheExecutor {

        private final WhisperCacheUtils mWhisperCacheUtils;

        ReactiveCacheExecutor(@Nullable final WhisperCacheUtils whisperCacheUtils) {
            if (whisperCacheUtils == null) {
                DLog.log("Reactive caching is disabled in this feature");
            }
            mWhisperCacheUtils = whisperCacheUtils;
        }

        /**
         * Does nothing when caching was disabled at construction or the lookup found no next item.
         */
        public void executeIfNecessary(@Nullable final Item item){
            if (mWhisperCacheUtils != null && item != null) {
                DLog.devf("Preparing reactive cache for next item: %s", item);
                mWhisperCacheUtils.reactiveCacheNextEpisode(item, false);
            }
        }
    }

    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // Set up and execute an async task for the nextup content.
            if (mNextupAsyncTask == null) {
                // A task is created only on the first start after prepareForPlayback or reset.
                // This is the only place mNextupAsyncTask is assigned a task.
                mNextupAsyncTask = new NextupTask(mNextTitleModule, mReactiveCacheExecutor, mNextupDataLoadListener);
                Profiler.trigger(PlaybackNextUpMetrics.BEGIN_NEXTUP_FETCH_DATA_TASK);
                // The ASIN of the current content is read when playback starts and is passed as
                // the task's single parameter.
                mNextupAsyncTask.execute(mMediaPlayerContext.getAsin());
            }
        }
    };

    private interface NextupDataLoadListener {
        void onDataResponse(Item nextupItem);
    }

    /**
     * Runs the next-title lookup and the optional cache warm-up off the caller, and hands the
     * lookup result to the listener through publishProgress.
     */
    private static class NextupTask extends ATVAndroidAsyncTask<String, Item, Void> {
        private final NextTitleModule mNextTitleModule;
        private final ReactiveCacheExecutor mReactiveCacheExecutor;
        private final NextupDataLoadListener mNextupDataLoadListener;

        public NextupTask(@Nonnull final NextTitleModule nextTitleModule,
                          @Nonnull final ReactiveCacheExecutor reactiveCacheExecutor,
                          @Nonnull final NextupDataLoadListener nextupDataLoadListener) {
            mNextTitleModule = Preconditions.checkNotNull(nextTitleModule);
            mReactiveCacheExecutor = Preconditions.checkNotNull(reactiveCacheExecutor);
            mNextupDataLoadListener = Preconditions.checkNotNull(nextupDataLoadListener);
        }

        @Override
        protected Void doInBackground(final String ...params) {
            // Only the first parameter is read, and execute is always given exactly one ASIN.
            final String asin = params[0];
            final Item nullableItem = mNextTitleModule.getNextTitle(asin);

            // The result is published before caching, so the button can appear without waiting for
            // the cache work. A null result is published too, and the listener hides the button on
            // it.
            publishProgress(nullableItem);

            // In case the task was cancelled meanwhile, skip reactive caching altogether.
            if (isCancelled()) {
                DLog.logf("Next title task was cancelled, no need to reactive cache %s", asin);
            } else {
                // The cache warm-up runs in the background step after publishing, and its return
                // value is not used.
                mReactiveCacheExecutor.executeIfNecessary(nullableItem);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Item ...items) {
            // This check drops a result that arrives after reset cancelled the task between the
            // publish and its delivery.
            if (!isCancelled()) {
                mNextupDataLoadListener.onDataResponse(items[0]);
            }
        }
    }

    /**
     * Each get() builds a new feature that shares the injected download manager, item factory and
     * optional cache utilities.
     */
    public static class FeatureProvider implements Provider<PlaybackNextupFeature> {
        private final ClientDownloadManager mClientDownloadManager;
        private final ItemFactory mItemFactory;
        private final WhisperCacheUtils mWhisperCacheUtils;

        public FeatureProvider(@Nonnull final ClientDownloadManager clientDownloadManager,
                               @Nonnull final ItemFactory itemFactory,
                               @Nullable final WhisperCacheUtils whisperCacheUtils)
        {
            mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager, "clientDownloadManager cannot be null");
            mItemFactory = Preconditions.checkNotNull(itemFactory, "itemFactory cannot be null");
            mWhisperCacheUtils = whisperCacheUtils; // Optional injection
        }

        @Override
        public PlaybackNextupFeature get() {
            return new PlaybackNextupFeature(mClientDownloadManager, mItemFactory, mWhisperCacheUtils);
        }
    }
}
