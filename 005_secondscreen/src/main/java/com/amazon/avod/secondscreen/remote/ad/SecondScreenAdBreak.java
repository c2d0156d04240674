/*
 * Wraps a remote ad break sub-event as an AdBreak so second-screen listeners can receive it like a
 * local ad break. The constructor converts the event's millisecond start time and duration into
 * TimeSpan values once, and the getters return those fixed values. The ad id is not copied: getId
 * reads it from the wrapped event on every call.
 */
package com.amazon.avod.secondscreen.remote.ad;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.messaging.event.internal.PlaybackAdBreakSubEvent;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Second Screen implementation of {@link AdBreak}, backed by a remote ad break sub-event.
 */
public class SecondScreenAdBreak implements AdBreak {
    /**
     * Kept only so getId can read the ad id; duration and start time are taken from it once, in
     * the constructor.
     */
    private final PlaybackAdBreakSubEvent mPlaybackAdBreakSubEvent;
    private final TimeSpan mDuration;
    private final TimeSpan mStartTime;
    
    /**
     * Constructor.
     * 
     * @param playbackAdBreakSubEvent
     *  the remote ad break event.
     */
    public SecondScreenAdBreak(final @Nonnull PlaybackAdBreakSubEvent playbackAdBreakSubEvent) { 
        mPlaybackAdBreakSubEvent = Preconditions.checkNotNull(playbackAdBreakSubEvent);
        // TimeSpan is built from nanoseconds, so milliseconds are scaled by one million: a 1500 ms
        // break becomes 1,500,000,000 ns. TimeUnit.convert clamps to Long.MAX_VALUE or
        // Long.MIN_VALUE instead of overflowing.
        mDuration = new TimeSpan(TimeUnit.NANOSECONDS.convert(mPlaybackAdBreakSubEvent.getDurationMillis(), TimeUnit.MILLISECONDS));
        // Same millisecond-to-nanosecond conversion as the duration, so a start of 30000 ms
        // becomes 30,000,000,000 ns.
        mStartTime = new TimeSpan(TimeUnit.NANOSECONDS.convert(mPlaybackAdBreakSubEvent.getStartTimeMillis(), TimeUnit.MILLISECONDS));
    }
    
    @Nullable
    @Override
    public AdClip findNextUnplayedClip() {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");
    }

    @Nonnull
    @Override
    public AdPositionType getAdPositionType() {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");
    }

    @Nonnull
    @Override
    public TimeSpan getDuration() {
        return mDuration;
    }

    @Nonnull
    @Override
    public TimeSpan getStartTime() {
        return mStartTime;
    }

    @Nullable
    @Override
    public String getId() {
        // Reads through to the sub-event each time, so the result is whatever id it carries, which
        // may be null.
        return mPlaybackAdBreakSubEvent.getAdId();
    }

    @Nonnull
    @Override
    public List<AdClip> getClips() {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");       
    }

    @Override
    public boolean isPlayed() {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");       
    }

    @Override
    public void preload(TimeSpan playbackPosition, boolean isPersistent) {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");       
    }
    
    @Override
    public void sendAdBreakStart() {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");       
    }

    @Override
    public void sendAdBreakEnd() {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");       
    }

    @Override
    public void sendError(final AdBreakErrorCode errorCode, final String errorMessage) {
        throw new UnsupportedOperationException("This operation is not yet supported in SecondScreenAdBreak");        
    }
}
