/*
 * Immutable playback event recording a seek from one time to another, with a flag for each end
 * saying whether that time lies in a cached region.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Carries the old and new seek times and whether each of them lies in a cached region.
 */
public class SeekUpdateEvent extends PlaybackEvent {

    private final TimeSpan mOldSeekTime;
    private final TimeSpan mNewSeekTime;
    private final boolean mOldInCachedRegion;
    private final boolean mNewInCachedRegion;

    public SeekUpdateEvent(final TimeSpan eventTimeStamp,
                           @Nonnull final TimeSpan oldSeekTime,
                           final boolean oldInCachedRegion,
                           @Nonnull final TimeSpan newSeekTime,
                           final boolean newInCachedRegion) {
        super(eventTimeStamp);

        // Both seek times are required, and a null for either one throws NullPointerException
        // during construction; the two flags are plain booleans and need no check.
        mOldSeekTime = Preconditions.checkNotNull(oldSeekTime);
        mOldInCachedRegion = oldInCachedRegion;

        mNewSeekTime = Preconditions.checkNotNull(newSeekTime);
        mNewInCachedRegion = newInCachedRegion;
    }

    @Nonnull
    public TimeSpan getOldSeekTime() {
        return mOldSeekTime;
    }

    /**
     * Reports the cached-region flag for the old seek time, as opposed to isNowInCachedRegion for
     * the new one.
     */
    public boolean wasInCachedRegion() {
        return mOldInCachedRegion;
    }

    @Nonnull
    public TimeSpan getNewSeekTime() {
        return mNewSeekTime;
    }

    public boolean isNowInCachedRegion() {
        return mNewInCachedRegion;
    }
}
