package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener proxy set for {@link PlaybackSessionBufferEventListener}s.
 */
@ThreadSafe
public class PlaybackSessionBufferEventListenerSet extends EventListenerSet<PlaybackSessionBufferEventListener> implements PlaybackSessionBufferEventListener  {

    /**
     * Calls {@link PlaybackSessionBufferEventListener#onBufferStart(PlaybackBufferEventType, PlaybackEventContext)} for
     * each listener registered with this event listener set.
     */
    @Override
    public void onBufferStart(final PlaybackBufferEventType type, final PlaybackEventContext playbackEventContext) {
        Set<PlaybackSessionBufferEventListener> listeners = getListeners();
        // Callbacks run while the set's lock is held; a listener that waits on a thread which is
        // itself waiting for this lock would deadlock.
        synchronized (listeners) {
            for (PlaybackSessionBufferEventListener listener : listeners) {
                listener.onBufferStart(type, playbackEventContext);
            }
        }
    }

    /**
     * Calls {@link PlaybackSessionBufferEventListener#onBufferProgress(float)} for
     * each listener registered with this event listener set.
     */
    @Override
    @Deprecated
    public void onBufferProgress(final float bufferedToEndPercent) {
        // Still forwarded to every listener although deprecated, so listeners that implement it
        // keep receiving progress.
        Set<PlaybackSessionBufferEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackSessionBufferEventListener listener : listeners) {
                listener.onBufferProgress(bufferedToEndPercent);
            }
        }
    }

    /**
     * Calls {@link PlaybackSessionBufferEventListener#onBufferEnd(PlaybackBufferEventType, PlaybackEventContext)} for
     * each listener registered with this event listener set.
     */
    @Override
    public void onBufferEnd(final PlaybackBufferEventType type, final PlaybackEventContext playbackEventContext) {
        Set<PlaybackSessionBufferEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (PlaybackSessionBufferEventListener listener : listeners) {
                // Listeners are notified in the set's iteration order, the same order used for
                // onBufferStart.
                listener.onBufferEnd(type, playbackEventContext);
            }
        }
    }
}
