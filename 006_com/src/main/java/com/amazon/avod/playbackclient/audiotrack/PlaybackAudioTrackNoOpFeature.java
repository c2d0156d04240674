package com.amazon.avod.playbackclient.audiotrack;

import android.app.Activity;

import com.amazon.avod.playbackclient.PlaybackContext;

/**
 * {@link PlaybackAudioTrackNoOpFeature} is a no-op implementation of {@link AudioTrackFeature}.
 * It is used as a fallback if the audiotrack feature is not enabled.
 */
public class PlaybackAudioTrackNoOpFeature implements AudioTrackFeature {

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final Activity activity) {
        // Every lifecycle call is ignored. This feature keeps no state and accepts null arguments,
        // so disabled multi-track audio needs no playback context.
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareForPlayback(final PlaybackContext context) {
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        return;
    }
}
