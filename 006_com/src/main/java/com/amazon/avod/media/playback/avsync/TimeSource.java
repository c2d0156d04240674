package com.amazon.avod.media.playback.avsync;

/**
 * A source of media time that can drive a {@link MediaClock}, such as the audio output, whose
 * position is what the viewer hears.
 */
public interface TimeSource {
    /**
     * @return the media time presented now, in microseconds, or -1 if the source has none yet
     */
    long getCurrentTimeUs();
}
