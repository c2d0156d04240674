/*
 * Connects audio track selection to the player's lifecycle. initialize stores the activity, and
 * prepareForPlayback takes its collaborators from the playback context, registers a playback-state
 * listener and builds an AudioTrackMenuController from the factory's presenters. When playback
 * starts, the controller is started, audio track change events are subscribed to, and a flag is
 * set that gates back, touch and focus handling. Track changes show a modal spinner until they
 * complete. The menu and list show/hide listeners keep the controls visible and claim distraction
 * focus in a way that depends on whether the presenter link is linked.
 */
package com.amazon.avod.playbackclient.audiotrack;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.config.AudioTrackConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackMenuController;
import com.amazon.avod.playbackclient.audiotrack.views.AudioTrackMenuPresenter;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.buffering.BufferingSpinnerController;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.fadeout.FadeoutContext;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * UI support for alternate audio tracks.
 *
 */
public class PlaybackAudioTrackFeature implements AudioTrackFeature,
                                                  PlaybackActivityListener,
                                                  AudioTrackChangeListener,
                                                  PlaybackFeatureFocusManager.OnFeatureFocusChangedListener {
    /**
     * These are null until initialize and prepareForPlayback assign them, so those two calls must
     * come before any other lifecycle or input method.
     */
    private Activity mActivity;
    private PlaybackController mPlaybackController;
    private PlaybackContext mPlaybackContext;
    private View mRootView;
    private SubtitleButtonController mSubtitleButtonController;
    private AudioTrackMenuController mAudioTrackMenuController;
    private FadeoutContext.KeepVisibleRequestTracker mKeepVisibleRequestTracker;
    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
    private AudioTrackMenuPresenter mAudioTrackMenuPresenter;
    private BufferingSpinnerController mBufferingSpinnerController;
    /**
     * True only between onPlaybackStart and reset; until then back, touch and focus-loss handling
     * do nothing and report the event as not consumed.
     */
    private boolean mHasPlaybackStarted;
    
    /**
     * Shared with the menu controller; isLinked decides whether the menu listener or the list
     * listener requests focus, so exactly one of them does on show.
     */
    private final PresenterLink mPresenterLink;
    private final AudioTrackPresenterFactory mPresenterFactory;
    /**
     * Registered in prepareForPlayback and removed in reset; only onStart does anything, while
     * resume and pause are ignored.
     */
    private final PlaybackStateEventListener mPlaybackStateEventListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            PlaybackAudioTrackFeature.this.onPlaybackStart();
        }
        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            return;
        }
        
        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            return;
        }
    };
    /**
     * Handed to the menu controller for the menu itself. onShow asks the fadeout tracker to keep
     * the controls visible, and takes focus here only when unlinked. onHide releases both the
     * visibility request and focus, linked or not.
     */
    private final UserControlsPresenter.OnShowHideListener mAudioTrackMenuOnShowHideListener =
            new UserControlsPresenter.OnShowHideListener() {
        // One token per listener instance, so each makeRequest in onShow is matched by the
        // releaseRequest in onHide for the same token.
        private final FadeoutContext.Token mKeepVisibleRequestToken = new FadeoutContext.Token("audiotrack menu showing");
        @Override
        public void onShow() {
            mKeepVisibleRequestTracker.makeRequest(mKeepVisibleRequestToken);
            if (!mPresenterLink.isLinked()) {
                mPlaybackFeatureFocusManager.requestFocus(PlaybackAudioTrackFeature.this,
                        PlaybackFeatureFocusManager.FocusType.DISTRACTION);
            }
        }

        @Override
        public void onHide() {
            mKeepVisibleRequestTracker.releaseRequest(mKeepVisibleRequestToken);
            mPlaybackFeatureFocusManager.releaseFocus(PlaybackAudioTrackFeature.this);
        }
    };
    /**
     * Handed to the menu controller for the track list; it takes focus only in linked mode, where
     * the menu listener skips it. Focus is still released by the menu listener's onHide.
     */
    private final UserControlsPresenter.OnShowHideListener mAudioTrackListOnShowHideListener =
            new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            if (mPresenterLink.isLinked()) {
                // Request disruptive focus only if the menu has not already initiated a focus change
                mPlaybackFeatureFocusManager.requestFocus(PlaybackAudioTrackFeature.this,
                        PlaybackFeatureFocusManager.FocusType.DISTRACTION);
            } 
        }

        @Override
        public void onHide() {
        }
    };
        
    /**
     * Private; instances are built only through FeatureProvider.
     */
    private PlaybackAudioTrackFeature(
            final @Nonnull PresenterLink presenterLink,
            final @Nonnull AudioTrackPresenterFactory presenterFactory) {
        mPresenterLink = Preconditions.checkNotNull(presenterLink, "Presenter link cannot be null");
        mPresenterFactory = Preconditions.checkNotNull(presenterFactory, "PresenterFactory cannot be null");
    }

    /**
     * @param activity The {@link Activity} with which the feature's view is associated.
     */
    @Override
    public void initialize(final @Nonnull Activity activity) {
        // Kept until prepareForPlayback, which passes it to the menu controller, so initialize
        // must be called first.
        mActivity = Preconditions.checkNotNull(activity);
    }

    /**
     * @param context The context of the player in which this feature is active.
     */
    @Override
    public void prepareForPlayback(final @Nonnull PlaybackContext context) {
        mPlaybackContext = Preconditions.checkNotNull(context, "Playback context cannot be null");
        mRootView = context.getRootView();
        mPlaybackController = context.getPlaybackController();
        mSubtitleButtonController = context.getPlaybackPresenters().getSubtitleButtonController();
        mKeepVisibleRequestTracker = context.getFadeoutContext().getKeepVisibleRequestTracker();
        mPlaybackFeatureFocusManager = context.getPlaybackFeatureFocusManager();
        mBufferingSpinnerController = context.getBufferingSpinnerController();
        
        // This only arranges the callback; onStart calls onPlaybackStart, which dereferences the
        // menu controller created at the end of this method.
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStateEventListener);
        
        // The menu presenter is kept in a field because onFocusChanged hides it directly; the pane
        // presenter and adapter are created inline and owned only by the controller.
        mAudioTrackMenuPresenter = mPresenterFactory.createAudioTrackMenuPresenter();
        mAudioTrackMenuController = new AudioTrackMenuController(
                mActivity,
                mPlaybackContext,
                mRootView,
                mSubtitleButtonController,
                mAudioTrackMenuOnShowHideListener,
                mPresenterLink,
                mAudioTrackMenuPresenter,
                mPresenterFactory.createAudioTrackPanePresenter(),
                mPresenterFactory.createAudioAssetAdapter(),
                mAudioTrackListOnShowHideListener);
    }
    
    /**
     * Called when playback has started.
     */
    private void onPlaybackStart() {
        mAudioTrackMenuController.onPlaybackStart();
        // Track change events are subscribed only after playback starts, so the spinner callbacks
        // cannot fire before the controller has been started; reset removes this listener.
        mPlaybackController.getEventDispatch().addAudioTrackChangeListener(this);

        // Set last, after the controller is started and the listener added, so the gated handlers
        // never see a half-started feature.
        mHasPlaybackStarted = true;
    }

    /**
     * Removes the listeners registered with the playback controller.
     */
    @Override
    public void reset() {
        // Both listener removals need mPlaybackController, so reset must come before destroy,
        // which nulls it. The controller and presenters survive reset; a later prepareForPlayback
        // registers again and builds a new controller.
        mPlaybackController.getEventDispatch().removeAudioTrackChangeListener(this);
        mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mPlaybackStateEventListener);
        
        mHasPlaybackStarted = false;
    }

    /**
     * Releases the references held by this feature.
     */
    @Override
    public void destroy() {
        // Only these references are cleared; the playback context, presenters and trackers stay
        // assigned.
        mActivity = null;
        mPlaybackController = null;
        mRootView = null;
        mSubtitleButtonController = null;
        mAudioTrackMenuController = null;
    }

    /**
     * Called when back has been pressed. Allow features to react to back presses,
     * such as closing menus. Specifically, will call onBackPressed on the active
     * menu controller.
     *
     * @return True if back press is consumed by this View, else false.
     */
    @Override
    public boolean onBackPressed() {
        // Before playback starts the menu controller has not been started, so the back press is
        // passed on unconsumed.
        if (!mHasPlaybackStarted) {
            return false;
        }
        
        return mAudioTrackMenuController.onBackPressed();
    }

    /**
     * Touch events are not intercepted by this feature.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return false;
    }

    /**
     * Receives touch events from the activity.
     * @param event the event to process
     * @return true if event is handled.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The same start gate as for back presses; unconsumed touches fall through to other
        // handlers.
        if (!mHasPlaybackStarted) {
            return false;
        }

        return mAudioTrackMenuController.onTouchEvent(event);
    }

    /**
     * Key events are not intercepted by this feature.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    /**
     * @return true if the menu button press is handled by this class.
     */
    @Override
    public boolean onOptionsMenuPressed() {
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onNetworkConnectivityChanged(
            final DetailedNetworkInfo fromNetwork,
            final DetailedNetworkInfo toNetwork) {
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
    }
    
    /**
     * @param type The type of focus that changed.
     * @param isFocused Whether the {@link AudioTrackFeature} has focus.
     */
    @Override
    public void onFocusChanged(final PlaybackFeatureFocusManager.FocusType type, final boolean isFocused) {
        // The menu is hidden only in unlinked mode, on focus loss, after start. For example, when
        // unlinked and another feature takes distraction focus, isFocused is false and the menu
        // closes; when linked, the same focus loss leaves it open.
        if (!mPresenterLink.isLinked() && !isFocused && mHasPlaybackStarted) {
            mAudioTrackMenuPresenter.hide();
        }
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void onAudioTrackChangeStarted(
            final Optional<String> currentAudioTrackId,
            final Optional<String> desiredAudioTrackId) {
        // The spinner is modal and stays up until onAudioTrackChangeCompleted hides it.
        mBufferingSpinnerController.showModalSpinner();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void onAudioTrackChangeCompleted(final AudioTrackChangeListener.Status result) {
        // The spinner is hidden whatever the result status; the controller then re-reads the
        // selection so the menu matches the track now playing.
        mBufferingSpinnerController.hideModalSpinner();
        mAudioTrackMenuController.updateSelection();
    }

    /**
     * Provides access to the AudioTrackFeature.
     */
    public static class FeatureProvider implements Provider<AudioTrackFeature> {
        /**
         * Read once from the global AudioTrackConfig instance in the constructor; the flag itself
         * is queried on each get.
         */
        private final AudioTrackConfig mAudioTrackConfig;
        private final PresenterLink mPresenterLink;
        private final AudioTrackPresenterFactory mPresenterFactory;

        /**
         * Creates a new {@link FeatureProvider}.
         * 
         * @param presenterLink {@link PresenterLink} that enables communication between the
         *                      {@link AudioTrackMenuPresenter} and the pane presenter.
         * @param presenterFactory {@link AudioTrackPresenterFactory} that creates the various
         *                         presenters used by this feature.
         */
        public FeatureProvider(
                final @Nonnull PresenterLink presenterLink,
                final @Nonnull AudioTrackPresenterFactory presenterFactory) {
            mAudioTrackConfig = AudioTrackConfig.getInstance();
            mPresenterLink = Preconditions.checkNotNull(presenterLink, "PresenterLink cannot be null");
            mPresenterFactory = Preconditions.checkNotNull(presenterFactory, "PresenterFactory cannot be null");
        }

        /**
         * @return The {@link AudioTrackFeature} as configured for the current player activity.
         */
        @Override
        public AudioTrackFeature get() {
            // Each call builds a new feature; when multi-track audio is disabled, the no-op
            // feature is returned and the link and factory go unused.
            return mAudioTrackConfig.isMultiTrackAudioEnabled() ?
                   new PlaybackAudioTrackFeature(mPresenterLink, mPresenterFactory) :
                   new PlaybackAudioTrackNoOpFeature();
        }
    }
}
