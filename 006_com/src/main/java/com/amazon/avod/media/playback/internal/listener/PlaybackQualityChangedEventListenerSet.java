/*
 * Forwards each video or audio quality-change event to every listener in the inherited set, so
 * that one PlaybackQualityChangedEventListener can stand for many. Both methods fetch the set,
 * lock it, and pass the arguments through unchanged.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener proxy set for PlaybackQualityChangedEventListener.
 */
@ThreadSafe
public class PlaybackQualityChangedEventListenerSet extends EventListenerSet<PlaybackQualityChangedEventListener> implements PlaybackQualityChangedEventListener {
    
    /**
     * Calls {@link PlaybackQualityChangedEventListener#onVideoQualityChanged(int, VideoResolution, VideoResolution[], PlaybackEventContext)} for each 
     * {@link PlaybackQualityChangedEventListener} registered with this event listener set.
     */
    @Override
    public void onVideoQualityChanged(int bitrate, VideoResolution currentResolution, VideoResolution[] availableResolutions, PlaybackEventContext playbackEventContext) {
        // The set is fetched once, so the same object is used both for locking and for iterating.
        Set<PlaybackQualityChangedEventListener> listeners = getListeners();
        // Locking the set keeps this loop from overlapping other code that synchronizes on it;
        // every callback runs while the lock is held.
        synchronized (listeners) {
            for (PlaybackQualityChangedEventListener listener : listeners) {
                // No exception is caught, so a listener that throws stops delivery to the rest and
                // the exception reaches the caller.
                listener.onVideoQualityChanged(bitrate, currentResolution, availableResolutions, playbackEventContext);
            }
        }
    }
    
    /**
     * Calls {@link PlaybackQualityChangedEventListener#onAudioQualityChanged(int, boolean, PlaybackEventContext)} for each 
     * {@link PlaybackQualityChangedEventListener} registered with this event listener set.
     */
    @Override
    public void onAudioQualityChanged(int bitrate, boolean isSurroundSound, PlaybackEventContext playbackEventContext) {
        Set<PlaybackQualityChangedEventListener> listeners = getListeners();
        // Same locking as the video path; listeners are called in the set's iteration order.
        synchronized (listeners) {
            for (PlaybackQualityChangedEventListener listener : listeners) {
                listener.onAudioQualityChanged(bitrate, isSurroundSound, playbackEventContext);
            }
        }
    }
}
