package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.playback.PlaybackEventListener;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener proxy set for {@link PlaybackEventListener}s.
 */
@ThreadSafe
public class PlaybackEventListenerSet extends EventListenerSet<PlaybackEventListener> implements PlaybackEventListener {
    /**
     * Calls {@link PlaybackEventListener#onCompletion()} for each listener registered with this
     * event listener set.
     */
    @Override
    public void onCompletion() {
        Set<PlaybackEventListener> listeners = getListeners();
        // The loop runs under the set's lock, so code that locks the same set to register or
        // unregister waits until every listener has returned.
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onCompletion();    
            }
        }
    }

    /**
     * Calls {@link PlaybackEventListener#onError(MediaErrorCode)} for each listener registered with
     * this event listener set.
     */
    @Override
    public void onError(MediaErrorCode errorCode) {
        Set<PlaybackEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                // No listener call is guarded; if one throws, the rest are skipped and the
                // exception reaches the caller of onError.
                listener.onError(errorCode);
            }
        }
    }

    /**
     * Calls {@link PlaybackEventListener#onPrepared(PlaybackDataSource)} for each listener
     * registered with this event listener set.
     */
    @Override
    public void onPrepared(PlaybackDataSource dataSource) {
        Set<PlaybackEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onPrepared(dataSource);
            }
        }
    }

    /**
     * Calls {@link PlaybackEventListener#onTerminated()} for each listener registered with this
     * event listener set.
     */
    @Override
    public void onTerminated() {
        Set<PlaybackEventListener> listeners = getListeners();
        synchronized (listeners) {
            // Java locks are reentrant, so holding this one does not stop a listener from changing
            // the set from inside onTerminated on this thread.
            for (PlaybackEventListener listener : listeners) {
                listener.onTerminated();
            }
        }
    }
}
