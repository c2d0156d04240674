package com.amazon.avod.xray.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.amazon.avod.R;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicyFactory;
import com.amazon.avod.graphics.cache.policy.ViewPagerCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.card.controller.XrayInSceneViewController;
import com.amazon.avod.xray.card.view.InSceneInteractionStateMachine;
import com.amazon.avod.xray.card.view.XrayInSceneAdapter;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The XRay in scene controller model relies on XrayInSceneViewController to set the appropriate XRay
 * in scene view. It's responsible for creating the adapter and providing it with data.
 */
public class XrayInSceneControllerModel {

    /** No scene found. */
    public static final int NO_SCENE = -1;
    /** Threshold in milliseconds for non-fresh data to cause a tick animation change. */
    public static final int FORWARD_TICK_THRESHOLD_MS = 1500;
    /** Threshold in milliseconds to allow slide back animation. */
    public static final int SCRUB_THRESHOLD_MS = 15000;

    private static final String IN_SCENE_CACHE_NAME = "XrayInSceneCastViewCache";

    private final Context mContext;
    private final XrayInSceneViewController mXrayInSceneViewController;
    private final MarketplaceManager mMarketplaceManager;
    private final XrayInSceneAdapter mAdapter;
    private final ViewPagerCachePolicy mCachePolicy;
    private final String mAsin;
    private final InSceneInteractionStateMachine.InSceneInteractionStateMachineFactory mInteractionStateMachineFactory;

    // Incremental iterator items
    private final IncrementalIterator<XrayElementEvent> mSceneIterator = new IncrementalIterator<>();
    private XrayScene mSceneInAdapter; // scene in adapter's list for scene calculations
    private XrayScene mSceneInIterator; // scene in iterator's list for iteration calculations
    private long mLastPlaybackTimeMillisForLogging = Long.MIN_VALUE;


    // Playback time up to which events have been added to the result list.
    private long mLastSceneUpdateTime;

    // Used to determine what kind of animation to display when events are added to the adapter
    private long mTimeOfLastAdapterUpdate;

    // Playback time of the last attempt to update the adapter.
    private long mTimeofLastAttemptToUpdate;
    private XrayInSceneViewModelFactory mViewModelFactory;
    private XrayIndex mXrayIndex;

    /**
     * This list doubles as the lock for the background pass, so scene changes and event additions
     * happen as one step.
     */
    private final List<XrayInSceneAbstractViewModel> mResultList = Lists.newArrayList();
    private AsyncTask<Void, Void, Void> mFiltertask;

    /**
     * XRay in scene controller model.
     */
    public XrayInSceneControllerModel(@Nonnull final Context context,
                                      @Nonnull final ISicsThreadingModel threadingModel,
                                      @Nonnull final XrayInSceneViewController xrayInSceneViewController,
                                      @Nonnull final MarketplaceManager marketplaceManager,
                                      @Nonnull final String asin,
                                      @Nonnull final XrayClickstreamContext clickstreamContext,
                                      @Nonnull final SicsCacheServerConfig sicsCacheServerConfig,
                                      @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                      @Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener,
                                      @Nonnull final InSceneInteractionStateMachine.InSceneInteractionStateMachineFactory interactionStateMachineFactory,
                                      final int minimumFlingVelocity,
                                      final int maximumFlingVelocity) {

        mContext = Preconditions.checkNotNull(context);
        mXrayInSceneViewController = Preconditions.checkNotNull(xrayInSceneViewController);
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager);
        mAsin = Preconditions.checkNotNull(asin);
        mInteractionStateMachineFactory = Preconditions.checkNotNull(interactionStateMachineFactory);

        // The cache policy must be assigned before createAdapter runs, because createAdapter reads
        // mCachePolicy.
        mCachePolicy = createCachePolicy(context, threadingModel, sicsCacheServerConfig);
        mAdapter = createAdapter(Preconditions.checkNotNull(onSelectXrayElementListener),
                Preconditions.checkNotNull(clickstreamContext),
                Preconditions.checkNotNull(drawableSupplierFactory),
                minimumFlingVelocity,
                maximumFlingVelocity);

        // The cache is activated only after the adapter that uses it exists.
        mCachePolicy.activate(true);
    }

    /**
     * Set the XRay index to a new entry.
     * <p>
     * xrayIndex being XrayIndex for the current title.
     */
    public void setXrayIndex(@Nonnull final XrayIndex xrayIndex) {
        this.mXrayIndex = Preconditions.checkNotNull(xrayIndex);
        // The view model factory is rebuilt for each index. showForTime does nothing until this
        // has been called.
        mViewModelFactory = new XrayInSceneViewModelFactory(mContext, mXrayIndex, mMarketplaceManager, mAsin);
    }

    /**
     * Get the ID Constant for the requested Video. May be null if the XrayIndex hasn't been assigned.
     */
    @Nullable
    public String getIdConstant() {
        return mXrayIndex == null ? null : mXrayIndex.getIdConstant();
    }

    /**
     * Get the XRay in scene adapter.
     *
     * @return adapter XRay in scene adapter
     */
    @Nonnull
    public XrayInSceneAdapter getAdapter() {
        return mAdapter;
    }

    @Nonnull
    public ViewPagerCachePolicy getCachePolicy() {
        return mCachePolicy;
    }

    @Nonnull
    private XrayInSceneAdapter createAdapter(@Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener,
                                             @Nonnull XrayClickstreamContext xrayClickstreamContext,
                                             DrawableSupplierFactory drawableSupplierFactory,
                                             final int minimumFlingVelocity,
                                             final int maximumFlingVelocity) {

        final DrawableSupplier drawableSupplier = drawableSupplierFactory.newSupplier(mCachePolicy, false);

        final XrayInSceneAdapter adapter = new XrayInSceneAdapter(mContext,
                xrayClickstreamContext,
                onSelectXrayElementListener,
                drawableSupplier,
                mCachePolicy,
                mInteractionStateMachineFactory,
                minimumFlingVelocity,
                maximumFlingVelocity);

        // Associate all view models with their layout type
        for (final XrayInSceneAbstractViewModel.InSceneViewModelType type : XrayInSceneAbstractViewModel.InSceneViewModelType.values()) {
            adapter.setLayoutType(type, type.getLayoutId());
        }

        adapter.setATFLoadListener(new LoadEventListener() {
            @Override
            public void onLoad() {
                // The display metric fires only once at least one image is tracked.
                if (adapter.getNumberOfImagesTracked() > 0) {
                    Profiler.trigger(PlaybackXrayMetrics.END_DISPLAY_IN_SCENE_CARD);
                }
            }
        });

        return adapter;
    }

    @Nonnull
    private ViewPagerCachePolicy createCachePolicy(@Nonnull final Context context,
                                                   @Nonnull final ISicsThreadingModel threadingModel,
                                                   @Nonnull final SicsCacheServerConfig sicsCacheServerConfig) {
        final Resources res = context.getResources();
        final int recommendedCardWidth = res.getDimensionPixelSize(R.dimen.xray_in_scene_actor_photo_width);
        final int recommendedCardHeight = res.getDimensionPixelSize(R.dimen.xray_in_scene_actor_photo_height);

        final int availableCacheSize = sicsCacheServerConfig.getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_IN_SCENE_LIST);

        final SicsCacheConfig cacheConfig = SicsCacheConfig.newBuilder()
                .setCacheName(IN_SCENE_CACHE_NAME)
                .setAvailableCacheSize(availableCacheSize)
                .setMaxImageWidth(recommendedCardWidth)
                .setMaxImageHeight(recommendedCardHeight)
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                .setThreadingModel(threadingModel)
                .build();
        return DrawableCachePolicyFactory.createViewPagerPolicy(context, cacheConfig);
    }

    private void clearAdapter() {
        mAdapter.clear();
        mSceneInAdapter = null;
    }

    private boolean isSameScene(final XrayScene scene1, final XrayScene scene2) {
        // A null first scene never matches, so the first pass always calls setScene.
        return scene1 != null && scene1.equals(scene2);
    }

    /**
     * @return the scene number showing in the adapter.
     */
    public int getSceneNumber() {
        return mSceneInAdapter != null ? mSceneInAdapter.getIndex() : NO_SCENE;
    }

    /**
     * @return the scene name showing in the adapter
     */
    @Nullable
    public String getSceneName() {
        return mSceneInAdapter != null ? mSceneInAdapter.getName() : null;
    }

    /**
     * Find new events and animate as needed.  Make no assumptions about the time continuity between calls, this
     * method correctly handles arbitrary movement in time.
     *
     * @param playbackTimeMillis time to show the scene for.
     */
     public void showForTime(final long playbackTimeMillis) {
        // With no index yet, or a negative time, the call does nothing and the adapter keeps
        // whatever it was last showing.
        if (mXrayIndex == null || playbackTimeMillis < 0) {
            DLog.devf("showForTime called when data not ready time: %d", playbackTimeMillis);
            return;
        }

        if (DLog.isDevEnabled()) {
            // currently we don't handle time jumps across scenes - just log them for now.
            if (Math.abs(playbackTimeMillis - mLastPlaybackTimeMillisForLogging) > 2000L) {
                DLog.devf("time jump: last: %d new %d", mLastPlaybackTimeMillisForLogging, playbackTimeMillis);
            }
        }
        mLastPlaybackTimeMillisForLogging = playbackTimeMillis;

        // cancel any pending filter task
        if (mFiltertask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so an older pass can no longer
            // push its list into the adapter after a newer time has arrived.
            mFiltertask.cancel(true);
        }

        // Playback time is cut to whole seconds for the scene lookup, so 12999 ms looks up second
        // 12.
        final XrayScene scene = mXrayIndex.getScene((int) TimeUnit.MILLISECONDS.toSeconds(playbackTimeMillis));

        // With no scene at this time, the adapter is emptied at once on the calling thread and the
        // view controller is told there is no scene.
        if (scene == null) {
            clearAdapter();
            mXrayInSceneViewController.update(null, null);
        } else {
            mFiltertask = createInSceneFilterTask(scene, playbackTimeMillis);
            mFiltertask.execute();
        }
    }

    @Nonnull
    private AsyncTask<Void, Void, Void> createInSceneFilterTask(final XrayScene scene, final long playbackTimeMillis) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                // we could still get unlucky and being caught mid scene switch, so we
                // lock on the mResultList - we guarantee that any updates to mResultList are correct w.r.t it's scene
                synchronized (mResultList) {
                    // update the scene being used to based on latest XrayScene
                    if (!isSameScene(mSceneInIterator, scene)) {
                        // Switching scenes clears the list and rewinds the iterator, so a new
                        // scene always starts from its first event.
                        setScene(scene);
                    }

                    // Going back in time means the list already holds events that have not started
                    // yet, so it is rebuilt from the first event of the scene.
                    if (playbackTimeMillis < mLastSceneUpdateTime) {
                        processEarlierTime(playbackTimeMillis);
                    } else {
                        addNewEvents(playbackTimeMillis);
                    }

                    return null;
                }
            }

            private void processEarlierTime(final long playbackTimeMillis) {
                mResultList.clear();
                mLastSceneUpdateTime = 0L;
                mSceneIterator.resetIterator();
                addNewEvents(playbackTimeMillis);
            }

            private void addNewEvents(final long playbackTimeMillis) {
                final int playbackTimeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(playbackTimeMillis);

                XrayElementEvent event = mSceneIterator.getCurrentItem();
                // Start times are in seconds and the test is strict, so an event starting at 12 s
                // is added at 13000 ms but not at 12500 ms. The loop stops at the first event not
                // yet started, so events must be ordered by start time; that event is held and
                // checked again on the next pass.
                while (event != null && event.getStartTime() < playbackTimeSeconds) {
                    // The index is the event's position in the scene's list, and it also counts
                    // events for which the factory returned null.
                    final XrayInSceneAbstractViewModel item = mViewModelFactory.createFrom(mSceneIterator.getItemIndex(), event);
                    if (item != null) {
                        mResultList.add(item);
                    }
                    event = mSceneIterator.getNextItem();
                }

                // This is recorded even when no event was added, so a later earlier time is still
                // detected as a step back.
                mLastSceneUpdateTime = playbackTimeMillis;
            }

            private void setScene(final XrayScene scene) {
                mSceneInIterator = scene;
                mSceneIterator.setIterator(scene != null ? scene.getEvents() : null);
                mResultList.clear();
            }

            @Override
            protected void onPostExecute(final Void result) {
                mFiltertask = null; // we've already got the result, so the task is no longer relevant.
                final boolean updateWasApplied =
                        mAdapter.updateTo(mSceneInIterator.getIndex(), mResultList, determineUpdateType(playbackTimeMillis));

                // The adapter's scene and time only move on when the adapter accepts the update.
                if (updateWasApplied) {
                    mSceneInAdapter = mSceneInIterator;
                    mTimeOfLastAdapterUpdate = playbackTimeMillis;
                }

                // This is stored whether or not the update was applied, so the TICK check measures
                // from the last attempt.
                mTimeofLastAttemptToUpdate = playbackTimeMillis;

                // notify the view controller, but use the iterator scene since the adapter may have a stale view
                mXrayInSceneViewController.update(mSceneInAdapter, mSceneInIterator);
            }

            @Nonnull
            private InSceneInteractionStateMachine.UpdateType determineUpdateType(final long playbackTime) {
                // Example: last attempt at 10000 and now 11000 gives a gap of 1000, which is under
                // 1500, so this is TICK if 11000 is also past the last applied update. Both times
                // start at 0, so a first call at 800 ms is TICK.
                final boolean isRecent = (playbackTime - mTimeofLastAttemptToUpdate) < FORWARD_TICK_THRESHOLD_MS;

                if (isRecent && playbackTime > mTimeOfLastAdapterUpdate) {
                    return InSceneInteractionStateMachine.UpdateType.TICK;
                } else if (playbackTime < mTimeOfLastAdapterUpdate && (mTimeOfLastAdapterUpdate - playbackTime) < SCRUB_THRESHOLD_MS) {
                    return InSceneInteractionStateMachine.UpdateType.SKIP_BACK;
                } else {
                    return InSceneInteractionStateMachine.UpdateType.SCRUB;
                }

            }
        };
    }

    /**
     * Hands the adapter the list built so far and marks the iterator's scene as shown. A filter
     * pass must have set a scene first, or mSceneInIterator is null and this throws.
     */
    public void doCatchUp() {
        synchronized (mResultList) {
            // If we have been paused and an event occurred, catch up.
            mAdapter.doCatchUp(mSceneInIterator.getIndex(), mResultList);
            // catch up the adapter's scene: otherwise further filter calls will reset the adapter until the
            // filter scene changes.
            mSceneInAdapter = mSceneInIterator;
        }
    }

    /**
     * Deactivates the image cache and drops any pending pass, but keeps the adapter contents and
     * iterator state. destroy also clears the adapter.
     */
    public void reset() {

        mCachePolicy.deactivate(true);

        if (mFiltertask != null) {
            mFiltertask.cancel(true);
            mFiltertask = null;
        }
    }

    public void destroy() {
        mCachePolicy.destroy();
        if (mFiltertask != null) {
            mFiltertask.cancel(true);
            mFiltertask = null;
        }
        mAdapter.clear();
    }

    /**
     * Walks a list once, holding the current item, so a loop that stops on an item not yet due
     * resumes from that same item later.
     */
    private static class IncrementalIterator<T> {
        private Iterator<T> mIterator;
        private int mCurrentIndex;
        private T mCurrentItem;
        private Iterable<T> mIteratorSource;

        private void setIterator(@Nullable final Iterable<T> iteratorSource) {
            mIteratorSource = iteratorSource;
            resetIterator();
        }

        private void resetIterator() {
            // A null source gives a null iterator, so every lookup returns null.
            mIterator = (mIteratorSource != null) ? mIteratorSource.iterator() : null;
            // The index is -1 before the first item and counts from 0 after it.
            mCurrentIndex = -1;
            mCurrentItem = null;
        }

        private T getCurrentItem() {
            // Returns the held item without advancing, and fetches one only when none is held.
            // Past the end it keeps returning null and the index stays put.
            return mCurrentItem != null ? mCurrentItem : getNextItem();
        }

        private T getNextItem() {
            if (mIterator != null && mIterator.hasNext()) {
                mCurrentItem = mIterator.next();
                mCurrentIndex++;
            } else {
                mCurrentItem = null;
            }
            return mCurrentItem;
        }

        private int getItemIndex() {
            return mCurrentIndex;
        }
    }

}
