package com.amazon.avod.playbackclient.control;

import com.amazon.avod.listeners.SetListenerProxy;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A proxy that propagates progress events to the attached listeners.
 */
@NotThreadSafe
public class PlaybackProgressEventListenerProxy
        extends SetListenerProxy<PlaybackProgressEventListener>
        implements PlaybackProgressEventListener {

    @Override
    public void onModeChanged(final Mode oldMode, final Mode newMode) {
        for (final PlaybackProgressEventListener listener : getListeners()) {
            listener.onModeChanged(oldMode, newMode);
        }
    }

    @Override
    public void onProgressChanged() {
        for (final PlaybackProgressEventListener listener : getListeners()) {
            listener.onProgressChanged();
        }
    }

    @Override
    public void onSpeedChanged(final boolean isForwardDirection, final int speedLevel, final int playbackSpeed) {
        for (final PlaybackProgressEventListener listener : getListeners()) {
            listener.onSpeedChanged(isForwardDirection, speedLevel, playbackSpeed);
        }
    }
}
