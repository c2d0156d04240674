/*
 * Toggles playback from a button click or from play/pause key events, and keeps the button's
 * selected state, ref marker and accessibility description in step with playback state events.
 * Clicks and key events both go through play() and pause(), which check the controller's mode:
 * SCRUBBING blocks both, and SPEEDING seeks to the thumb position. When a request is accepted,
 * mIsFromUser is set. The next start, resume or pause event reads that flag, passes it to the
 * OnPlayPauseListeners and clears it. Key events need a controller from initialize or
 * setController, but only setController wires up the click listener and the state listener;
 * clear() unhooks both.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListenerProxy;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Implementation of the PlayPausePresenter for a play/pause button.
 */
@NotThreadSafe
public class PlayPauseButtonPresenter implements PlayPausePresenter {

    /**
     * The listener proxy is independent of the controller, so clear() and setController() leave
     * registered OnPlayPauseListeners in place.
     */
    private final OnPlayPauseListenerProxy mOnPlayPauseListenerProxy = new OnPlayPauseListenerProxy();

    private final View mPlayPauseButton;

    private PlaybackController mPlaybackController;
    private PlaybackRefMarkers mPlaybackRefMarkers;
    private PlaybackFeatureFocusManager mFeatureFocusManager;
    private Context mContext;

    /* Playback UI controls that the play/pause button can affect: */
    private UserControlsPresenter mUserControlsPresenter;

    /**
     * Whether the pause/play request was from the user, or pause/play was automatically initiated
     * by the player.
     */
    private boolean mIsFromUser;

    /**
     * The action is chosen from the controller's isPlaying(), not from the button's selected
     * state. Unlike the key path, a click does not trigger the profiler, clear focus or hide the
     * user controls.
     */
    private final View.OnClickListener mPlayPauseOnClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (mPlaybackController.isPlaying()) {
                if (pause()) {
                    mIsFromUser = true;
                }
            } else {
                if (play()) {
                    mIsFromUser = true;
                }
            }
        }
    });

    /**
     * Registered on the controller's event dispatch in setController and removed in clear, so
     * events only arrive while a controller is attached.
     */
    @VisibleForTesting
    final PlaybackStateEventListener mEventListener = new BasePlaybackStateEventListener() {

        @Override
        public void onStart(final PlaybackEventContext context) {
            // Start and resume are both treated as playing. Stop is ignored, so the button keeps
            // whatever state it last showed.
            onDataChanged(true);
        }

        @Override
        public void onStop(final PlaybackEventContext context) {
            // Do nothing.
        }

        @Override
        public void onResume(final PlaybackEventContext context) {
            onDataChanged(true);
        }

        @Override
        public void onPause(final PlaybackEventContext context) {
            onDataChanged(false);
        }

    };

    public PlayPauseButtonPresenter(@Nonnull final View playPauseButton, @Nonnull final PlaybackRefMarkers playbackRefMarkers) {
        mPlayPauseButton = Preconditions.checkNotNull(playPauseButton);
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers);
        mIsFromUser = false;
    }

    @Override
    public void initialize(@Nonnull final Context context,
                           @Nonnull final PlaybackPresenters playbackPresenters,
                           @Nonnull final PlaybackController playbackController,
                           @Nonnull final PlaybackFeatureFocusManager featureFocusManager) {
        // This stores the controller but does not register mEventListener or the click listener;
        // that wiring happens only in setController.
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
        mPlaybackController = Preconditions.checkNotNull(playbackController, "Playback controller cannot be null");
        mFeatureFocusManager = Preconditions.checkNotNull(featureFocusManager, "PlaybackFeatureFocusManager cannot be null");
        // processPlayRequest needs this to hide the user controls after a key-driven play.
        mUserControlsPresenter = playbackPresenters.getUserControlsPresenter();
    }

    @Override
    public void setController(final PlaybackController controller) {
        Preconditions.checkNotNull(controller);
        // Detaching first keeps mEventListener from staying on the previous controller, and from
        // being added twice when the same controller is set again.
        clear();

        mPlaybackController = controller;
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mEventListener);
        mPlayPauseButton.setOnClickListener(mPlayPauseOnClickListener);

        // The button is assumed to be playing on attach, so it shows the pause state until the
        // first state event corrects it.
        setButtonState(true);
    }

    @Override
    public void clear() {
        // The null check lets clear() run before any controller is set, or twice in a row, without
        // touching the dispatch.
        if (mPlaybackController != null) {
            mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mEventListener);
            mPlayPauseButton.setOnClickListener(null);
            mPlaybackController = null;
        }
    }

    /**
     * Polling is not needed here because button state is pushed by playback state events.
     */
    @Override
    public void enablePolling() {

    }

    @Override
    public void disablePolling() {

    }

    @Override
    public void setRefMarkers(final PlaybackRefMarkers playbackRefMarkers) {
        mPlaybackRefMarkers = Preconditions.checkNotNull(playbackRefMarkers);
    }

    @Override
    public void onSpeedKeyEvent(final boolean isSpeedForward, final String refmarker) {
        // Do nothing
    }

    @Override
    public void onContinuedSpeedKeyEvent(final boolean isSpeedForward, final String refmarker) {
        // Do nothing
    }

    @Override
    public void onSkipKeyEvent(final boolean shouldSkipForward, final String refmarker) {
        // Do nothing
    }

    @Override
    public void onPlayKeyEvent(final String refmarker) {
        // The clickstream event is reported before acting, so it is recorded even when SCRUBBING
        // makes the request a no-op.
        reportClickstreamKeyEvent(refmarker);

        processPlayRequest();
    }

    @Override
    public void onPauseKeyEvent(final String refmarker) {
        reportClickstreamKeyEvent(refmarker);

        processPauseRequest();
    }

    @Override
    public void addOnPlayPauseListener(final @Nonnull OnPlayPauseListener playPauseListener) {
        mOnPlayPauseListenerProxy.addListener(playPauseListener);
    }

    @Override
    public void removeOnPlayPauseListener(final @Nonnull OnPlayPauseListener playPauseListener) {
        mOnPlayPauseListenerProxy.removeListener(playPauseListener);
    }

    /**
     * When data changes (e.g. play or pause was called), notify any interested observers.
     * @param isNowPlaying true if the player is now playing, false if the player is now paused
     */
    private void onDataChanged(final boolean isNowPlaying) {
        DLog.devf("fromUser == %b; isPlaying == %b", mIsFromUser, isNowPlaying);
        setButtonState(isNowPlaying);

        if (isNowPlaying) {
            // The flag is passed along and then cleared, so only one event is attributed to the
            // user. For example, a tap on pause makes pause() return true and sets the flag, the
            // onPause event then reports true and resets it, and a later automatic pause reports
            // false.
            mOnPlayPauseListenerProxy.onPlay(mIsFromUser);
        } else {
            mOnPlayPauseListenerProxy.onPause(mIsFromUser);
        }

        // Reset the from-user status
        mIsFromUser = false;
    }

    /**
     * Sets the state of the button as being pressed/unpressed depending on whether the media is playing.
     * @param isNowPlaying true if the media is playing
     */
    private void setButtonState(final boolean isNowPlaying) {
        mPlayPauseButton.setSelected(isNowPlaying);

        // While playing, the button's next action is pause, so it gets the pause ref marker and
        // the pause description and is marked selected.
        final String refMarker = (isNowPlaying) ? mPlaybackRefMarkers.getPauseRefMarker() : mPlaybackRefMarkers.getPlayRefMarker();
        RefMarkerUtils.setRefMarker(mPlayPauseButton, refMarker);

        final int descriptionId = isNowPlaying ? R.string.description_pause : R.string.description_play;
        AccessibilityUtils.setDescription(mPlayPauseButton, descriptionId);
    }

    private void processPauseRequest() {
        Profiler.trigger(Marker.PLAYBACK_PAUSE_BUTTON_CLICK);
        final boolean handledPauseRequest = pause();
        if (handledPauseRequest) {
            mIsFromUser = true;
        }
    }

    private void processPlayRequest() {
        Profiler.trigger(Marker.PLAYBACK_PLAY_BUTTON_CLICK);

        // The mode is read before play(), because play() may seek and resume, so the check below
        // reflects the mode at the time of the request.
        final PlaybackProgressEventListener.Mode oldMode = mPlaybackController.getMode();

        final boolean handledPlayRequest = play();
        if (handledPlayRequest) {
            mIsFromUser = true;

            // Focus is only cleared when the request was accepted; a play declined during
            // SCRUBBING leaves focus unchanged.
            mFeatureFocusManager.clearFocus();

            // Hide the user controls only when play was requested in normal mode.
            if (oldMode == PlaybackProgressEventListener.Mode.NORMAL) {
                // When play comes from SPEEDING, the controls stay visible, so the user still sees
                // the new position.
                mUserControlsPresenter.hide();
            }
        }
    }

    /**
     * If SCRUBBING, does nothing.
     * If SPEEDING, seeks to the current thumb position and plays.
     * Otherwise, plays.
     *
     * @return true if handled the request, false otherwise.
     */
    private boolean play() {
        final PlaybackProgressEventListener.Mode oldMode = mPlaybackController.getMode();

        if (oldMode == PlaybackProgressEventListener.Mode.SPEEDING) {
            // In SPEEDING, seeking to the thumb first makes playback resume at the position the
            // user sped to; the code then falls through to play().
            mPlaybackController.seekToThumbPosition();
        }

        // Returning false in SCRUBBING means callers neither set mIsFromUser nor clear focus.
        if (oldMode != PlaybackProgressEventListener.Mode.SCRUBBING) {
            mPlaybackController.play();
            return true;
        } else {
            return false;
        }
    }

    /**
     * If SPEEDING, seeks to the current thumb position without pausing.
     * If SCRUBBING, does nothing.
     * Otherwise, pauses.
     *
     * @return true if playback was paused, false otherwise.
     */
    private boolean pause() {
        boolean handled = false;

        final PlaybackProgressEventListener.Mode oldMode = mPlaybackController.getMode();

        // In SPEEDING, this commits the seek without pausing and leaves handled false, so no
        // user-initiated flag is set for it.
        if (oldMode == PlaybackProgressEventListener.Mode.SPEEDING) {
            mPlaybackController.seekToThumbPosition();
        } else if (oldMode != PlaybackProgressEventListener.Mode.SCRUBBING) {
            mPlaybackController.pause();
            handled = true;
        }

        return handled;
    }

    private void reportClickstreamKeyEvent(final String refMarker) {
        // Page info comes from the context set in initialize. The key ref marker gets "_kb"
        // appended, so a marker "x" is reported as "x_kb".
        Clickstream.newEvent()
                .getPageInfoFromContext(mContext)
                .withRefMarker(refMarker + "_kb")
                .withHitType(HitType.PAGE_TOUCH)
                .report();
    }
}
