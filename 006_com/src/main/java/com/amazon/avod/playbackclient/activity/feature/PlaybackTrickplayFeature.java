/*
 * Adds preview images to timeline scrubbing and ties them to the playback lifecycle.
 * prepareForPlayback stores collaborators from the playback context and listens for playback
 * start. Unless the content is a trailer or config and network rules forbid it, it also listens
 * for the trickplay content plugin to finish. On start, a fresh preview window and controller are
 * built and enabled, and a fetch timer is started. When the plugin finishes, its index is handed
 * to that controller and the outcome is reported with the elapsed time; reset tears down
 * per-playback state and destroy shuts the cache down.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.graphics.util.SicsCacheUtil;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PluginDependentFeature;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.graphics.cache.TrickplayCache;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.impl.SeekbarPresenter;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.trickplay.TrickplayConfig;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.playbackclient.trickplay.internal.TrickplayEventDataBuilder;
import com.amazon.avod.playbackclient.trickplay.internal.TrickplayEventReporter;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayController;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayImageController;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayImageControllerImpl;
import com.amazon.avod.playbackclient.trickplay.views.TrickplaySeekBarTracker;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayWindow;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayWindowController;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayWindowControllerImpl;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayWindowViewCreator;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProgressUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Trickplay feature, providing the user with preview image while scrubbing the playback timeline.
 */
public class PlaybackTrickplayFeature implements PlaybackFeature, PluginDependentFeature {

    /**
     * Creates instances of {@link PlaybackTrickplayFeature}.
     */
    public static class FeatureProvider implements Provider<PlaybackTrickplayFeature> {

        /**
         * Kept so that each get call can pass it to the public constructor.
         */
        private final Context mContext;

        public FeatureProvider(final @Nonnull Context context) {
            mContext = Preconditions.checkNotNull(context, "context");
        }

        @Override
        public PlaybackTrickplayFeature get() {
            // Each call builds a separate feature through the Context constructor chain, so each
            // instance gets its own new TrickplayCache and reporter.
            return new PlaybackTrickplayFeature(mContext);
        }
    }

    /**
     * Consulted only for the WAN check before registering for image downloads; the convenience
     * constructor also hands the same instance to the cache.
     */
    private final DataConnection mDataConnection;

    private final TrickplayConfig mTrickplayConfig;

    private final TrickplayCache mTrickplayCache;

    private final TrickplayWindowViewCreator mTrickplayWindowCreator;

    private final TrickplayControllerCreator mTrickplayControllerCreator;

    /**
     * This and the other non-final collaborators below are assigned in prepareForPlayback and are
     * null until then.
     */
    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;

    /**
     * Created anew in onPlaybackStarting for each playback, so it is null before the first start.
     */
    private TrickplayController mTrickplayController;

    private TrickplayWindow mTrickplayWindow;

    private PlaybackController mPlaybackController;

    private VideoControlPresenterGroup mVideoControlPresenterGroup;

    private RelativeLayout mUserControlRootView;

    private MetricEventReporter mQosReporter;

    private final TrickplayEventReporter mEventReporter;

    /**
     * Set to true only when registerForTrickplayDataIfNeeded passed every check and registered the
     * plugin listener; it gates the fetch timer and is cleared by reset.
     */
    private boolean mIsImageDownloadEnabled;

    /**
     * Lets reset tell whether a controller was created for the current playback and so needs
     * disabling.
     */
    private boolean mHasPlaybackStarted;

    /**
     * Registered only for TrickplayPlugin; the instanceof check below ignores any other plugin
     * that reaches this listener.
     */
    private final PlaybackContentPluginManager.PlaybackContentPluginExecutorListener mContentFetcherPluginExecutorListener =
            new PlaybackContentPluginManager.PlaybackContentPluginExecutorListener() {

        @Override
        public void onPluginStart(final ContentFetcherPlugin plugin) {
        }

        @Override
        public void onPluginFinish(final ContentFetcherPlugin plugin) {
            if (plugin instanceof TrickplayPlugin) {
                // Guava's Stopwatch.stop requires a running watch, so this path depends on
                // onPlaybackStarting having started the timer; the elapsed time is attached to
                // every outcome reported below.
                final TimeSpan downloadTime = new TimeSpan(mTrickplayFetchTimer.stop());
                final TrickplayPlugin trickplayPlugin = (TrickplayPlugin) plugin;
                final TrickplayPlugin.TrickplayLoadingResponse response = trickplayPlugin.getResult();
                final Optional<TrickplayIndex> optionalIndex = response.getTrickplayIndex();
                // One of three outcomes is reported: no index means trickplay is unavailable, a
                // registered index is a valid manifest, and a rejected one is reported as a cache
                // initialization failure.
                if (!optionalIndex.isPresent()) {
                    DLog.log("No trickplay data; images will not be shown");
                    mEventReporter.reportTrickplayUnavailable(response, downloadTime);
                } else {
                    // The controller is the one created in onPlaybackStarting, so this expects
                    // playback to have started before the plugin finishes.
                    final boolean registered = mTrickplayController.registerForImageUpdates(optionalIndex.get());
                    if (registered) {
                        DLog.log("Got trickplay data: enabling trickplay images now");
                        mEventReporter.reportValidManifest(response, downloadTime);
                    } else {
                        DLog.warn("Got trickplay data, but failed cache initialization. Images will not be loaded.");
                        mEventReporter.reportCacheInitializationFailureWithValidManifest(response, downloadTime);
                    }
                }
            }
        }
    };

    /**
     * Created unstarted; onPlaybackStarting resets and starts it for each playback in which
     * downloads are enabled.
     */
    private final Stopwatch mTrickplayFetchTimer = Stopwatch.createUnstarted();

    /**
     * Keeps feature focus in step with the preview window: NORMAL focus is requested while it is
     * shown and released when it hides.
     */
    private final UserControlsPresenter.OnShowHideListener mTrickplayWindowOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            mPlaybackFeatureFocusManager.requestFocus(PlaybackTrickplayFeature.this, PlaybackFeatureFocusManager.FocusType.NORMAL);
        }

        @Override
        public void onHide() {
            mPlaybackFeatureFocusManager.releaseFocus(PlaybackTrickplayFeature.this);
        }
    };

    /**
     * Sets up the trickplay controller once playback starts.
     */
    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // The flag is set before the controller is built, so reset treats playback as started
            // from this point on.
            mHasPlaybackStarted = true;
            onPlaybackStarting();
        }
    };

    /**
     * Takes every collaborator directly so tests can supply their own; each argument is
     * null-checked.
     */
    @VisibleForTesting
    PlaybackTrickplayFeature(final @Nonnull TrickplayConfig trickplayConfig,
                             final @Nonnull DataConnection dataConnection,
                             final @Nonnull TrickplayCache trickplayCache,
                             final @Nonnull TrickplayWindowViewCreator trickplayWindowCreator,
                             final @Nonnull TrickplayControllerCreator trickplayControllerCreator,
                             final @Nonnull TrickplayEventReporter eventReporter) {
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection cannot be null");
        mTrickplayConfig = Preconditions.checkNotNull(trickplayConfig, "TrickplayConfig cannot be null");
        mTrickplayCache = Preconditions.checkNotNull(trickplayCache, "TrickplayCache cannot be null");
        mTrickplayWindowCreator = Preconditions.checkNotNull(trickplayWindowCreator, "TrickplayWindowCreator cannot be null");
        mTrickplayControllerCreator = Preconditions.checkNotNull(trickplayControllerCreator, "TrickplayControllerCreator cannot be null");
        mEventReporter = Preconditions.checkNotNull(eventReporter, "EventReporter cannot be null");
    }

    /**
     * Production entry point, which uses a default view creator.
     */
    public PlaybackTrickplayFeature(final @Nonnull Context context) {
        this(context, new TrickplayWindowViewCreator());
    }

    protected PlaybackTrickplayFeature(final @Nonnull Context context,
                                       final @Nonnull TrickplayWindowViewCreator trickplayWindowViewCreator) {
        // Fills the remaining dependencies with the shared config, connection manager and storage
        // helper instances.
        this(context, trickplayWindowViewCreator,
                TrickplayConfig.getInstance(),
                NetworkConnectionManager.getInstance(),
                StorageHelper.getInstance());
    }

    private PlaybackTrickplayFeature(final @Nonnull Context context,
                                     final @Nonnull TrickplayWindowViewCreator trickplayWindowViewCreator,
                                     final @Nonnull TrickplayConfig trickplayConfig,
                                     final @Nonnull DataConnection dataConnection,
                                     final @Nonnull StorageHelper storageHelper) {
        // The cache is built on the same DataConnection that the WAN check uses.
        this(trickplayConfig,
             dataConnection,
             new TrickplayCache(context, new SicsCacheUtil(context), dataConnection),
             trickplayWindowViewCreator,
             new TrickplayControllerCreator(),
             new TrickplayEventReporter(new TrickplayEventDataBuilder()));
    }

    /**
     * No activity-level setup is needed, because all wiring waits for the playback context.
     */
    @Override
    public void initialize(final Activity activity) { }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {

        // The cast further down requires the user controls view to be a RelativeLayout; any other
        // type throws ClassCastException here.
        mPlaybackController = playbackContext.getPlaybackController();
        mVideoControlPresenterGroup = playbackContext.getPlaybackPresenters().getVideoControlPresenterGroup();
        mQosReporter = playbackContext.getPlaybackMetricReporter();
        mUserControlRootView = (RelativeLayout) playbackContext.getUserControlsView();
        mPlaybackFeatureFocusManager = playbackContext.getPlaybackFeatureFocusManager();

        // Added on each prepare and removed in reset, so a playback start builds the controller
        // exactly once for this preparation.
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStartListener);

        // Runs before playback starts, so the plugin listener and the download flag are in place
        // by the time onPlaybackStarting checks the flag.
        registerForTrickplayDataIfNeeded(playbackContext);
    }

    private void onPlaybackStarting() {
        // Binds the QoS reporter before any plugin outcome can be reported through mEventReporter.
        mEventReporter.bindEventReporter(mQosReporter);

        // A new window and controller are made for each playback; reset disables the previous
        // controller and detaches its listener.
        mTrickplayWindow = mTrickplayWindowCreator.create(mUserControlRootView);
        mTrickplayController = mTrickplayControllerCreator.create(mTrickplayConfig, mVideoControlPresenterGroup,
                mTrickplayWindow, mTrickplayCache, mPlaybackController, mUserControlRootView);
        mTrickplayController.addOnShowHideListener(mTrickplayWindowOnShowHideListener);
        mTrickplayController.enable();

        // The timer starts only when the plugin listener was registered, which is the only path
        // that later stops it.
        if (isImageDownloadEnabled()) {
            DLog.dev("Starting timer for Trickplay data fetching.");
            // Reset first, so elapsed time from an earlier playback is not carried over and start
            // is never called on a running watch.
            mTrickplayFetchTimer.reset();
            mTrickplayFetchTimer.start();
        }
    }

    private void registerForTrickplayDataIfNeeded(final PlaybackContext playbackContext) {
        // The checks run in order, and the first failing one returns with mIsImageDownloadEnabled
        // left false.
        final UrlType contentUrlType = playbackContext.getMediaPlayerContext().getContentUrlType();
        if (UrlType.isTrailer(contentUrlType)) {
            DLog.log("Trickplay is not applicable to trailers.");
            return;
        }

        if (!mTrickplayConfig.isTrickplayEnabled()) {
            DLog.log("Trickplay is disabled for all titles from the server.");
            return;
        }

        // Skips only when both hold: with WAN disallowed and the device on WAN it returns, but
        // with WAN allowed it continues whatever the connection.
        if (!mTrickplayConfig.isTrickplayEnabledOverWAN() && mDataConnection.hasWANConnection()) {
            DLog.log("Trickplay is disabled during WAN streaming from the server.");
            return;
        }

        final PlaybackContentPluginManager pluginManager = playbackContext.getPlaybackContentPluginManager();
        // Scoped to the TrickplayPlugin class, so completion of that plugin alone triggers the
        // listener.
        pluginManager.registerListener(TrickplayPlugin.class, mContentFetcherPluginExecutorListener);
        mIsImageDownloadEnabled = true;
    }

    @Override
    public void reset() {
        // The controller exists only once playback has started, so teardown of it is skipped for a
        // playback that never began.
        if (hasPlaybackStarted()) {
            mTrickplayController.removeOnShowHideListener(mTrickplayWindowOnShowHideListener);
            mTrickplayController.disable();
        }

        // Removed unconditionally, which needs prepareForPlayback to have set mPlaybackController.
        mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mPlaybackStartListener);

        mHasPlaybackStarted = false;
        mIsImageDownloadEnabled = false;
        // Reset only clears the cache; destroy is the step that shuts it down.
        mTrickplayCache.clearCache(); // Purge Trickplay images.
    }

    @Override
    public void destroy() {
        mTrickplayCache.shutdown();
    }

    @Override
    public ImmutableSet<Class<? extends ContentFetcherPlugin>> getPluginDependencies() {
        // Declares TrickplayPlugin as the one plugin this feature depends on, matching the class
        // used for listener registration.
        return new ImmutableSet.Builder<Class<? extends ContentFetcherPlugin>>()
                .add(TrickplayPlugin.class)
                .build();
    }

    private boolean isImageDownloadEnabled() {
        return mIsImageDownloadEnabled;
    }

    private boolean hasPlaybackStarted() {
        return mHasPlaybackStarted;
    }

    /**
     * A seek thumb handler for scrubbing that takes into account Trickplay frame locations,
     * snapping the thumb position to the closest trickplay frame.
     */
    public static class TrickplaySeekThumbHandler implements SeekbarPresenter.SeekThumbHandler {

        /**
         * Marks that no timecode is stored, so the next seek must compute one.
         */
        private static final int SEEK_TIMECODE_NOT_SET = -1;

        private final SeekBar mSeekBar;

        /**
         * Read once from config at construction; later config changes do not affect this handler.
         */
        private final long mSeekToSkipBackTimeMillis;

        /**
         * This and mTrickplayIndex stay null until initialize, and updateSeekTimecode dereferences
         * both, so initialize must come before any thumb query.
         */
        private PlaybackController mPlaybackController;

        private TrickplayIndex mTrickplayIndex;

        /**
         * Shared between the scrubbing and seeking calls, so the position shown while scrubbing is
         * the one a seek uses.
         */
        private int mLastSeekTimecode = SEEK_TIMECODE_NOT_SET;

        public TrickplaySeekThumbHandler(final @Nonnull SeekBar seekBar,
                                         final @Nonnull TrickplayConfig trickplayConfig) {
            mSeekBar = Preconditions.checkNotNull(seekBar);
            mSeekToSkipBackTimeMillis = trickplayConfig.getSeekToSkipBackTimeMillis();
        }

        public void initialize(final @Nonnull PlaybackController playbackController,
                               final @Nonnull TrickplayIndex trickplayIndex) {
            mPlaybackController = Preconditions.checkNotNull(playbackController, "Provided playback controller was null.");
            mTrickplayIndex = Preconditions.checkNotNull(trickplayIndex, "Must supply a way to navigate the trickplay manifest.");
        }

        /**
         * Get the location to display the seek thumb.
         */
        @Override
        public int getThumbPositionForScrubbing() {
            // Stores the snapped timecode as well as returning it, so a following
            // getThumbPositionForSeeking reuses it.
            updateSeekTimecode();
            return mLastSeekTimecode;
        }

        /**
         * Get the timecode to seek to.
         * Accounts for {@link SeekbarPresenter.SeekThumbHandler#getThumbPositionForScrubbing()} to be called before
         * so that the thumb is actually at the location the user wishes to seek to - if not,
         * then we compute it.
         *
         * @return The timecode (in milliseconds) to seek to.
         */
        @Override
        public int getThumbPositionForSeeking() {
            // If no scrubbing call preceded this seek, the snapped position is computed here
            // instead.
            if (mLastSeekTimecode == SEEK_TIMECODE_NOT_SET) {
                updateSeekTimecode();
            }

            /*
             * Skip back by the configured amount, never below zero.
             */
            final int timeCodeMinusSkipAmount = Math.max(0, mLastSeekTimecode - (int) mSeekToSkipBackTimeMillis);
            // Worked example: with 2000 ms skip-back, a stored 65000 gives 63000, while a stored
            // 1500 gives max(0, -500) = 0.
            final int newTimecode = timeCodeMinusSkipAmount;

            /*
             * Reset our thumb position to show we've used up the stored value.
             */
            mLastSeekTimecode = SEEK_TIMECODE_NOT_SET;
            // With the sentinel restored, the next seek recomputes from the current bar progress.
            return newTimecode;
        }

        private void updateSeekTimecode() {
            // ProgressUtils maps the bar's progress, out of its max, onto the content duration
            // from the playback controller to get a timecode.
            final int currentSeekbarProgressTimecode = ProgressUtils.getProgressDuration(
                    mSeekBar.getProgress(), mSeekBar.getMax(), mPlaybackController.getDuration());
            // findClosestImage may return null, in which case the raw bar timecode is used
            // unchanged.
            final TrickplayIndex.TrickplayImage trickplayImage = mTrickplayIndex.findClosestImage(currentSeekbarProgressTimecode);
            final int trickplayTimecode;
            if (trickplayImage != null) {
                // The image timecode is a long narrowed to int to match the handler's int
                // positions.
                trickplayTimecode = (int) trickplayImage.getTimecodeMillis();
            } else {
                // When no updates available, just use Seekbar value.
                trickplayTimecode = currentSeekbarProgressTimecode;
            }
            mLastSeekTimecode = trickplayTimecode;
        }
    }

    /**
     * Creates the trickplay controller and its collaborators.
     */
    @VisibleForTesting
    static class TrickplayControllerCreator {

        /**
         * Fails with IllegalArgumentException from checkArgument when the root view lacks the
         * VideoSeekbar view.
         */
        public TrickplayController create(final @Nonnull TrickplayConfig trickplayConfig,
                                          final @Nonnull VideoControlPresenterGroup videoControlPresenterGroup,
                                          final @Nonnull TrickplayWindow trickplayWindow,
                                          final @Nonnull TrickplayCache trickplayCache,
                                          final @Nonnull PlaybackController playbackController,
                                          final @Nonnull ViewGroup userControlRootView) {
            final SeekBar seekBar = (SeekBar) userControlRootView.findViewById(R.id.VideoSeekbar);
            Preconditions.checkArgument(seekBar != null, "the root view did not contain the expected seek bar");

            // The same SeekBar feeds both the tracker and the thumb handler, and the same window
            // is shared by the window and image controllers.
            final TrickplaySeekBarTracker trickplaySeekBarTracker = createSeekBarTracker(seekBar);
            final TrickplaySeekThumbHandler trickplaySeekThumbHandler = createSeekThumbHandler(trickplayConfig, seekBar);
            final TrickplayWindowController trickplayWindowController = createWindowController(trickplayWindow);
            final TrickplayImageController trickplayImageController = createImageController(trickplayWindow, trickplayCache);

            // The thumb handler is passed without initialize having been called here.
            return new TrickplayController(videoControlPresenterGroup, trickplayWindowController, trickplayImageController,
                    playbackController, trickplaySeekBarTracker, trickplaySeekThumbHandler);
        }

        /**
         * Each helper wraps a single constructor, keeping assembly in create readable.
         */
        private TrickplaySeekBarTracker createSeekBarTracker(final SeekBar seekBar) {
            return new TrickplaySeekBarTracker(seekBar);
        }

        private TrickplayWindowController createWindowController(final TrickplayWindow trickplayWindow) {
            return new TrickplayWindowControllerImpl(trickplayWindow);
        }

        private TrickplayImageController createImageController(final TrickplayWindow trickplayWindow,
                                                               final TrickplayCache trickplayCache) {
            return new TrickplayImageControllerImpl(trickplayWindow, trickplayCache);
        }

        private TrickplaySeekThumbHandler createSeekThumbHandler(final TrickplayConfig trickplayConfig,
                                                                 final SeekBar seekBar) {
            return new TrickplaySeekThumbHandler(seekBar, trickplayConfig);
        }
    }
}
