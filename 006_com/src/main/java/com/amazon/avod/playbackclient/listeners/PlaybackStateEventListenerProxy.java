/*
 * Distributes playback lifecycle callbacks (start, stop, pause, resume, seek start and seek end)
 * to every registered PlaybackStateEventListener. Each method loops over getListeners() from
 * SetListenerProxy and forwards its arguments unchanged. The proxy keeps no state of its own and
 * does not check that events arrive in any particular order. Because the class is marked not
 * thread safe, listener registration and these callbacks belong on one thread or under outside
 * locking.
 */
package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A proxy that will propagate playback callbacks to attached listeners.
 * {@see com.amazon.avod.playback.PlaybackStateEventListener}
 *
 */
@NotThreadSafe
public class PlaybackStateEventListenerProxy
        extends SetListenerProxy<PlaybackStateEventListener>
        implements PlaybackStateEventListener {

    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
        // If a listener throws, the loop exits and the remaining listeners are not told that
        // playback started.
        for (final PlaybackStateEventListener listener : getListeners()) {
            listener.onStart(playbackEventContext);
        }
    }

    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
        for (final PlaybackStateEventListener listener : getListeners()) {
            listener.onStop(playbackEventContext);
        }
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
        for (final PlaybackStateEventListener listener : getListeners()) {
            listener.onResume(playbackEventContext);
        }
    }

    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
        for (final PlaybackStateEventListener listener : getListeners()) {
            listener.onPause(playbackEventContext);
        }
    }

    @Override
    public void onSeekStart(final TimeSpan targetSeekTime,
                            final PlaybackEventContext playbackEventContext) {
        // The target seek time is passed as the same TimeSpan to every listener.
        for (final PlaybackStateEventListener listener : getListeners()) {
            listener.onSeekStart(targetSeekTime, playbackEventContext);
        }
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
        for (final PlaybackStateEventListener listener : getListeners()) {
            listener.onSeekEnd(playbackEventContext);
        }
    }
}
