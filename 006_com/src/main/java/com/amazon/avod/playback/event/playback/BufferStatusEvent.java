package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Posted while the engine buffers, with how much of the needed buffer is filled.
 */
public class BufferStatusEvent extends PlaybackEvent {
    private final float mProgressPercent;

    /**
     * @param progressPercent how much of the buffer needed to play is filled, 0 to 100
     */
    public BufferStatusEvent(@Nonnull final TimeSpan eventTimeStamp, final float progressPercent) {
        super(eventTimeStamp);
        mProgressPercent = progressPercent;
    }

    public float getProgressPercent() {
        return mProgressPercent;
    }
}
