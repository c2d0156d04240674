/*
 * Broadcasts buffering start, progress and end events to all registered
 * PlaybackSessionBufferEventListener instances. Each callback iterates getListeners() and hands
 * its arguments through unchanged, so the iteration order of getListeners() decides which listener
 * is notified first.
 */
package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A proxy that will propagate playback callbacks to attached listeners.
 * {@see com.amazon.avod.playback.PlaybackSessionBufferEventListener}
 *
 */
@NotThreadSafe
public class PlaybackSessionBufferEventListenerProxy
        extends SetListenerProxy<PlaybackSessionBufferEventListener>
        implements PlaybackSessionBufferEventListener {

    @Override
    public void onBufferStart(
            final PlaybackBufferEventType bufferEventType,
            final PlaybackEventContext playbackEventContext
    ) {
        for (final PlaybackSessionBufferEventListener listener : getListeners()) {
            listener.onBufferStart(bufferEventType, playbackEventContext);
        }
    }

    @Override
    public void onBufferProgress(final float bufferPercent) {
        // The percentage is passed on without clamping or rounding, so listeners see the exact
        // float received.
        for (final PlaybackSessionBufferEventListener listener : getListeners()) {
            listener.onBufferProgress(bufferPercent);
        }
    }

    @Override
    public void onBufferEnd(
            final PlaybackBufferEventType bufferEventType,
            final PlaybackEventContext playbackEventContext
    ) {
        // The event type and context given to onBufferEnd are forwarded as is; matching it with an
        // earlier onBufferStart is left to each listener.
        for (final PlaybackSessionBufferEventListener listener : getListeners()) {
            listener.onBufferEnd(bufferEventType, playbackEventContext);
        }
    }
}
