/*
 * Immutable value pairing a video position in milliseconds with the wall-clock time that position
 * was recorded. Both factories end in the private constructor, which is the one place the
 * non-negative timecode rule is checked. forTimecode stamps the current time, and
 * forTimecodeAtTime takes a stored time, such as one read back from a database.
 */
package com.amazon.avod.playbackclient.resume.internal;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A simple bookmark model object consisting of: a) the video timecode, and b) the time the timecode was last updated.
 */
public class Bookmark {
    private final long mVideoTimecodeMillis;
    private final long mLastUpdateTimeMillis;
    
    @Nonnull
    public static Bookmark forTimecode(final long videoTimecodeMillis) {
        // The update time is taken when this call runs, so a bookmark built now counts as freshly
        // updated.
        return forTimecodeAtTime(videoTimecodeMillis, System.currentTimeMillis());
    }
    
    @Nonnull
    public static Bookmark forTimecodeAtTime(final long videoTimecodeMillis, 
                                             final long lastUpdateTimeMillis) {
        return new Bookmark(videoTimecodeMillis, lastUpdateTimeMillis);
    }
    
    /**
     * A negative timecode throws IllegalArgumentException, but the update time is kept as given,
     * even if negative or in the future.
     */
    private Bookmark(final long videoTimecodeMillis, final long lastUpdateTimeMillis) {
        Preconditions.checkArgument(videoTimecodeMillis >= 0, "Invalid timecode %s", videoTimecodeMillis);
        
        mVideoTimecodeMillis = videoTimecodeMillis;
        mLastUpdateTimeMillis = lastUpdateTimeMillis;
    }

    public long getVideoTimecodeMillis() {
        return mVideoTimecodeMillis;
    }

    public long getLastUpdateTimeMillis() {
        return mLastUpdateTimeMillis;
    }
    
    @Override 
    public String toString() {
        // Seconds are truncated toward zero, so 90500 ms prints as "90s (90500ms)".
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("timecode", String.format("%ds (%dms)", 
                                                   TimeUnit.MILLISECONDS.toSeconds(mVideoTimecodeMillis),
                                                   mVideoTimecodeMillis))
                    .add("lastUpdate", mLastUpdateTimeMillis)
                    .toString();
    }
}
