/*
 * Forwards video and audio quality changes reported by a remote device to one local
 * PlaybackQualityChangedEventListener. Each callback is wrapped in a runnable and posted to the UI
 * thread. The listener therefore runs there after the remote method returns, with the same
 * arguments it was given.
 */
package com.amazon.avod.secondscreen.status.delegate.impl;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.secondscreen.status.delegate.StreamQualityRemoteStatusDelegate;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Listener for stream quality change event from a remote device.
 */
public class StreamQualityRemoteStatusDelegateImpl implements StreamQualityRemoteStatusDelegate {

    private final PlaybackQualityChangedEventListener mVideoQualityControlsPresenter;

    public StreamQualityRemoteStatusDelegateImpl(@Nonnull final PlaybackQualityChangedEventListener videoQualityControlsPresenter) {
        // A null listener fails here at construction, rather than inside a posted runnable.
        mVideoQualityControlsPresenter = Preconditions.checkNotNull(videoQualityControlsPresenter);
    }

    @Override
    public void onRemoteVideoQualityChanged(final int bitrate, final VideoResolution currentResolution, final VideoResolution[] availableResolutions, final PlaybackEventContext playbackEventContext) {
        // availableResolutions is captured by reference, so changes a caller makes to that array
        // before the runnable runs are seen by the listener.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // The bitrate, both resolution values and the event context are passed on
                // unchanged.
                mVideoQualityControlsPresenter.onVideoQualityChanged(bitrate, currentResolution, availableResolutions, playbackEventContext);
            }
        });
    }

    @Override
    public void onRemoteAudioQualityChanged(final int bitrate, final boolean isSurroundSound, final PlaybackEventContext playbackEventContext) {
        // The audio path mirrors the video one, posting to the same UI thread.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // The bitrate, the surround flag and the context reach the same listener
                // unchanged.
                mVideoQualityControlsPresenter.onAudioQualityChanged(bitrate, isSurroundSound, playbackEventContext);
            }
        });
    }
}
