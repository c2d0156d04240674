/*
 * Relays play and pause events to every registered OnPlayPauseListener and forwards the
 * isUserAction flag unchanged, so each listener can tell user-driven changes from the others.
 */
package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A proxy that will propagate play/pause events to attached listeners.
 * {@link OnPlayPauseListener}
 *
 */
@NotThreadSafe
public class OnPlayPauseListenerProxy
        extends SetListenerProxy<OnPlayPauseListener>
        implements OnPlayPauseListener {

    @Override
    public void onPlay(final boolean isUserAction) {
        for (final OnPlayPauseListener listener : getListeners()) {
            listener.onPlay(isUserAction);
        }
    }

    @Override
    public void onPause(final boolean isUserAction) {
        // Uses the same fan-out as onPlay; an exception from one listener stops delivery to the
        // rest.
        for (final OnPlayPauseListener listener : getListeners()) {
            listener.onPause(isUserAction);
        }
    }
}
