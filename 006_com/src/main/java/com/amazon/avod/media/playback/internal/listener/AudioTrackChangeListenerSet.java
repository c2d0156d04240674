package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.google.common.base.Optional;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener proxy set for AudioTrackChangeListener.
 */
@ThreadSafe
public class AudioTrackChangeListenerSet extends EventListenerSet<AudioTrackChangeListener> implements AudioTrackChangeListener {
    /**
     * Calls {@link AudioTrackChangeListener#onAudioTrackChangeStarted(Optional, Optional)} for
     * each listener registered with this event listener set.
     */
    @Override
    public void onAudioTrackChangeStarted(@Nonnull Optional<String> currentTrackId, @Nonnull Optional<String> desiredTrackId) {
        Set<AudioTrackChangeListener> listeners = getListeners();
        // Holding the set's lock for the whole loop keeps other code that locks the same set from
        // adding or removing listeners mid-iteration.
        synchronized (listeners) {
            for (AudioTrackChangeListener listener : listeners) {
                listener.onAudioTrackChangeStarted(currentTrackId, desiredTrackId);
            }
        }
    }

    /**
     * Calls {@link AudioTrackChangeListener#onAudioTrackChangeCompleted(com.amazon.avod.playback.AudioTrackChangeListener.Status)} for
     * each listener registered with this event listener set.
     */
    @Override
    public void onAudioTrackChangeCompleted(@Nonnull AudioTrackChangeListener.Status status) {
        Set<AudioTrackChangeListener> listeners = getListeners();
        synchronized (listeners) {
            for (AudioTrackChangeListener listener : listeners) {
                // An exception from one listener ends the loop, so listeners later in iteration
                // order miss the completion status.
                listener.onAudioTrackChangeCompleted(status);
            }
        }
    }
}
