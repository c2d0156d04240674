/*
 * Handles top-level user input during playback and decides how the playback controls stay visible.
 * initialize must run first: it stores the activity and lets the factory fetch the accessibility
 * service. prepareForPlayback then wires the presenters, the key handler and a visibility
 * controller, which is chosen by whether touch exploration is on; it sets the active flag last,
 * and reset undoes that wiring. While the feature is active, each key or touch event goes first to
 * the visibility controller, and the key handler or video controls presenter supplies the result.
 * An ad listener points the play/pause presenter and key handler at each ad clip's controller, and
 * points them back at the content controller when the ad break ends.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature.PlugType;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.control.BasePlaybackProgressEventListener;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener.Mode;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.fadeout.FadeoutContext.KeepVisibleRequestTracker;
import com.amazon.avod.playbackclient.fadeout.FadeoutContext.Token;
import com.amazon.avod.playbackclient.fadeout.KeepVisibleInputHandler;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher.LayoutMode;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher.LayoutModeChangeListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.presenters.impl.SpeedSkipController;
import com.amazon.avod.playbackclient.presenters.impl.SpeedSkipPresenter;
import com.amazon.avod.playbackclient.usercontrols.UserControlsKeyHandler;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * This {@link PlaybackFeature} is responsible for top-level user input handling and controls visibility management.
 */
public class PlaybackUserControlsFeature implements PlaybackFeature, PlaybackActivityListener {

    private final SpeedSkipController mSpeedSkipController;
    private final UserControlsKeyHandler mUserControlsKeyHandler;
    /**
     * Kept so the ad listener can restore these content ref markers once an ad break ends.
     */
    private final PlaybackRefMarkers mPlaybackRefMarkers;
    /**
     * Must have initialize(Context) called before it can create a controller.
     */
    private final VisibilityControllerFactory mVisibilityControllerFactory;

    // Initialized in {@link #prepareForPlayback}.
    private VideoClientPresentation mVideoClientPresentation;
    /**
     * This and the presenters below come from the PlaybackContext and stay null until
     * prepareForPlayback runs.
     */
    private VideoControlPresenterGroup mVideoControlsPresenter;
    private SpeedSkipPresenter mSpeedSkipPresenter;
    private PlayPausePresenter mPlayPausePresenter;
    private PlaybackQualityPresenter mPlaybackQualityPresenter;

    /**
     * Set in initialize and passed to the speed skip controller and play/pause presenter in
     * prepareForPlayback, so initialize has to come first.
     */
    private Activity mActivity;
    /**
     * Non-null only between prepareForPlayback and reset; the input methods read it only while
     * mIsFeatureActive is true.
     */
    private VisibilityController mVisibilityController = null;

    // Tracks whether this feature is currently processing events.
    private boolean mIsFeatureActive;

    /**
     * Factory class for creating VisibilityController instances specific to the given playback environment.
     */
    @VisibleForTesting
    static class VisibilityControllerFactory {
        // Created and initialized by the factory.
        private AccessibilityManager mAccessibilityManager;

        public void initialize(@Nonnull final Context context) {
            mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        @Nonnull
        public VisibilityController createVisibilityController(@Nonnull final PlaybackContext playbackContext) {
            // Throws IllegalStateException if initialize was never called or getSystemService
            // returned null.
            Preconditions.checkState(mAccessibilityManager != null, "Init not called or failed getting system service");

            // The choice is made once per prepareForPlayback, so toggling touch exploration
            // mid-session takes effect only at the next prepare; when it is on, the accessibility
            // controller keeps the controls pinned visible.
            if (AccessibilityManagerCompat.isTouchExplorationEnabled(mAccessibilityManager)) {
                return new AccessibilityVisibilityController(playbackContext);
            } else {
                return new AutomaticVisibilityController(playbackContext);
            }
        }
    }

    /** Standard {@link VisibilityController} implementation. */
    @VisibleForTesting
    static class AutomaticVisibilityController implements VisibilityController {
        // Temporary state variables.
        private LayoutMode mCurrentMode = null;

        // UIComponent dependencies.
        private final PlaybackEventDispatch mEventDispatch;
        private final LayoutModeSwitcher mLayoutModeSwitcher;
        private final UserControlsPresenter mUserControlsPresenter;
        private final VideoControlPresenterGroup mVideoControlPresenterGroup;
        private final KeepVisibleRequestTracker mKeepVisibleRequestTracker;

        /**
         * Built over the same keep-visible tracker as the field above; every touch and key event
         * this controller receives passes through it.
         */
        private final KeepVisibleInputHandler mKeepVisibleInputHandler;

        /**
         * Records the latest layout mode for onPause. mCurrentMode starts null, so a user pause
         * before any mode update still shows the controls, because null is not ADS.
         */
        private final LayoutModeChangeListener mLayoutModeChangeListener = new LayoutModeChangeListener() {
            @Override
            public void onModeUpdated(@Nonnull final LayoutMode currentMode) {
                mCurrentMode = currentMode;
            }
        };

        /**
         * Whenever playback starts, the controls are shown.
         */
        private final PlaybackStateEventListener mPlaybackStateEventListener = new BasePlaybackStateEventListener() {
            @Override
            public void onStart(final PlaybackEventContext eventContext) {
                // When starting playback, ensure that controls aren't hidden.
                mUserControlsPresenter.show();
            }
        };

        private final OnPlayPauseListener mOnPlayPauseListener = new OnPlayPauseListener() {
            @Override
            public void onPlay(final boolean fromUser) {
                // Only a user-initiated play hides the controls; a play with fromUser false leaves
                // them as they are.
                if (fromUser) {
                    mUserControlsPresenter.hide();
                }
            }

            @Override
            public void onPause(final boolean fromUser) {
                // A user pause shows the controls unless the layout is in ADS mode; for example, a
                // user pause while mCurrentMode is ADS leaves the controls untouched.
                if (mCurrentMode != LayoutMode.ADS && fromUser) {
                    mUserControlsPresenter.show();
                }
            }
        };

        private final PlaybackProgressEventListener mPlaybackProgressEventListener = new BasePlaybackProgressEventListener() {
            // One token identifies this listener's keep-visible request, so the release on NORMAL
            // or IDLE cancels the request made on SCRUBBING or SPEEDING.
            private final Token mKeepVisibleRequestToken = new Token("scrubbing/speeding");

            @Override
            public void onModeChanged(final Mode oldMode, final Mode newMode) {
                // Only the new mode decides the action; oldMode is ignored.
                switch (newMode) {
                    case SCRUBBING:
                    case SPEEDING:
                        DLog.dev("Turning off media control fadeout during scrubbing and speeding");
                        mKeepVisibleRequestTracker.makeRequest(mKeepVisibleRequestToken);
                        break;
                    case NORMAL:
                    case IDLE:
                        mKeepVisibleRequestTracker.releaseRequest(mKeepVisibleRequestToken);
                        break;
                    // Any Mode value outside these four cases throws, so a new Mode constant needs
                    // a case here.
                    default:
                        throw new IllegalArgumentException(String.format("Unrecognized mode %s", newMode));
                }
            }
        };

        /**
         * Takes the collaborators directly; each one is checked for null.
         */
        @VisibleForTesting
        AutomaticVisibilityController(@Nonnull final PlaybackEventDispatch eventDispatch,
                                      @Nonnull final LayoutModeSwitcher layoutModeSwitcher,
                                      @Nonnull final UserControlsPresenter userControlsPresenter,
                                      @Nonnull final VideoControlPresenterGroup videoControlPresenterGroup,
                                      @Nonnull final KeepVisibleRequestTracker keepVisibleRequestTracker,
                                      @Nonnull final KeepVisibleInputHandler keepVisibleInputHandler) {
            mEventDispatch = Preconditions.checkNotNull(eventDispatch);
            mLayoutModeSwitcher = Preconditions.checkNotNull(layoutModeSwitcher);
            mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter);
            mVideoControlPresenterGroup = Preconditions.checkNotNull(videoControlPresenterGroup);
            mKeepVisibleRequestTracker = Preconditions.checkNotNull(keepVisibleRequestTracker);
            mKeepVisibleInputHandler = Preconditions.checkNotNull(keepVisibleInputHandler);
        }

        /**
         * Pulls every collaborator from the PlaybackContext; the input handler wraps the same
         * tracker stored in the field.
         */
        public AutomaticVisibilityController(@Nonnull final PlaybackContext playbackContext) {
            this(playbackContext.getPlaybackController().getEventDispatch(),
                    playbackContext.getPlaybackPresenters().getLayoutModeSwitcher(),
                    playbackContext.getPlaybackPresenters().getUserControlsPresenter(),
                    playbackContext.getPlaybackPresenters().getVideoControlPresenterGroup(),
                    playbackContext.getFadeoutContext().getKeepVisibleRequestTracker(),
                    new KeepVisibleInputHandler(playbackContext.getFadeoutContext().getKeepVisibleRequestTracker()));
        }

        /**
         * Registers the four listeners; reset removes them in reverse order, so each initialize
         * must be paired with one reset or the listeners stay attached.
         */
        @Override
        public void initialize() {
            mLayoutModeSwitcher.addModeChangeListener(mLayoutModeChangeListener);

            mEventDispatch.addPlaybackStateEventListener(mPlaybackStateEventListener);
            mEventDispatch.addPlaybackProgressEventListener(mPlaybackProgressEventListener);
            mVideoControlPresenterGroup.addOnPlayPauseListener(mOnPlayPauseListener);
        }

        @Override
        public void reset() {
            mVideoControlPresenterGroup.removeOnPlayPauseListener(mOnPlayPauseListener);
            mEventDispatch.removePlaybackProgressEventListener(mPlaybackProgressEventListener);
            mEventDispatch.removePlaybackStateEventListener(mPlaybackStateEventListener);
            mLayoutModeSwitcher.removeModeChangeListener(mLayoutModeChangeListener);
        }

        /**
         * Returns the input handler's verdict; the feature passes this value on as its own touch
         * result.
         */
        @Override
        public boolean dispatchTouchEvent(final MotionEvent event) {
            return mKeepVisibleInputHandler.dispatchTouchEvent(event);
        }

        /**
         * The feature ignores this result and returns the key handler's result instead.
         */
        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
            return mKeepVisibleInputHandler.dispatchKeyEvent(event);
        }

        /**
         * Never consumes the back press.
         */
        @Override
        public boolean onBackPressed() {
            return false;
        }
    }

    /** VisibilityController implementation suitable for use with the accessibility manager in enabled. */
    @VisibleForTesting
    static class AccessibilityVisibilityController implements VisibilityController {
        /**
         * Made in initialize and released in reset, so the controls are held visible for the whole
         * session.
         */
        private final Token mKeepVisibleRequestToken = new Token("accessibility");

        // UIComponent dependencies.
        private final UserControlsPresenter mUserControlsPresenter;
        private final VideoControlPresenterGroup mVideoControlPresenterGroup;
        private final KeepVisibleRequestTracker mKeepVisibleRequestTracker;

        private final OnPlayPauseListener mOnPlayPauseListener = new OnPlayPauseListener() {
            @Override
            public void onPlay(final boolean fromUser) {
                // A user play still hides the controls, even while the keep-visible request is
                // held.
                if (fromUser) {
                    mUserControlsPresenter.hide();
                }
            }

            // A pause does not show the controls here, unlike the automatic controller.
            @Override
            public void onPause(final boolean fromUser) {
                // There's nothing we actually need to do if we're paused.
            }
        };

        @VisibleForTesting
        AccessibilityVisibilityController(@Nonnull final UserControlsPresenter userControlsPresenter,
                                          @Nonnull final VideoControlPresenterGroup videoControlPresenterGroup,
                                          @Nonnull final KeepVisibleRequestTracker keepVisibleRequestTracker) {

            mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter);
            mVideoControlPresenterGroup = Preconditions.checkNotNull(videoControlPresenterGroup);
            mKeepVisibleRequestTracker = Preconditions.checkNotNull(keepVisibleRequestTracker);
        }

        public AccessibilityVisibilityController(@Nonnull final PlaybackContext playbackContext) {
            this(playbackContext.getPlaybackPresenters().getUserControlsPresenter(),
                    playbackContext.getPlaybackPresenters().getVideoControlPresenterGroup(),
                    playbackContext.getFadeoutContext().getKeepVisibleRequestTracker());
        }

        /**
         * Takes the keep-visible request first, then registers the play listener; reset undoes
         * these two steps in the opposite order.
         */
        @Override
        public void initialize() {
            // Request that we keep visible for duration of accessibility session.
            mKeepVisibleRequestTracker.makeRequest(mKeepVisibleRequestToken);

            // Ensure that controls are hidden when the user resumes us.
            mVideoControlPresenterGroup.addOnPlayPauseListener(mOnPlayPauseListener);
        }

        @Override
        public void reset() {
            mVideoControlPresenterGroup.removeOnPlayPauseListener(mOnPlayPauseListener);
            mKeepVisibleRequestTracker.releaseRequest(mKeepVisibleRequestToken);
        }

        /**
         * Returning false leaves the event unconsumed by this feature's touch path.
         */
        @Override
        public boolean dispatchTouchEvent(final MotionEvent event) {
            // Let default event handling do its magic.
            return false;
        }

        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
            // Let default event handling do its magic.
            return false;
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }
    }

    /**
     * Created per playback session by the factory, with initialize called in prepareForPlayback
     * and reset called in the feature's reset. The feature returns the dispatchTouchEvent result
     * as its own, but drops the results of dispatchKeyEvent and onBackPressed.
     */
    @VisibleForTesting
    interface VisibilityController {
        void initialize();

        void reset();

        boolean dispatchTouchEvent(MotionEvent event);

        boolean dispatchKeyEvent(final KeyEvent event);

        boolean onBackPressed();
    }

    /**
     * Takes collaborators directly; each one is checked for null with a named message.
     */
    @VisibleForTesting
    PlaybackUserControlsFeature(@Nonnull final PlaybackRefMarkers playbackRefMarkers,
                                @Nonnull final VisibilityControllerFactory vcFactory,
                                @Nonnull final UserControlsKeyHandler userControlsKeyHandler,
                                @Nonnull final SpeedSkipController speedSkipController) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "PlaybackRefMarkers cannot be null");
        mVisibilityControllerFactory = Preconditions.checkNotNull(vcFactory, "VisibilityControllerFactory cannot be null");
        mUserControlsKeyHandler = Preconditions.checkNotNull(userControlsKeyHandler, "UserControlsKeyHandler cannot be null");
        mSpeedSkipController = Preconditions.checkNotNull(speedSkipController, "SpeedSkipController cannot be null");
    }

    /**
     * Builds the key handler from the two key code sets and creates a fresh factory and speed skip
     * controller for each instance.
     */
    public PlaybackUserControlsFeature(@Nonnull final PlaybackRefMarkers playbackRefMarkers,
                                       @Nonnull final ImmutableSet<Integer> playPauseKeyCodes,
                                       @Nonnull final ImmutableSet<Integer> speedSkipKeyCodes) {
        this(playbackRefMarkers,
                new VisibilityControllerFactory(),
                new UserControlsKeyHandler(playbackRefMarkers, playPauseKeyCodes, speedSkipKeyCodes),
                new SpeedSkipController());
    }

    /**
     * Must precede prepareForPlayback, which uses both the stored activity and the factory's
     * accessibility manager.
     */
    @Override
    public void initialize(@Nonnull final Activity activity) {
        mVisibilityControllerFactory.initialize(activity);
        mActivity = activity;
    }

    /**
     * Nothing to release here; the playback wiring is torn down in reset.
     */
    @Override
    public void destroy() {
    }

    /**
     * Reads the presenters and controller from the context, initializes the input helpers and
     * presenters, hooks the presenters into the key handler, builds the visibility controller and
     * attaches the ad listener.
     */
    @Override
    public void prepareForPlayback(@Nonnull final PlaybackContext playbackContext) {
        final PlaybackPresenters playbackPresenters = playbackContext.getPlaybackPresenters();
        final PlaybackController playbackController = playbackContext.getPlaybackController();
        final PlaybackFeatureFocusManager playbackFeatureFocusManager = playbackContext.getPlaybackFeatureFocusManager();
        mVideoClientPresentation = playbackContext.getVideoPresentation();
        mVideoControlsPresenter = playbackPresenters.getVideoControlPresenterGroup();
        mSpeedSkipPresenter = mVideoControlsPresenter.getSpeedSkipPresenter();
        mPlayPausePresenter = mVideoControlsPresenter.getPlayPausePresenter();
        mPlaybackQualityPresenter = playbackPresenters.getVideoQualityControlsPresenter();

        // Initialize the input handling helpers.
        mUserControlsKeyHandler.initialize(playbackFeatureFocusManager, playbackController, playbackPresenters.getLayoutModeSwitcher());

        // Initialize the presenters and the listeners.
        mSpeedSkipPresenter.initialize(playbackPresenters, playbackContext.getPlaybackController(), playbackFeatureFocusManager);
        // Needs mActivity, which is set in initialize.
        mSpeedSkipController.initialize(mActivity, playbackController, playbackPresenters.getUserControlsPresenter());
        mPlayPausePresenter.initialize(mActivity, playbackPresenters, playbackController, playbackFeatureFocusManager);
        mPlaybackQualityPresenter.initialize(playbackPresenters.getUserControlsPresenter());

        // Link all the listeners to the user controls key handler.
        mUserControlsKeyHandler.addKeyEventListener(mSpeedSkipController);
        // The speed skip controller and these two presenters are added to the key handler as key
        // event listeners.
        mUserControlsKeyHandler.addKeyEventListener(mSpeedSkipPresenter);
        mUserControlsKeyHandler.addKeyEventListener(mPlayPausePresenter);

        // A new controller is built for every playback session, so it reflects the touch
        // exploration state at this moment.
        mVisibilityController = mVisibilityControllerFactory.createVisibilityController(playbackContext);
        mVisibilityController.initialize();

        // Listen for Ad breaks e.g. mid-roll.
        mVideoClientPresentation.addAdLifecycleListener(mAdsPlaybackEventListener);

        // Set only after all wiring is done, so the input methods stay inert until the feature is
        // fully prepared.
        mIsFeatureActive = true;
    }

    /**
     * Resets the presenters, visibility controller and key handler, drops the visibility
     * controller, detaches the ad listener and clears the active flag.
     */
    @Override
    public void reset() {
        mSpeedSkipPresenter.reset();
        mPlaybackQualityPresenter.reset();
        mVisibilityController.reset();
        mUserControlsKeyHandler.reset();
        // Cleared so the next prepareForPlayback builds a fresh controller for its own context.
        mVisibilityController = null;

        // Stop listening for Ad breaks.
        mVideoClientPresentation.removeAdLifecycleListener(mAdsPlaybackEventListener);

        mIsFeatureActive = false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The flag guards against a null visibility controller outside a prepared session.
        if (mIsFeatureActive) {
            // The visibility controller is notified, but the result comes from the video controls presenter.
            mVisibilityController.onBackPressed();
            // Returns true only if the video controls presenter handled the back press.
            return mVideoControlsPresenter.onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Touch handling happens in dispatchTouchEvent; this path never consumes.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The short-circuit skips the visibility controller entirely while inactive; for example,
        // after reset this returns false without reading the null field.
        return mIsFeatureActive && mVisibilityController.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Every key event reaches the visibility controller first so it can react to input, but
        // only the key handler decides whether the event is consumed.
        if (mIsFeatureActive) {
            // TODO: Fix hierarchy of keypress ops rather than this goofiness, and handle IR/keyboard better.
            mVisibilityController.dispatchKeyEvent(event);
            return mUserControlsKeyHandler.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * Connectivity changes do not affect the controls.
     */
    @Override
    public void onNetworkConnectivityChanged(@Nonnull final DetailedNetworkInfo currentNetworkInfo,
                                             @Nonnull final DetailedNetworkInfo allNetworkInfo) {
        // Nothing to be done.
    }

    /**
     * Plug status does not affect the controls.
     */
    @Override
    public void onInitialPlugStatus(final PlugType plugType, final boolean isPlugDetected) {
        // Nothing to be done.
    }

    @Override
    public void onPlugStatusChange(final PlugType plugType, final boolean isPlugDetected) {
        // Nothing to be done.
    }

    /**
     * A {@link Provider} for {@link PlaybackUserControlsFeature}.
     */
    public static class FeatureProvider implements Provider<PlaybackUserControlsFeature> {

        /**
         * Supplies the ref markers shared by every feature instance this provider creates.
         */
        private final PlaybackRefMarkers mPlaybackRefMarkers;
        /**
         * Read on each get, so each new feature uses the key codes the configuration returns at
         * that time.
         */
        private final UserControlsKeyConfiguration mKeyConfiguration;

        /**
         * Creates a new {@link FeatureProvider}.
         *
         * @param playbackRefMarkers an {@link PlaybackRefMarkers}.
         * @param keyConfiguration an {@link UserControlsKeyConfiguration}.
         */
        public FeatureProvider(@Nonnull final PlaybackRefMarkers playbackRefMarkers,
                               @Nonnull final UserControlsKeyConfiguration keyConfiguration) {
            mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "playbackRefMarkers cannot be null");
            mKeyConfiguration = Preconditions.checkNotNull(keyConfiguration, "keyConfiguration cannot be null");
        }

        @Override
        public PlaybackUserControlsFeature get() {
            // Returns a new, uninitialized feature on every call; the caller must still run
            // initialize and prepareForPlayback.
            return new PlaybackUserControlsFeature(mPlaybackRefMarkers,
                    mKeyConfiguration.getPlayPauseKeyCodes(),
                    mKeyConfiguration.getSpeedSkipKeyCodes());
        }
    }

    /**
     * A {@link AdLifecycleListener} implementation to handle ads playback.
     */
    private final AdLifecycleListener mAdsPlaybackEventListener = new BaseAdLifecycleListener() {

        // This field is set when the feature is built, so it is already non-null when
        // prepareForPlayback attaches it.
        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            // Fetches the content controller from the presentation at the end of the break, rather
            // than keeping a copy from earlier.
            final PlaybackController videoController = mVideoClientPresentation.getPlaybackController();

            // Points play/pause and key input back at the content controller, with the ref markers
            // given to the feature.
            mPlayPausePresenter.setController(videoController);
            mPlayPausePresenter.setRefMarkers(mPlaybackRefMarkers);

            mUserControlsKeyHandler.setController(videoController);
            mUserControlsKeyHandler.setRefMarkers(mPlaybackRefMarkers);
        }

        @Override
        public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            // Each ad clip supplies its own controller, so play/pause and key input act on the ad
            // while it plays.
            mPlayPausePresenter.setController(adController);
            // Ad ref markers replace the content ones until onEndAdBreak restores them.
            mPlayPausePresenter.setRefMarkers(PlaybackRefMarkers.getAdPlaybackRefMarkers());

            mUserControlsKeyHandler.setController(adController);
            mUserControlsKeyHandler.setRefMarkers(PlaybackRefMarkers.getAdPlaybackRefMarkers());
        }

    };
}
