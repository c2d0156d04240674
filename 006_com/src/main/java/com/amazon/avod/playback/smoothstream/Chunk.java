package com.amazon.avod.playback.smoothstream;

import javax.annotation.concurrent.Immutable;

/**
 * One chunk (fragment) of a smooth streaming stream, as the manifest lists it: its start and
 * duration in ticks of the stream's time scale.
 */
@Immutable
public final class Chunk {
    private final long mTimeStamp;
    private final long mDuration;

    public Chunk(final long timeStamp, final long duration) {
        mTimeStamp = timeStamp;
        mDuration = duration;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        return String.format("Chunk[t=%d, d=%d]", mTimeStamp, mDuration);
    }
}
