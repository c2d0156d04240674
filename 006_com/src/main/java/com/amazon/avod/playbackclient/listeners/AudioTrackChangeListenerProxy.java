/*
 * Fans out audio track change callbacks to every listener registered through SetListenerProxy,
 * while itself acting as a single AudioTrackChangeListener that a playback source can hold. Each
 * callback walks getListeners() and passes its arguments through unchanged; with no listeners
 * registered, it does nothing.
 */
package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.google.common.base.Optional;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A proxy that will propagate playback callbacks to attached listeners.
 * {@see com.amazon.avod.playback.AudioTrackChangeListener}
 */
@NotThreadSafe
public class AudioTrackChangeListenerProxy extends SetListenerProxy<AudioTrackChangeListener> implements AudioTrackChangeListener {

    @Override
    public void onAudioTrackChangeStarted(
            final Optional<String> oldTrackId, final Optional<String> newTrackId) {
        // A listener that throws ends this loop, so listeners later in iteration order miss this
        // call.
        for (final AudioTrackChangeListener listener : getListeners()) {
            listener.onAudioTrackChangeStarted(oldTrackId, newTrackId);
        }
    }

    @Override
    public void onAudioTrackChangeCompleted(final Status status) {
        for (final AudioTrackChangeListener listener : getListeners()) {
            listener.onAudioTrackChangeCompleted(status);
        }
    }
}
