package com.amazon.avod.secondscreen.status.delegate;

import com.amazon.avod.playback.PlaybackEventContext;

/**
 * A delegate that gets notified when an event that informs Closed Captioning being loaded or CC state changed.
 */
public interface ClosedCaptioningRemoteStatusDelegate {

    /**
     * Called when a remote device changes its Closed Captioning state.
     */
    void onRemoteCaptionChanged(boolean enabled, PlaybackEventContext playbackEventContext);

}
