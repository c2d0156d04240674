package com.amazon.avod.playbackclient.usercontrols;

import android.view.KeyEvent;

import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener.Mode;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher.LayoutMode;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher.LayoutModeChangeListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Class responsible for all key event handling and resolution.
 */
public class UserControlsKeyHandler {

    /**
     * These name the boolean arguments of handleSpeedingKeyEvent so call sites read as direction
     * and source.
     */
    private static final boolean BACK = false;
    private static final boolean FORWARD = true;
    private static final boolean FROM_DPAD = true;
    private static final boolean FROM_MEDIA = false;

    private final OnPlaybackKeyEventListenerProxy mKeyEventProxy;
    private LayoutModeSwitcher mLayoutModeSwitcher;
    private PlaybackFeatureFocusManager mFeatureFocusManager;
    private PlaybackController mPlaybackController;

    private PlaybackRefMarkers mPlaybackRefMarkers;

    private final ImmutableSet<Integer> mPlayPauseKeys;

    private final ImmutableSet<Integer> mSpeedSkipKeys;

    /**
     * This is null until the first layout mode update arrives; null is not ADS, so speed and skip
     * keys are handled until then.
     */
    private LayoutMode mCurrentMode;

    public UserControlsKeyHandler(final @Nonnull PlaybackRefMarkers playbackRefMarkers,
                                  final @Nonnull ImmutableSet<Integer> playPauseKeys,
                                  final @Nonnull ImmutableSet<Integer> speedSkipKeys) {
        // The public constructor owns a fresh listener proxy; the package-private one lets tests
        // inject it.
        this(playbackRefMarkers, new OnPlaybackKeyEventListenerProxy(), playPauseKeys, speedSkipKeys);
    }
    @VisibleForTesting
    UserControlsKeyHandler(final @Nonnull PlaybackRefMarkers playbackRefMarkers,
                           final @Nonnull OnPlaybackKeyEventListenerProxy keyEventProxy,
                           final @Nonnull ImmutableSet<Integer> playPauseKeys,
                           final @Nonnull ImmutableSet<Integer> speedSkipKeys) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "PlaybackRefMarkers cannot be null");
        mKeyEventProxy = Preconditions.checkNotNull(keyEventProxy, "OnPlaybackKeyEventListenerProxy cannot be null");
        mPlayPauseKeys = Preconditions.checkNotNull(playPauseKeys, "ImmutableSet<KeyEvent> PlayPauseKeys  cannot be null");
        mSpeedSkipKeys = Preconditions.checkNotNull(speedSkipKeys, "ImmutableSet<KeyEvent> SpeedSkipKeys cannot be null");
    }

    // Supplies the objects needed for handling the key events and starts tracking layout mode changes.
    public void initialize(final @Nonnull PlaybackFeatureFocusManager featureFocusManager,
                           final @Nonnull PlaybackController playbackController,
                           final @Nonnull LayoutModeSwitcher layoutModeSwitcher) {
        mFeatureFocusManager = Preconditions.checkNotNull(featureFocusManager, "PlaybackFeatureFocusManager cannot be null");
        mPlaybackController = Preconditions.checkNotNull(playbackController, "PlaybackController cannot be null");
        mLayoutModeSwitcher = Preconditions.checkNotNull(layoutModeSwitcher, "LayoutModeSwitcher cannot be null");
        // reset() removes this listener, and it needs initialize() to have run first, since the
        // switcher is only set here. dispatchKeyEvent also needs the focus manager and controller
        // set here.
        mLayoutModeSwitcher.addModeChangeListener(mOnLayoutChangeListener);
    }

    public void addKeyEventListener(final @Nonnull OnPlaybackKeyEventListener mListener) {
       mKeyEventProxy.addListener(Preconditions.checkNotNull(mListener, "OnPlaybackKeyEventListener cannot be null"));
    }

    public void removeKeyEventListener(final @Nonnull OnPlaybackKeyEventListener mListener) {
        mKeyEventProxy.removeListener(Preconditions.checkNotNull(mListener, "OnPlaybackKeyEventListener cannot be null"));
    }

    /**
     * Method responsible for all key events that are dispatched to the user controls.
     * Returns true if the keyEvent was consumed, false otherwise.
     */
    public boolean dispatchKeyEvent(final @Nonnull KeyEvent keyEvent) {
        Preconditions.checkNotNull(keyEvent, "KeyEvent cannot be null");
        boolean consumeKeyEvent = false;

        // Play/pause keys are checked first, so a key code in both sets is only ever treated as
        // play/pause. In ADS layout mode speed/skip keys are left unconsumed.
        if (mPlayPauseKeys.contains(Integer.valueOf(keyEvent.getKeyCode()))) {
            consumeKeyEvent = dispatchPlayPauseKeyEvent(keyEvent);
        } else if (mSpeedSkipKeys.contains(Integer.valueOf(keyEvent.getKeyCode())) && mCurrentMode != LayoutMode.ADS) {
            consumeKeyEvent = dispatchSpeedKeyEvent(keyEvent);
        }

        return consumeKeyEvent;
    }

    /**
     * Method that supplies a PlaybackController.
     */
    public void setController(final @Nonnull PlaybackController playbackController) {
        // This replaces the controller given to initialize() for every later event.
        mPlaybackController = Preconditions.checkNotNull(playbackController, "PlaybackController cannot be null");
    }

    /**
     * Sets the {@link PlaybackRefMarkers} that describes the ref markers to use for each key event.
     */
    public void setRefMarkers(final @Nonnull PlaybackRefMarkers playbackRefMarkers) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers, "PlaybackRefMarkers cannot be null");
    }

    /**
     * Removes all listeners registered <em>and</em> removes this from the {@link LayoutModeSwitcher}
     */
    public void reset() {
        mLayoutModeSwitcher.removeModeChangeListener(mOnLayoutChangeListener);
        mKeyEventProxy.clear();
    }

    /**
     * The dpad is ignored only in NORMAL mode with a focused feature. While SPEEDING, the dpad
     * still commits and speeds even if a feature has focus.
     */
    private boolean shouldIgnoreDpadKeyEvent() {
        final boolean hasFocusedFeature = mFeatureFocusManager.hasFocusedFeature();
        final Mode currentMode = mPlaybackController.getMode();

        // Do not handle playback keys if a Playback Feature is in focus.
        // It is the responsibility of the UI of the feature to provide its own playback controls.
        return currentMode == Mode.NORMAL && hasFocusedFeature;
    }

    private boolean dispatchPlayPauseKeyEvent(final KeyEvent keyEvent) {
        boolean consumeKeyEvent = false;
        // Since this is a SINGLE press, we must ensure that this only fires once.
        // Therefore, we must check if the event is first down (not a long press, not a repeated keydown, etc.)
        final boolean firstEvent = KeyEventUtils.isFirstKeyDown(keyEvent);

        if (firstEvent) {
            final Mode playbackMode = mPlaybackController.getMode();

            switch (keyEvent.getKeyCode()) {
                // When a focused feature makes the dpad ignored, the event is left unconsumed so
                // the feature can use it.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // IMPORTANT: Because this is a special case, do not let this event fire through to the Ads; this
                    // means if the ad has focus and the dpad center is clicked, unless the ad decides to use it, this will
                    // consumed and no other action will be taken. This is to prevent the jankiness that occurs due to the toggling
                    // of the controls with Ad Feedback UI as well as the logic that determines a key event, the play pause view does not (yet)
                    // take into account if the ad feedback screen is visible.
                    if (!shouldIgnoreDpadKeyEvent()) {
                        // The user selected while SPEEDING is a "commit" action.
                        if (playbackMode == Mode.SPEEDING) {
                            mKeyEventProxy.onPlayKeyEvent(mPlaybackRefMarkers.getDpadCenterCommitRefMarker());
                        } else if (mPlaybackController.isPlaying()) {
                            mKeyEventProxy.onPauseKeyEvent(mPlaybackRefMarkers.getDpadCenterPauseRefMarker());
                        } else {
                            mKeyEventProxy.onPlayKeyEvent(mPlaybackRefMarkers.getDpadCenterPlayRefMarker());
                        }

                        consumeKeyEvent = true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                // These keys all act on the current state, not on their own meaning: MEDIA_PAUSE
                // on paused playback plays, and MEDIA_PLAY on running playback pauses. Only the
                // ref markers differ from the other cases.
                case KeyEvent.KEYCODE_SPACE:
                    // The user selected while SPEEDING is a "commit" action.
                    if (playbackMode == Mode.SPEEDING) {
                        // Commit while SPEEDING always uses the dpad-center commit marker,
                        // whichever key was pressed.
                        mKeyEventProxy.onPlayKeyEvent(mPlaybackRefMarkers.getDpadCenterCommitRefMarker());
                    } else if (mPlaybackController.isPlaying()) {
                        mKeyEventProxy.onPauseKeyEvent(mPlaybackRefMarkers.getPauseRefMarker());
                    } else {
                        mKeyEventProxy.onPlayKeyEvent(mPlaybackRefMarkers.getPlayRefMarker());
                    }

                    consumeKeyEvent = true;
                    break;
                // For deviations that break with the expected behavior (i.e. if the user is speeding and selects
                // a play pause key event this should resolve the speed as well, then the behavior should be overridden.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The user selected while SPEEDING is a "commit" action.
                    if (playbackMode == Mode.SPEEDING) {
                        mKeyEventProxy.onPlayKeyEvent(mPlaybackRefMarkers.getDpadCenterCommitRefMarker());
                    } else if (mPlaybackController.isPlaying()) {
                        mKeyEventProxy.onPauseKeyEvent(mPlaybackRefMarkers.getPlayPausePauseRefMarker());
                    } else {
                        mKeyEventProxy.onPlayKeyEvent(mPlaybackRefMarkers.getPlayPausePlayRefMarker());
                    }

                    consumeKeyEvent = true;
                    break;
                default:
                    consumeKeyEvent = false;
                    break;
            }
        }

        return consumeKeyEvent;
    }

    private boolean dispatchSpeedKeyEvent(final KeyEvent keyEvent) {
        // This holds shouldIgnoreDpadKeyEvent(). When it is true, dpad left/right return false so
        // another handler can take them.
        final boolean shouldRespondToDpad = shouldIgnoreDpadKeyEvent();
        // The default is consumed, so every event of a media speed key (down, repeat, up) is
        // swallowed even when handleSpeedingKeyEvent takes no action.
        boolean consumeKeyEvent = true;

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!shouldRespondToDpad) {
                    handleSpeedingKeyEvent(keyEvent, BACK, FROM_DPAD);
                } else {
                    consumeKeyEvent = false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!shouldRespondToDpad) {
                    handleSpeedingKeyEvent(keyEvent, FORWARD, FROM_DPAD);
                } else {
                    consumeKeyEvent = false;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                handleSpeedingKeyEvent(keyEvent, FORWARD, FROM_MEDIA);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                handleSpeedingKeyEvent(keyEvent, BACK, FROM_MEDIA);
                break;
            default:
                consumeKeyEvent = false;
                break;
        }

        return consumeKeyEvent;
    }

    private void handleSpeedingKeyEvent(final KeyEvent keyEvent, final boolean isForward, final boolean isDpad) {
        final Mode currentMode = mPlaybackController.getMode();

        // While already SPEEDING, each new press continues the speed change with no ref marker,
        // and long presses and key-ups are not acted on.
        if (currentMode == Mode.SPEEDING) {
            if (KeyEventUtils.isFirstKeyDown(keyEvent)) {
                mKeyEventProxy.onContinuedSpeedKeyEvent(isForward, null);
            }
        } else if (keyEvent.isLongPress()) {
            if (isDpad) {
                mKeyEventProxy.onSpeedKeyEvent(isForward, isForward ?
                        mPlaybackRefMarkers.getDpadSpeedForwardRefMarker() : mPlaybackRefMarkers.getDpadSpeedBackRefMarker());
            } else {
                mKeyEventProxy.onSpeedKeyEvent(isForward, isForward ?
                        mPlaybackRefMarkers.getSpeedForwardRefMarker() : mPlaybackRefMarkers.getSpeedBackRefMarker());
            }
        } else if (KeyEventUtils.isFirstKeyUp(keyEvent)) {
            if (isDpad) {
                mKeyEventProxy.onSkipKeyEvent(isForward, isForward ?
                        mPlaybackRefMarkers.getDpadStepForwardRefMarker() : mPlaybackRefMarkers.getDpadStepBackRefMarker());
            } else {
                mKeyEventProxy.onSkipKeyEvent(isForward, isForward ?
                        mPlaybackRefMarkers.getStepForwardRefMarker() : mPlaybackRefMarkers.getStepBackRefMarker());
            }
        }
    }

    /**
     * This only records the mode; dispatchKeyEvent reads it to block speed/skip keys during ads.
     */
    private final LayoutModeChangeListener mOnLayoutChangeListener = new LayoutModeChangeListener() {
        @Override
        public void onModeUpdated(final @Nonnull LayoutMode mode) {
            mCurrentMode = mode;
        }
    };
}
