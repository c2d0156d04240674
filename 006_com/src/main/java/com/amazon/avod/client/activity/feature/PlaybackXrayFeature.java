/*
 * Connects an X-Ray presenter to one playback session and drives it from playback events.
 * prepareForPlayback runs only for content URLs. It collects the session's controllers and
 * presenters, registers listeners, and starts an XrayDownloader, whose asynchronous callbacks move
 * the presenter through loading, loaded or failed. The presenter itself is initialized only when
 * playback starts. After that, control visibility, play/pause and scrub/speed events feed a mode
 * switcher and a polling LoopRunner that re-renders X-Ray for the current thumb position. A
 * fadeout controller holds a keep-visible request while X-Ray is on screen. Two flags limit what
 * reset and destroy tear down.
 */
package com.amazon.avod.client.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.imdb.xray.XrayDocumentLoader;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Availability;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Status;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PluginDependentFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.control.BasePlaybackProgressEventListener;
import com.amazon.avod.playbackclient.control.PlaybackBackgroundController;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.distraction.DistractionObserver;
import com.amazon.avod.playbackclient.fadeout.FadeoutContext;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher.LayoutMode;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.playbackclient.utils.LoopRunner;
import com.amazon.avod.playbackclient.windows.FullscreenCoordinator;
import com.amazon.avod.secondscreen.xray.launcher.XrayCompanionModePresenter;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.download.XrayDataLoadListener;
import com.amazon.avod.xray.download.XrayDownloader;
import com.amazon.avod.xray.download.XrayIndexLoadStatus;
import com.amazon.avod.xray.download.XrayPlugin;
import com.amazon.avod.xray.launcher.XrayPresenter;
import com.amazon.avod.xray.launcher.XrayPresenterFactory;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Provider;

/**
 * The activity lifecycle calls in this order: initialize, then prepareForPlayback, then reset and
 * destroy. initialize must come first because prepareForPlayback reads the activity's resources.
 * The presenter initialization at playback start also casts the activity.
 */
public class PlaybackXrayFeature implements PlaybackFeature, PlaybackActivityListener, PluginDependentFeature {
    /**
     * Ref marker used when X-Ray is hidden because the controls hid or a user-started play
     * happened. A jump-to-time hide uses the ref marker supplied by the card instead.
     */
    private static final String EXTERNAL_HIDE_REF_MARKER = "plr_b_revisit";

    /**
     * This same token is passed to forceEnterFullScreen on card expansion and to
     * requestLeaveFullScreen on collapse, both only on compact devices.
     */
    private final FullscreenCoordinator.FullscreenToken mFullscreenToken = new FullscreenCoordinator.FullscreenToken(getClass().getName());

    private final XrayConfig mXrayConfig;
    private final XrayPresenter mXrayPresenter;
    private final XrayDocumentLoader mXrayDataLoader;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final CarouselCacheManager mCarouselCacheManager;
    private final PeekTiltManager mPeekTiltManager;
    private final LoopRunner.Factory mLoopRunnerFactory;

    /**
     * Assigned only by initialize. It is later cast to ComponentPageInfoHolder when the presenter
     * is initialized, so the activity must implement that interface.
     */
    private Activity mActivity;
    private MediaPlayerContext mPlayerContext;
    private FullscreenCoordinator mFullscreenCoordinator;

    /**
     * This field and all the fields below are assigned only in prepareForPlayback, and only for
     * content URLs. For any other URL type they keep their defaults of null or false.
     */
    private ViewGroup mUserControlsView;
    private RelativeLayout mXrayRootView;
    /**
     * Read from R.bool.is_compact. When true, expanding a card forces fullscreen and collapsing it
     * asks to leave.
     */
    private boolean mIsCompactDevice;
    private XrayEventReporter mQosReporter;
    private XrayDownloader mXrayDownloader;

    private FadeoutController mFadeoutController;
    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
    private PlaybackXrayModeSwitcher mXrayModeSwitcher;
    private PlaybackContext mPlaybackContext;
    private PlaybackController mPlaybackController;
    private PlaybackBackgroundController mBackgroundController;
    private UserControlsPresenter mUserControlsPresenter;
    private FadeoutContext.KeepVisibleRequestTracker mKeepVisibleRequestTracker;
    private LayoutModeSwitcher mLayoutModeSwitcher;
    private VideoControlPresenterGroup mVideoControlPresenterGroup;
    /**
     * Built in prepareForPlayback to run mXrayUpdateRunnable every getXraySceneUpdatePollMillis.
     * The same instance is shared with the mode switcher, which starts and stops it too.
     */
    private LoopRunner mXrayThumbnailLoopRunner;

    /**
     * True once prepareForPlayback has finished setting up its components.
     * {@link #reset()} should only perform teardown when this is true.
     */
    private boolean mHasPrepareCompleted = false;

    /**
     * True once playback has started and the Xray presenter has been initialized.
     * Critical components are not guaranteed to exist until playback has
     * started. {@link #destroy()} should only destroy the Xray presenter when
     * this is true.
     */
    private boolean mHasPlaybackStarted = false;

    private final LayoutModeSwitcher.LayoutModeChangeListener mLayoutModeChangeListener = new LayoutModeSwitcher.LayoutModeChangeListener() {
        @Override
        public void onModeUpdated(@Nonnull final LayoutMode mode) {
            // A switch to LayoutMode.ADS makes the fadeout gate report X-Ray as off screen, which
            // releases any keep-visible request.
            mFadeoutController.onModeUpdated(mode);
        }
    };

    /**
     * Moves Xray into the seeking state when the user scrubs or speeds while the controls are up.
     */
    private final PlaybackProgressEventListener mToggleXrayWhenSeekingProgressListener = new BasePlaybackProgressEventListener() {
        @Override
        public void onModeChanged(final Mode oldMode, final Mode newMode) {
            // Scrubbing or speeding while the controls are hidden leaves the X-Ray mode unchanged.
            if (mUserControlsPresenter.isShowing()) {
                switch (newMode) {
                    case SCRUBBING:
                    case SPEEDING:
                        // The user-action flag is ignored for SEEKING; the switcher enters the
                        // seek state whenever it is not already in it.
                        mXrayModeSwitcher.transitionToNextState(PlaybackXrayModeSwitcher.PlaybackXrayMode.SEEKING, true);
                        break;
                    case NORMAL:
                    case IDLE:
                        // No-op
                        break;
                    default:
                        // Any Mode value beyond the four handled ones throws instead of being
                        // ignored silently.
                        throw new IllegalArgumentException(String.format("Unrecognized mode %s", newMode));
                }
            }
        }
    };

    /**
     * Xray card action callback handler. For UI specific changes that may occur during various card
     * action state.
     */
    private final XrayPresenter.XrayEventListener mXrayEventListener = new XrayPresenter.XrayEventListener() {
        @Override
        public void onCardAction(final XrayCardLauncher.CardActionListener.CardAction cardAction) {
            // Only EXPANDING, EXPANDED and COLLAPSED have handlers; any other card action does
            // nothing.
            switch (cardAction) {
                case EXPANDING:
                    onCardExpanding();
                    break;
                case EXPANDED:
                    onCardExpanded();
                    break;
                case COLLAPSED:
                    onCardCollapse();
                    break;
                default:
                    // No-op
                    break;
            }
        }

        private void onCardExpanding() {
            // Requests distraction focus for this feature and switches the layout to XRAY. The
            // layout change also reaches the fadeout controller through mLayoutModeChangeListener.
            mXrayCardOnShowHideListener.onShow();
            mLayoutModeSwitcher.switchToMode(LayoutMode.XRAY);

            // The loop runner keeps running for the companion mode presenter
            if (!(mXrayPresenter instanceof XrayCompanionModePresenter)) {
                // Stops the polling loop so showXrayUI is not re-run while the card is expanded.
                // With the companion-mode presenter the loop keeps polling.
                mXrayThumbnailLoopRunner.stop();
            }

            if (mIsCompactDevice) {
                mFullscreenCoordinator.forceEnterFullScreen(mFullscreenToken);
            }
        }

        private void onCardExpanded() {
            // The shown metric fires once the card reaches EXPANDED, not when expansion starts.
            mQosReporter.reportXrayShown();
        }

        private void onCardCollapse() {
            // Releases the focus that onCardExpanding requested and returns the layout to DEFAULT.
            mXrayCardOnShowHideListener.onHide();
            mLayoutModeSwitcher.switchToMode(LayoutMode.DEFAULT);

            // Turn off peek/tilt after the Xray card is collapsed
            mPeekTiltManager.setEnabled(false);

            if (mIsCompactDevice) {
                // Pairs with forceEnterFullScreen in onCardExpanding and uses the same token.
                mFullscreenCoordinator.requestLeaveFullScreen(mFullscreenToken);
            }
        }
    };

    /**
     * Xray data load handler
     * Updates the Xray presenter as data loads, fails or completes
     */
    private final XrayDataLoadListener mXrayDataLoadListener = new XrayDataLoadListener() {
        @Override
        public void onDataLoadProgressUpdate(final XrayIndexLoadStatus progressStatus) {
            final PluginLoadStatus pluginLoadStatus = progressStatus.getLoadingStatus();
            // Progress callbacks must carry a non-terminal status, since terminal results arrive
            // through onDataResponse. A completion status here throws IllegalArgumentException.
            Preconditions.checkArgument(!Status.isCompletionStatus(pluginLoadStatus.getStatus()),
                    "By contract, we should not be getting notified of completed states");

            // Maps the load source to a profiler extra. A source missing from
            // ACCEPTED_LOADING_SOURCES gives null and fails the next check.
            final Extra sourceExtra = PlaybackXrayMetrics.ACCEPTED_LOADING_SOURCES.get(pluginLoadStatus.getSource());
            Preconditions.checkArgument(sourceExtra != null, "By contract, we should not be getting a loading source we don't know about");

            // If we have the X-Ray data available, then the Xray experience should be available during Progress
            if (pluginLoadStatus.getAvailability() == Availability.AVAILABLE) {
                // A progress update whose data is not yet AVAILABLE only records the source metric
                // below.
                onDataExists();
            }
            Profiler.trigger(PlaybackXrayMetrics.XRAY_DATA_SOURCE, sourceExtra);
        }

        // X-Ray data exists and is loading
        private void onDataExists() {
            // Display uninitialized x-ray UI (indicating loading state)
            mXrayPresenter.onDataLoading();
            // Listeners added here are removed in onNoDataAvailable (the progress listener only)
            // or in reset once playback has started. This step can run again for every AVAILABLE
            // progress update.
            mKeepVisibleRequestTracker.resetFadeout();

            // Listen for Playback UI visibility changes and Seeks.
            mUserControlsPresenter.addOnShowHideListener(mOnShowHideListener);
            // Lets scrub and speed mode changes put X-Ray into its seek state while the controls
            // are visible.
            mPlaybackContext.getPlaybackController().getEventDispatch().addPlaybackProgressEventListener(mToggleXrayWhenSeekingProgressListener);

            // Show X-Ray for the current position if the controls are visible
            showXrayUI();
        }

        // Terminal status detected.
        @Override
        public void onDataResponse(final XrayIndexLoadStatus result) {
            final PluginLoadStatus pluginLoadStatus = result.getLoadingStatus();
            // Availability is reported with user-allowed set to true for every terminal response,
            // before the status is checked. Plugin errors are also reported when the status is
            // ERRORED.
            mQosReporter.reportEnabled(result, mPlayerContext.getXrayUrl());

            // A terminal callback must carry a completion status; a non-terminal one throws
            // IllegalArgumentException.
            Preconditions.checkArgument(
                    Status.isCompletionStatus(pluginLoadStatus.getStatus()), "By contract, we should not be getting notified of completed states");

            DLog.logf("Got Xray data response: %s", result);

            final XrayIndex index = result.getIndex();
            // A non-null index counts as success whatever the status says. The status is examined
            // only when the index is null.
            if (index != null) {
                // Success!
                onDataLoaded(index);
            } else {
                // When the index is null, the presenter is told loading failed. An ERRORED status
                // is then logged by source. Any other status whose availability is not UNAVAILABLE
                // is logged as an invalid state. A plain UNAVAILABLE result is not logged.
                onNoDataAvailable();

                if (pluginLoadStatus.getStatus() == Status.ERRORED) {
                    onDataError(pluginLoadStatus.getSource());
                } else if (pluginLoadStatus.getAvailability() != Availability.UNAVAILABLE) {
                    logBadStatus();
                }
            }
        }

        // Call only if Xray Data exists
        private void onDataLoaded(@Nonnull final XrayIndex xrayIndex) {
            // First, update the UI data and controllers
            mXrayPresenter.onDataLoaded(xrayIndex);
            // The presenter gets the index first. The fadeout state and the background controller
            // are then updated, so that they follow data that is already shown.
            mKeepVisibleRequestTracker.resetFadeout();
            // Marks data as received in the fadeout gate. The gate then counts X-Ray as on screen
            // unless the layout is in ADS.
            mFadeoutController.onXrayDataReceived();
            mBackgroundController.onXrayDataLoaded(mLayoutModeSwitcher.getCurrentLayoutMode());

            // While playing, the loop runner keeps the scene in step with the moving position.
            // When paused, the position is fixed, so a single render is enough. showXrayUI still
            // renders nothing while the controls are hidden.
            if (mPlaybackController.isPlaying()) {
                // If playback is already progressing, start runner to show initial X-Ray data.
                mXrayThumbnailLoopRunner.start();
            } else {
                // else (playback is paused), show X-Ray for the current position.
                showXrayUI();
            }
        }

        // Data is not available, update UI status to show error
        private void onNoDataAvailable() {
            // With no data there is nothing to swap into a seek state, so the seek listener is
            // dropped here. The show/hide listener stays registered until reset.
            mPlaybackContext.getPlaybackController().getEventDispatch()
                .removePlaybackProgressEventListener(mToggleXrayWhenSeekingProgressListener);
            // Turn off Xray buttons.
            mXrayPresenter.onDataFailedLoading();
        }

        // NETWORK failures log the X-Ray URL and DISK failures log the ASIN. Any other source is
        // logged as an invalid state.
        private void onDataError(final Source source) {
            if (Source.NETWORK == source) {
                DLog.errorf("Error downloading Xray data for url %s", mPlayerContext.getXrayUrl());
            } else if (Source.DISK == source) {
                DLog.errorf("Error reading downloaded Xray file for %s", mPlayerContext.getAsin());
            } else {
                logBadStatus();
            }
        }

        private void logBadStatus() {
            DLog.errorf("Xray reached an invalid state");
        }
    };

    private final OnJumpToTimeListener mOnJumpToTimeListener = new OnJumpToTimeListener() {

        @Override
        public void onJumpToTime(final String refMarker, final long timeMillis) {
            // Hides the card with the ref marker from the card itself, then seeks and resumes
            // playback.
            mXrayPresenter.hideImmediately(refMarker);
            // timeMillis is narrowed to int, so the target must fit in int milliseconds, which is
            // about 24.8 days.
            mPlaybackController.setThumbPosition((int) timeMillis);
            // The thumb position must be set before seekToThumbPosition, which seeks to that
            // stored position.
            mPlaybackController.seekToThumbPosition();
            mPlaybackController.play();
        }
    };

    /**
     * Shows and hide the Xray UI.
     * <p>
     * The Xray UI is shown / hidden with the Playback UI when the user taps on the video.
     */
    private final UserControlsPresenter.OnShowHideListener mOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        /**
         * On show Xray UI, start the update loop.
         */
        @Override
        public void onShow() {
            // Do not show Xray if the trickplay seek bar is focused
            if (!mXrayModeSwitcher.inSeekState()) {
                // Renders X-Ray at once for the current position, then starts the loop for later
                // updates. While seeking, both steps are skipped and the seek-end transition
                // re-renders instead.
                showXrayUI();
                mXrayThumbnailLoopRunner.start();
            }
        }

        /**
         * On hide Xray UI, stop the update loop and hide the Xray card immediately.
         */
        @Override
        public void onHide() {
            // Leave Xray alone while seeking
            if (!mXrayModeSwitcher.inSeekState()) {
                // Hides the card without animation, tagged with the external ref marker, and stops
                // polling. While seeking, both steps are skipped.
                mXrayPresenter.hideImmediately(EXTERNAL_HIDE_REF_MARKER);
                mXrayThumbnailLoopRunner.stop();
            }
        }
    };

    /**
     * Xray's play/pause callbacks
     * <p>
     * Sets the current state and display of Xray
     */
    private final OnPlayPauseListener mOnPlayPauseListener = new OnPlayPauseListener() {
        @Override
        public void onPlay(final boolean isUserAction) {
            // Play/pause callbacks pass the user-action flag through. The switcher uses it to
            // ignore user input during a seek and to decide whether a play should hide the card.
            mXrayModeSwitcher.transitionToNextState(PlaybackXrayModeSwitcher.PlaybackXrayMode.PLAYING, isUserAction);
        }

        @Override
        public void onPause(final boolean isUserAction) {
            mXrayModeSwitcher.transitionToNextState(PlaybackXrayModeSwitcher.PlaybackXrayMode.PAUSED, isUserAction);
        }
    };

    /**
     * Run by mXrayThumbnailLoopRunner on each poll interval. Each run re-checks the control
     * visibility and the seek state.
     */
    private final Runnable mXrayUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            showXrayUI();
        }
    };
    /**
     * Playback listener to determine when playback is ready.
     * This will be used to initialize the Xray presenter
     */
    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // The presenter cannot be initialized before this callback. Until it arrives, touch,
            // back and connectivity events bypass the presenter.
            initializeAndFetchDataOnPlaybackStart();
        }
    };

    /**
     * Listener to show and hide the Xray card as appropriate.
     */
    private final UserControlsPresenter.OnShowHideListener mXrayCardOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        /**
         * Callback triggered after the Xray card finished a show action.
         * Requests distraction focus for the card
         */
        @Override
        public void onShow() {
            // Passes this feature as the focus owner, so that releaseFocus(this) in onHide
            // releases the same request.
            mPlaybackFeatureFocusManager.requestFocus(
                    PlaybackXrayFeature.this, PlaybackFeatureFocusManager.FocusType.DISTRACTION, DistractionObserver.ReleaseAction.PAUSE);
        }

        /**
         * Callback triggered after the Xray card finished a hide action.
         * Releases focus over the card
         */
        @Override
        public void onHide() {
            mPlaybackFeatureFocusManager.releaseFocus(PlaybackXrayFeature.this);
        }
    };

    /**
     * Trickplay plugin load handler. Passes the trickplay plugin result to the Xray presenter when it
     * needs trickplay data.
     */
    private final PlaybackContentPluginManager.PlaybackContentPluginExecutorListener mTrickplayPluginLoadListener = new PlaybackContentPluginManager.PlaybackContentPluginExecutorListener() {
        @Override
        public void onPluginStart(final ContentFetcherPlugin plugin) { /* noop */ }

        @Override
        public void onPluginFinish(final ContentFetcherPlugin plugin) {
            // Only TrickplayPlugin results are handled. Completions from any other plugin are
            // logged and ignored.
            if (!(plugin instanceof TrickplayPlugin)) {
                DLog.warn("Received plugin completion for unexpected plugin.");
                return;
            }

            // The listener is registered in prepareForPlayback only when the presenter implements
            // TrickplayDataLoadListener, so this check and the cast below hold for each callback
            // that arrives.
            Preconditions.checkState(mXrayPresenter instanceof TrickplayDataLoadListener,
                    "We should only register for trickplay data if xray needs it.");
            final TrickplayDataLoadListener listener = (TrickplayDataLoadListener) mXrayPresenter;
            final TrickplayPlugin trickplayPlugin = (TrickplayPlugin) plugin;
            final TrickplayPlugin.TrickplayLoadingResponse response = trickplayPlugin.getResult();
            Optional<TrickplayIndex> optionalIndex = response.getTrickplayIndex();
            // An absent index tells the presenter to skip thumbnails. A present one hands the
            // index over for display.
            if (!optionalIndex.isPresent()) {
                DLog.log("No trickplay data; images will not be shown");
                listener.onTrickplayUnavailable();
            } else {
                DLog.log("Trickplay data available for Xray");
                listener.onTrickplayReady(optionalIndex.get());
            }
        }
    };

    /**
     * Test constructor that receives every collaborator directly. None of them is null-checked
     * here.
     */
    @VisibleForTesting
    PlaybackXrayFeature(final XrayConfig config,
                        final OfflineTransitionFeature offlineTransitionFeature,
                        final CarouselCacheManager carouselCacheManager,
                        final XrayDocumentLoader xrayLoader,
                        final XrayPresenter xrayPresenter,
                        final PeekTiltManager peekTiltManager,
                        final LoopRunner.Factory loopRunnerFactory) {
        mXrayConfig = config;
        mXrayPresenter = xrayPresenter;
        mXrayDataLoader = xrayLoader;
        mOfflineTransitionFeature = offlineTransitionFeature;
        mCarouselCacheManager = carouselCacheManager;
        mPeekTiltManager = peekTiltManager;
        mLoopRunnerFactory = loopRunnerFactory;

    }

    /**
     * Production constructor. It builds the carousel cache and document loader from the
     * NetworkConnectionManager singleton, takes the XrayConfig singleton, and creates a fresh
     * LoopRunner factory.
     */
    public PlaybackXrayFeature(final Context context,
                               final OfflineTransitionFeature offlineTransitionFeature,
                               final DrawableSupplierFactory drawableSupplierFactory,
                               final XrayPresenter xrayPresenter,
                               final PeekTiltManager peekTiltManager) {
        this(
                XrayConfig.getInstance(),
                offlineTransitionFeature,
                new CarouselCacheManager(NetworkConnectionManager.getInstance(), drawableSupplierFactory),
                new XrayDocumentLoader(context, NetworkConnectionManager.getInstance(), XrayConfig.getInstance()),
                xrayPresenter,
                peekTiltManager,
                new LoopRunner.Factory()
        );
    }

    @Override
    public void initialize(final Activity activity) {
        // Only stores the activity. Everything else waits for prepareForPlayback.
        mActivity = activity;
    }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        // Wraps the session's metric reporter in an XrayEventReporter. The test overload accepts
        // any reporter instead.
        prepareForPlayback(playbackContext, new XrayEventReporter(playbackContext.getPlaybackMetricReporter()));
    }

    @VisibleForTesting
    void prepareForPlayback(@Nonnull final PlaybackContext playbackContext, @Nonnull XrayEventReporter qosReporter) {
        // Only fetch Xray data for content URLs
        final UrlType contentUrlType = playbackContext.getMediaPlayerContext().getContentUrlType();
        // Non-content URLs return before any field is assigned. Both flags stay false, so reset
        // and destroy do nothing. The touch, key and menu handlers find mFadeoutController null
        // and skip it.
        if (!UrlType.isContent(contentUrlType)) {
            DLog.log("Not fetching X-Ray data - not content.");
            return;
        }

        // The reporter and context are null-checked only after the URL type has been read from
        // playbackContext. A null context would therefore fail earlier, with a
        // NullPointerException.
        mQosReporter = Preconditions.checkNotNull(qosReporter, "XrayEventReporter");
        mPlaybackContext = Preconditions.checkNotNull(playbackContext, "PlaybackContext");
        mPlayerContext = mPlaybackContext.getMediaPlayerContext();
        mPlaybackController = mPlaybackContext.getPlaybackController();
        mBackgroundController = mPlaybackContext.getBackgroundController();
        mKeepVisibleRequestTracker = mPlaybackContext.getFadeoutContext().getKeepVisibleRequestTracker();
        mPlaybackFeatureFocusManager = mPlaybackContext.getPlaybackFeatureFocusManager();
        mUserControlsPresenter = mPlaybackContext.getPlaybackPresenters().getUserControlsPresenter();
        mLayoutModeSwitcher = mPlaybackContext.getPlaybackPresenters().getLayoutModeSwitcher();
        mVideoControlPresenterGroup = mPlaybackContext.getPlaybackPresenters().getVideoControlPresenterGroup();
        mUserControlsView = mPlaybackContext.getUserControlsView();
        mFullscreenCoordinator = mPlaybackContext.getFullscreenCoordinator();
        // Looks up the dedicated X-Ray container inside the user controls view. The cast means
        // both the container and the fallback view must be RelativeLayouts.
        mXrayRootView = (RelativeLayout) mUserControlsView.findViewById(R.id.ContainerXRayViews);
        // The runner is created here but not started. Data callbacks, show events and the mode
        // switcher start and stop it later.
        mXrayThumbnailLoopRunner = mLoopRunnerFactory.newLoopRunner(mXrayConfig.getXraySceneUpdatePollMillis(), mXrayUpdateRunnable);

        // Fall back to the user controls view when there is no dedicated Xray container
        if (mXrayRootView == null) {
            mXrayRootView = (RelativeLayout) mUserControlsView;
        }

        // Both registrations are undone in reset whenever mHasPrepareCompleted is true.
        mLayoutModeSwitcher.addModeChangeListener(mLayoutModeChangeListener);
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStartListener);

        mFadeoutController = new FadeoutController(mKeepVisibleRequestTracker);
        // The switcher shares the presenter, loop runner, controls presenter and playback
        // controller with this feature. Its start and stop calls and the feature's own calls act
        // on the same runner.
        mXrayModeSwitcher = new PlaybackXrayModeSwitcher(mXrayPresenter, mXrayThumbnailLoopRunner, mUserControlsPresenter, mPlaybackController);

        if (mXrayPresenter instanceof TrickplayDataLoadListener) {
            // Add trickplay plugin execution listener
            DLog.log("Registering for Trickplay data on Chapter navigation");
            playbackContext.getPlaybackContentPluginManager().registerListener(TrickplayPlugin.class,
                    mTrickplayPluginLoadListener);
        }

        // Requires initialize to have run; with a null mActivity this line throws.
        mIsCompactDevice = mActivity.getResources().getBoolean(R.bool.is_compact);

        // All components are initialized at this point.
        mHasPrepareCompleted = true;

        // Download the Xray data. This will notify Xray listener asynchronously when the Xray
        // data is successfully fetched.
        mXrayDownloader = new XrayDownloader(mXrayDataLoader);
        // Download starts last because its callbacks read the fields assigned above. It is the
        // step that eventually triggers onDataProgressUpdate and onDataResponse.
        mXrayDownloader.prepare(mXrayDataLoadListener, playbackContext.getPlaybackContentPluginManager(), mPlayerContext.getXrayUrl());
    }

    private void initializeAndFetchDataOnPlaybackStart() {
        // The activity must implement ComponentPageInfoHolder; otherwise this cast throws
        // ClassCastException.
        final ComponentPageInfoHolder playbackPageInfoHolder = (ComponentPageInfoHolder) mActivity;
        mXrayPresenter.initialize(
                mActivity,
                playbackPageInfoHolder,
                mOfflineTransitionFeature,
                mCarouselCacheManager,
                mXrayRootView,
                mXrayEventListener,
                mOnJumpToTimeListener,
                mPlayerContext,
                mPeekTiltManager);

        // The flag is set only after presenter initialization, so touch, back, connectivity, reset
        // and destroy reach the presenter only once it is initialized.
        mHasPlaybackStarted = true;
        // Play/pause callbacks reach the mode switcher only from this point onward.
        mVideoControlPresenterGroup.addOnPlayPauseListener(mOnPlayPauseListener);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The fadeout controller exists only after prepareForPlayback on content. Returning false
        // leaves the event unconsumed for other handlers.
        if (mFadeoutController != null) {
            mFadeoutController.onUserInteraction();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Before playback starts, the event is left unconsumed. Afterwards, the presenter decides
        // whether to consume it.
        return !hasPlaybackStarted() ? false : mXrayPresenter.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (mFadeoutController != null) {
            mFadeoutController.onUserInteraction();
        }
        return false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        if (mFadeoutController != null) {
            mFadeoutController.onUserInteraction();
        }
        return false;
    }

    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
        if (hasPlaybackStarted()) {
            // The presenter receives only whether the new network allows full access. The previous
            // network is not used.
            mXrayPresenter.onConnectivityChange(toNetwork.getNetworkState().isFullNetworkAccessState());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Before playback starts, back is not consumed. Afterwards, the presenter decides, for
        // example whether it has a card to close.
        return !hasPlaybackStarted() ? false : mXrayPresenter.onBackPressed();
    }

    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType type, final boolean isPlugged) {
        // No-op, only override to satisfy interface
    }

    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType type, final boolean isPlugged) {
        // No-op, only override to satisfy interface
    }

    @Override
    public void reset() {
        // The first block undoes the listeners registered in prepareForPlayback. The second block
        // undoes the work from playback start and the data callbacks: it resets the presenter and
        // downloader, stops polling and removes the listeners. The flags themselves are not
        // cleared here.
        if (hasPrepareCompleted()) {
            mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mPlaybackStartListener);
            mLayoutModeSwitcher.removeModeChangeListener(mLayoutModeChangeListener);
        }

        if (hasPlaybackStarted()) {
            mXrayPresenter.reset();
            mXrayDownloader.reset();
            mXrayThumbnailLoopRunner.stop();
            mUserControlsPresenter.removeOnShowHideListener(mOnShowHideListener);
            mVideoControlPresenterGroup.removeOnPlayPauseListener(mOnPlayPauseListener);
            mPlaybackContext.getPlaybackController().getEventDispatch().removePlaybackProgressEventListener(mToggleXrayWhenSeekingProgressListener);
        }
    }

    @Override
    public void destroy() {
        if (hasPlaybackStarted()) {
            // The presenter is destroyed only if it was initialized at playback start.
            mXrayPresenter.destroy();
        }
    }

    @Override
    public ImmutableSet<Class<? extends ContentFetcherPlugin>> getPluginDependencies() {
        // Declares that this feature needs both the X-Ray and the trickplay plugins. A new set is
        // built on each call.
        return new ImmutableSet.Builder<Class<? extends ContentFetcherPlugin>>().add(XrayPlugin.class).add(TrickplayPlugin.class).build();
    }

    private boolean hasPrepareCompleted() {
        return mHasPrepareCompleted;
    }

    private boolean hasPlaybackStarted() {
        return mHasPlaybackStarted;
    }

    private void showXrayUI() {
        // Renders only when the controls are visible and no seek is in progress. The thumb
        // position is used, so X-Ray follows the scrubber position rather than some other playback
        // time.
        if (mUserControlsPresenter.isShowing() && !mXrayModeSwitcher.inSeekState()) {
            final int timeInMillis = mPlaybackController.getThumbPosition();
            mXrayPresenter.showForTime(timeInMillis);
        }
    }

    /**
     * Interface representing classes capable of supplying trickplay data for consumption by the
     * Xray UI component.
     */
    public interface TrickplayDataLoadListener {
        /**
         * Notifies the caller that trickplay images are ready and that the corresponding index file
         * can be used.
         *
         * @param index
         *    An {@link com.amazon.avod.playbackclient.trickplay.TrickplayIndex} that contains
         *    information about downloaded image thumbnails.
         */
        void onTrickplayReady(final @Nonnull TrickplayIndex index);

        /**
         * Notifies the caller that trickplay images are not available and clients should avoid
         * attempting to display thumbnails.
         */
        void onTrickplayUnavailable();
    }

    /**
     * Tracks the playback state relevant to Xray and updates the Xray presenter on transitions.
     *
     * While in {@link PlaybackXrayMode#SEEKING}, user initiated {@link PlaybackXrayMode#PLAYING} and
     * {@link PlaybackXrayMode#PAUSED} transitions are ignored.
     */
    static class PlaybackXrayModeSwitcher {
        /**
         * UNKNOWN is the starting state and also the state right after a seek ends. It is neither
         * playing nor paused, so the next play or pause transition is always applied.
         */
        enum PlaybackXrayMode {
            PLAYING,
            PAUSED,
            UNKNOWN,
            SEEKING,
        }

        private PlaybackXrayMode mLastState = PlaybackXrayMode.UNKNOWN;
        private final XrayPresenter mXrayPresenter;
        private final LoopRunner mXrayThumbnailLoopRunner;
        private final UserControlsPresenter mUserControlsPresenter;
        private final PlaybackController mPlaybackController;

        PlaybackXrayModeSwitcher(@Nonnull final XrayPresenter xrayPresenter,
                                 @Nonnull final LoopRunner xrayThumbnailLoopRunner,
                                 @Nonnull final UserControlsPresenter userControlsPresenter,
                                 @Nonnull final PlaybackController playbackController) {
            mXrayPresenter = Preconditions.checkNotNull(xrayPresenter, "Xray presenter cannot be null");
            mXrayThumbnailLoopRunner = Preconditions.checkNotNull(xrayThumbnailLoopRunner, "LoopRunner cannot be null");
            mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "UserControlsPresenter cannot be null");
            mPlaybackController = Preconditions.checkNotNull(playbackController, "PlaybackController cannot be null");
        }

        public boolean inSeekState() {
            return mLastState == PlaybackXrayMode.SEEKING;
        }

        public boolean inPlayState() {
            return mLastState == PlaybackXrayMode.PLAYING;
        }

        public boolean inPauseState() {
            return mLastState == PlaybackXrayMode.PAUSED;
        }

        /**
         * Example: in SEEKING, a user pause (isUserAction true) is dropped and the state stays
         * SEEKING. A non-user pause first ends the seek: the state becomes UNKNOWN, onSeekEnd runs
         * and showForTime is called if the controls show. It then enters PAUSED and stops the
         * loop. SEEKING requests are applied whatever the flag says.
         */
        public void transitionToNextState(final PlaybackXrayMode nextState, final boolean isUserAction) {
            switch (nextState) {
                case PLAYING:
                    if (!(inSeekState() && isUserAction)) {
                        // If user is doing something while seeking, ignore it!
                        // Xray has already decided to ignore user input after entering seek state
                        transitionToSeekEndState();
                        transitionToPlayState(isUserAction);
                    }
                    break;
                case PAUSED:
                    if (!(inSeekState() && isUserAction)) {
                        // If user is doing something while seeking, ignore it!
                        // XRay has already decided to ignore user input after entering seek state
                        transitionToSeekEndState();
                        transitionToPauseState(isUserAction);
                    }
                    break;
                case SEEKING:
                    transitionToSeekStartState();
                    break;
                default:
                    break;
            }
        }

        /**
         * Idempotent: a second SEEKING request while already seeking does not call onSeekStart
         * again or stop the runner again.
         */
        private void transitionToSeekStartState() {
            if (!inSeekState()) {
                mLastState = PlaybackXrayMode.SEEKING;
                mXrayPresenter.onSeekStart();
                mXrayThumbnailLoopRunner.stop();
            }
        }

        /**
         * Does nothing outside a seek. Clearing to UNKNOWN lets the following play or pause
         * transition apply even if the same state was held before the seek.
         */
        private void transitionToSeekEndState() {
            if (inSeekState()) {
                mLastState = PlaybackXrayMode.UNKNOWN;
                // With the controls hidden, only the state is cleared; the presenter gets no
                // seek-end call and no re-render.
                if (mUserControlsPresenter.isShowing()) {
                    mXrayPresenter.onSeekEnd();
                    final int timeInMillis = mPlaybackController.getThumbPosition();
                    mXrayPresenter.showForTime(timeInMillis);
                }
            }
        }

        /**
         * A repeated play notification is logged and ignored, so the card is not hidden twice and
         * the runner is not restarted.
         */
        private void transitionToPlayState(final boolean isUserAction) {
            if (inPlayState()) {
                DLog.devf("Ignoring playing callback (from user = %s). Already have been notified.",
                        isUserAction);
            } else {
                mLastState = PlaybackXrayMode.PLAYING;
                // Only hide the card if the action is initiated by a user
                if (isUserAction) {
                    // Only user-started plays hide the card. A programmatic play, such as after a
                    // jump-to-time, leaves the card state to its own caller.
                    mXrayPresenter.hideImmediately(EXTERNAL_HIDE_REF_MARKER);
                }
                mXrayThumbnailLoopRunner.start();
            }
        }

        /**
         * A repeated pause is ignored. Otherwise polling stops, since the position no longer
         * advances.
         */
        private void transitionToPauseState(final boolean isUserAction) {
            if (inPauseState()) {
                DLog.devf("Ignoring paused callback (from user = %s). Already have been notified.",
                        isUserAction);
            } else {
                mLastState = PlaybackXrayMode.PAUSED;
                mXrayThumbnailLoopRunner.stop();
            }
        }
    }

    /**
     * Simple helper class that hides the checks and balances of managing a {@link FadeoutContext}
     * keep-visible request token.
     */
    @VisibleForTesting
    @NotThreadSafe
    static class KeepVisibleRequest {
        /**
         * One token per instance. mRequestMade makes makeRequest and releaseRequest idempotent, so
         * the tracker never holds more than one request from this instance.
         */
        private final FadeoutContext.Token mToken = new FadeoutContext.Token("x-ray loaded");
        private final FadeoutContext.KeepVisibleRequestTracker mTracker;
        private boolean mRequestMade = false;

        KeepVisibleRequest(@Nonnull final FadeoutContext.KeepVisibleRequestTracker tracker) {
            mTracker = Preconditions.checkNotNull(tracker);
        }

        public void makeRequest() {
            if (!mRequestMade) {
                mTracker.makeRequest(mToken);
                mRequestMade = true;
            }
        }

        public void releaseRequest() {
            if (mRequestMade) {
                mTracker.releaseRequest(mToken);
                mRequestMade = false;
            }
        }
    }

    /**
     * Helper class that tracks whether Xray is currently on screen.
     */
    @VisibleForTesting
    @NotThreadSafe
    static class FadeoutGate {
        /**
         * Starts in DEFAULT with no data received, so isXrayOnScreen is false until data arrives.
         */
        private LayoutMode mLayoutMode = LayoutMode.DEFAULT;
        private boolean mXrayDataReceived = false;

        public void onModeUpdated(final LayoutMode mode) {
            mLayoutMode = mode;
        }

        public void onXrayDataReceived() {
            mXrayDataReceived = true;
        }

        public boolean isXrayOnScreen() {
            // Example: after data is received, mode XRAY or DEFAULT gives true and mode ADS gives
            // false. Before any data, every mode gives false.
            return mXrayDataReceived && mLayoutMode != LayoutMode.ADS;
        }
    }

    /**
     * A helper class that keeps track of the the various states which dictate whether
     * fade-out should be holding off or proceeding with the hide.
     */
    @VisibleForTesting
    @NotThreadSafe
    static class FadeoutController {
        private final FadeoutGate mFadeoutGate;
        private final KeepVisibleRequest mKeepVisibleRequest;

        FadeoutController(@Nonnull final FadeoutContext.KeepVisibleRequestTracker tracker) {
            this(new FadeoutGate(), new KeepVisibleRequest(tracker));
        }

        @VisibleForTesting
        FadeoutController(@Nonnull final FadeoutGate fadeoutGate, @Nonnull final KeepVisibleRequest keepVisibleRequest) {
            mFadeoutGate = Preconditions.checkNotNull(fadeoutGate);
            mKeepVisibleRequest = Preconditions.checkNotNull(keepVisibleRequest);
        }

        /**
         * Each state change re-evaluates visibility and releases the request once X-Ray is off
         * screen. Requests themselves are made only on user interaction.
         */
        public void onModeUpdated(final LayoutMode mode) {
            mFadeoutGate.onModeUpdated(mode);
            releaseIfNotOnScreen();
        }

        public void onXrayDataReceived() {
            mFadeoutGate.onXrayDataReceived();
            releaseIfNotOnScreen();
        }

        /**
         * Touches, key presses and menu presses keep the controls from fading only while X-Ray
         * data is loaded and no ad layout is shown.
         */
        public void onUserInteraction() {
            if (mFadeoutGate.isXrayOnScreen()) {
                mKeepVisibleRequest.makeRequest();
            }
        }

        private void releaseIfNotOnScreen() {
            if (!mFadeoutGate.isXrayOnScreen()) {
                mKeepVisibleRequest.releaseRequest();
            }
        }
    }

    /**
     * A helper class that reports metrics related to the Xray card.
     */
    @VisibleForTesting
    static class XrayEventReporter {
        /**
         * Metric names sent through MetricEventReporter: one for the card-shown event, two for
         * availability flags, and a plugin name for errors.
         */
        static final String SHOW_XRAY_EVENT_NAME = "DrakeUIShown";
        static final String XRAY_FOR_TITLE = "XrayForTitle";
        static final String XRAY_FOR_USER = "XrayForUser";
        static final String XRAY_PLUGIN_NAME = "Xray";
        private final MetricEventReporter mEventReporter;

        public XrayEventReporter(@Nonnull final MetricEventReporter eventReporter) {
            mEventReporter = Preconditions.checkNotNull(eventReporter, "Event reporter cannot be null");
        }

        public void reportXrayShown() {
            // Only the event name is sent; the remaining metric arguments are null.
            mEventReporter.reportMetric(SHOW_XRAY_EVENT_NAME, null, null, null);
        }

        /**
         * Always reports the user as allowed. Title availability and errors come from the load
         * result.
         */
        public void reportEnabled(@Nonnull final XrayIndexLoadStatus xrayLoadResult, @Nullable final String url) {
            report(xrayLoadResult, true, url);
        }

        private void report(@Nonnull final XrayIndexLoadStatus xrayLoadResult, final boolean isUserAllowed,
                            @Nullable final String url) {
            final PluginLoadStatus loadStatus = xrayLoadResult.getLoadingStatus();

            // Title availability is true only for AVAILABLE; the user flag is sent as given.
            mEventReporter.reportPluginAvailability(XRAY_FOR_TITLE, loadStatus.getAvailability() == Availability.AVAILABLE);
            mEventReporter.reportPluginAvailability(XRAY_FOR_USER, isUserAllowed);

            // Errors are reported only for ERRORED. A null url appears as "null" in the note,
            // because String.format renders null arguments that way.
            if (loadStatus.getStatus() == Status.ERRORED) {
                final String note = String.format(
                        "X-Ray URL = [%s]",
                        url);
                mEventReporter.reportPluginError(
                        XRAY_PLUGIN_NAME,
                        loadStatus.getErrorType(),
                        "Failed to download or parse X-Ray during playback",
                        note);
            }
        }
    }

    /**
     * Provides {@link PlaybackXrayFeature} instances.
     */
    public static class FeatureProvider implements Provider<PlaybackXrayFeature> {
        private final Context mContext;
        private final XrayPresenterFactory mXRayPresenterFactory;
        private final OfflineTransitionFeature mOfflineTransitionFeature;
        private final ItemFactory mItemFactory;
        private final MarketplaceResourceProvider mMarketplaceResourceProvider;
        private final ClickListenerFactory mClickListenerFactory;
        private final DrawableSupplierFactory mDrawableSupplierFactory;
        private final PeekTiltManager mPeekTiltManager;

        public FeatureProvider(@Nonnull final Context context,
                               @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                               @Nonnull final ItemFactory itemFactory,
                               @Nonnull final MarketplaceResourceProvider marketplaceResourceProvider,
                               @Nonnull final ClickListenerFactory clickListenerFactory,
                               @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                               @Nonnull final PeekTiltManager peekTiltManager,
                               @Nonnull final XrayPresenterFactory xrayPresenterFactory) {
            // Every collaborator is null-checked here, so a get() call cannot fail on a missing
            // dependency held by the provider.
            mContext = Preconditions.checkNotNull(context, "context cannot be null");
            mXRayPresenterFactory = Preconditions.checkNotNull(xrayPresenterFactory, "xrayPresenterFactory cannot be null");
            mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "offlineTransitionFeature cannot be null");
            mItemFactory = Preconditions.checkNotNull(itemFactory, "itemFactory cannot be null");
            mMarketplaceResourceProvider = Preconditions.checkNotNull(marketplaceResourceProvider, "marketplaceResourceProvider cannot be null");
            mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "clickListenerFactory cannot be null");
            mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "drawableSupplierFactory cannot be null");
            mPeekTiltManager = Preconditions.checkNotNull(peekTiltManager, "peekTiltManager cannot be null");
        }

        @Override
        public PlaybackXrayFeature get() {
            // Each get() builds a new popup menu factory and presenter, so features from this
            // provider never share an XrayPresenter.
            final XrayPopupMenuFactory xrayPopupMenuFactory = new XrayPopupMenuFactory(NetworkConnectionManager.getInstance(), mItemFactory);
            final XrayPresenter xRayPresenter = mXRayPresenterFactory.create(
                    mContext,
                    mItemFactory,
                    mMarketplaceResourceProvider,
                    mClickListenerFactory,
                    mDrawableSupplierFactory,
                    xrayPopupMenuFactory);
            // Uses the public constructor, which creates its own carousel cache, document loader
            // and loop runner factory around the new presenter.
            return new PlaybackXrayFeature(
                    mContext,
                    mOfflineTransitionFeature,
                    mDrawableSupplierFactory,
                    xRayPresenter,
                    mPeekTiltManager);
        }
    }

}
