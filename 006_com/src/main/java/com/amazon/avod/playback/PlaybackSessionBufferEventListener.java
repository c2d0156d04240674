package com.amazon.avod.playback;

/**
 * Receives the buffering of a playback session.
 */
public interface PlaybackSessionBufferEventListener {
    /**
     * Buffering started.
     */
    void onBufferStart(PlaybackBufferEventType type, PlaybackEventContext playbackEventContext);

    /**
     * Buffering progressed.
     *
     * @param bufferPercent how much of the needed buffer is filled, 0 to 100
     */
    void onBufferProgress(float bufferPercent);

    /**
     * Buffering ended.
     */
    void onBufferEnd(PlaybackBufferEventType type, PlaybackEventContext playbackEventContext);
}
