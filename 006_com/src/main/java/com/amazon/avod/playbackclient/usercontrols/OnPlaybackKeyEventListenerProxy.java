package com.amazon.avod.playbackclient.usercontrols;

import com.amazon.avod.listeners.SetListenerProxy;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Propagates the playback key events to the attached listeners.
 */
@ThreadSafe
public class OnPlaybackKeyEventListenerProxy extends SetListenerProxy<OnPlaybackKeyEventListener>
        implements OnPlaybackKeyEventListener {

    @Override
    public void onPlayKeyEvent(@Nullable final String refMarker) {
        for (final OnPlaybackKeyEventListener listener : getListeners()) {
            listener.onPlayKeyEvent(refMarker);
        }
    }

    @Override
    public void onPauseKeyEvent(@Nullable final String refMarker) {
        for (final OnPlaybackKeyEventListener listener : getListeners()) {
            listener.onPauseKeyEvent(refMarker);
        }
    }

    @Override
    public void onSkipKeyEvent(final boolean isForward, @Nullable final String refMarker) {
        for (final OnPlaybackKeyEventListener listener : getListeners()) {
            listener.onSkipKeyEvent(isForward, refMarker);
        }
    }

    @Override
    public void onSpeedKeyEvent(final boolean isForward, @Nullable final String refMarker) {
        for (final OnPlaybackKeyEventListener listener : getListeners()) {
            listener.onSpeedKeyEvent(isForward, refMarker);
        }
    }

    @Override
    public void onContinuedSpeedKeyEvent(final boolean isForward, @Nullable final String refMarker) {
        for (final OnPlaybackKeyEventListener listener : getListeners()) {
            listener.onContinuedSpeedKeyEvent(isForward, refMarker);
        }
    }
}
