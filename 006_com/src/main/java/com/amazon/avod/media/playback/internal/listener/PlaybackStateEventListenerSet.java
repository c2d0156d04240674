package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener proxy set for {@link PlaybackStateEventListener}s.
 */
@ThreadSafe
public class PlaybackStateEventListenerSet extends EventListenerSet<PlaybackStateEventListener> implements PlaybackStateEventListener {
    /**
     * Calls {@link PlaybackStateEventListener#onStart(PlaybackEventContext)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = getListeners();
        // Each callback in this class holds the set's lock for the whole loop, so registration by
        // other code locking the same set waits until all listeners have been notified.
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                listener.onStart(playbackEventContext);
            }
        }
    }

    /**
     * Calls {@link PlaybackStateEventListener#onStop(PlaybackEventContext)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // If a listener throws, the exception escapes and the listeners after it never see
                // the stop.
                listener.onStop(playbackEventContext);
            }
        }
    }

    /**
     * Calls {@link PlaybackStateEventListener#onResume(PlaybackEventContext)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // A listener that re-enters this set from its callback on the same thread is not
                // blocked, since the lock is reentrant.
                listener.onResume(playbackEventContext);
            }
        }
    }

    /**
     * Calls {@link PlaybackStateEventListener#onPause(PlaybackEventContext)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // Listeners are called one after another on the calling thread; nothing here hands
                // the call to another thread.
                listener.onPause(playbackEventContext);
            }
        }
    }

    /**
     * Calls {@link PlaybackStateEventListener#onSeekStart(TimeSpan, PlaybackEventContext)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onSeekStart(final TimeSpan targetSeekTime, final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // targetSeekTime and the context are passed unchanged, so every listener receives
                // the same instances.
                listener.onSeekStart(targetSeekTime, playbackEventContext);
            }
        }
    }

    /**
     * Calls {@link PlaybackStateEventListener#onSeekEnd(PlaybackEventContext)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                listener.onSeekEnd(playbackEventContext);
            }
        }
    }
}
