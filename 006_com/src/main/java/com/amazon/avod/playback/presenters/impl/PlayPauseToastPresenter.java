/*
 * Wraps a PlayPausePresenter and shows a toast when the user switches between playing and paused.
 * Every interface method is forwarded to the wrapped presenter. The only added behaviour is a
 * listener that the constructor registers with the wrapped presenter; it tracks the last playing
 * state and shows the toast on a user-caused change. clear cancels the toast before clearing the
 * wrapped presenter. mLastIsPlaying is read and written without synchronization, which matches the
 * NotThreadSafe marking.
 */
package com.amazon.avod.playback.presenters.impl;

import android.content.Context;
import android.widget.Toast;

import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.impl.PlayPausePresenter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link PlayPausePresenter} that decorates an inner {@link PlayPausePresenter} and additionally displays a {@link Toast} message when a user
 * action switches between playing and paused.
 * <p>
 * Because a Toast is added, this class needs to be cleared via {@link #clear()}, which also cancels the Toast.
 * </p>
 */
@NotThreadSafe
public class PlayPauseToastPresenter implements PlayPausePresenter {
    /**
     * Starts as paused. A first pause event is therefore not a change and shows nothing, while a
     * first play event from the play/pause action shows the toast.
     */
    private boolean mLastIsPlaying = false;
    private final Toast mToast;
    /**
     * Routes both callbacks into onIsPlayingSet, passing the new playing state and whether the
     * change came from the play/pause action.
     */
    private final OnPlayPauseListener mOnPlayPauseListener = new OnPlayPauseListener() {
        @Override
        public void onPlay(final boolean fromPlayPause) {
            onIsPlayingSet(true, fromPlayPause);
        }

        @Override
        public void onPause(final boolean fromPlayPause) {
            onIsPlayingSet(false, fromPlayPause);
        }
    };

    private final PlayPausePresenter mPlayPausePresenter;

    public PlayPauseToastPresenter(final @Nonnull PlayPausePresenter playPausePresenter, final @Nonnull Toast toast) {
        mPlayPausePresenter = Preconditions.checkNotNull(playPausePresenter, "PlayPausePresenter cannot be null");
        mToast = Preconditions.checkNotNull(toast, "Toast cannot be null");
        // The listener is registered through the forwarding method, so it lands on the wrapped
        // presenter and receives that presenter's play and pause events. Both fields must be
        // assigned before this call.
        addOnPlayPauseListener(mOnPlayPauseListener);
    }


    @Override
    public void initialize(final @Nonnull Context context,
                           final @Nonnull PlaybackPresenters presenters,
                           final @Nonnull PlaybackController controller,
                           final @Nonnull PlaybackFeatureFocusManager manager) {
        mPlayPausePresenter.initialize(context, presenters, controller, manager);
    }

    @Override
    public void setController(final PlaybackController controller) {
        mPlayPausePresenter.setController(controller);
    }

    @Override
    public void clear() {
        // Select the toast's view, then cancel the toast
        mToast.getView().setSelected(true);
        // The toast is cancelled before the wrapped presenter is cleared. The listener stays
        // registered with the wrapped presenter after clear.
        mToast.cancel();

        mPlayPausePresenter.clear();
    }

    @Override
    public void enablePolling() {
        mPlayPausePresenter.enablePolling();
    }

    @Override
    public void disablePolling() {
        mPlayPausePresenter.disablePolling();
    }

    @Override
    public void setRefMarkers(final @Nonnull PlaybackRefMarkers markers) {
        mPlayPausePresenter.setRefMarkers(markers);
    }

    @Override
    public void addOnPlayPauseListener(final OnPlayPauseListener listener) {
        mPlayPausePresenter.addOnPlayPauseListener(listener);
    }

    @Override
    public void removeOnPlayPauseListener(final OnPlayPauseListener listener) {
        mPlayPausePresenter.removeOnPlayPauseListener(listener);
    }

    @Override
    public void onSpeedKeyEvent(final boolean isSpeedDown, final String refMarker) {
        mPlayPausePresenter.onSpeedKeyEvent(isSpeedDown, refMarker);
    }

    @Override
    public void onContinuedSpeedKeyEvent(final boolean isSpeedDown, final String refMarker) {
        mPlayPausePresenter.onContinuedSpeedKeyEvent(isSpeedDown, refMarker);
    }

    @Override
    public void onSkipKeyEvent(final boolean isSkipDown, final String refMarker) {
        mPlayPausePresenter.onSkipKeyEvent(isSkipDown, refMarker);
    }

    @Override
    public void onPlayKeyEvent(final String refMarker) {
        mPlayPausePresenter.onPlayKeyEvent(refMarker);
    }

    @Override
    public void onPauseKeyEvent(final String refMarker) {
        mPlayPausePresenter.onPauseKeyEvent(refMarker);
    }

    private void onIsPlayingSet(final boolean isPlaying, final boolean fromPlayPause) {
        // Events that repeat the stored state are ignored. Example: starting from false,
        // onPlay(true) shows the toast and stores true; a second onPlay(true) does nothing;
        // onPause(false) then stores false without a toast.
        if (mLastIsPlaying != isPlaying) {
            if (fromPlayPause) {
                // Confirm to the user with toast only when the change comes from the user.
                mToast.show();
            }
            // The state is updated even when no toast is shown. This way a later user action is
            // compared against the actual current state, not against the last user-caused one.
            mLastIsPlaying = isPlaying;
        }
    }
}
