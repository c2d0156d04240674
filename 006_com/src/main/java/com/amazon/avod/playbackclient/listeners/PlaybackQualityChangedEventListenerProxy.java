/*
 * Forwards video and audio quality changes from playback to each registered
 * PlaybackQualityChangedEventListener, letting several consumers observe one source. Both
 * callbacks loop over getListeners() and pass every argument through unchanged; nothing is
 * filtered here.
 */
package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A proxy that will propagate playback callbacks to attached listeners.
 * {@see com.amazon.avod.playback.PlaybackQualityChangedEventListener}
 *
 */
@NotThreadSafe
public class PlaybackQualityChangedEventListenerProxy
        extends SetListenerProxy<PlaybackQualityChangedEventListener>
        implements PlaybackQualityChangedEventListener {

    @Override
    public void onVideoQualityChanged(
            final int bitRateKbps,
            final VideoResolution videoResolution,
            final VideoResolution[] availableVideoResolutions,
            final PlaybackEventContext playbackEventContext
    ) {
        // The same availableVideoResolutions array reference is given to each listener in turn, so
        // a listener that changes its contents changes what later listeners see.
        for (final PlaybackQualityChangedEventListener listener : getListeners()) {
            listener.onVideoQualityChanged(bitRateKbps, videoResolution, availableVideoResolutions, playbackEventContext);
        }
    }

    @Override
    public void onAudioQualityChanged(
            final int bitRateKbps,
            final boolean useSurroundSound,
            final PlaybackEventContext playbackEventContext
    ) {
        // The bitrate in kbps and the surround flag reach listeners exactly as received, with no
        // conversion.
        for (final PlaybackQualityChangedEventListener listener : getListeners()) {
            listener.onAudioQualityChanged(bitRateKbps, useSurroundSound, playbackEventContext);
        }
    }
}
