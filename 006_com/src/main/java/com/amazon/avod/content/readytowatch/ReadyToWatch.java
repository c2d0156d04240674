package com.amazon.avod.content.readytowatch;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Tells whether enough of a session's content is available to play from a position.
 */
public interface ReadyToWatch {
    /**
     * @return Whether playback can start at the position for the first time.
     */
    @Nonnull
    ReadyToWatchResult canStartWatchingFromTime(@Nonnull TimeSpan position);

    /**
     * @return Whether playback can resume at the position (after a pause or a stall).
     */
    @Nonnull
    ReadyToWatchResult canResumeFromTime(@Nonnull TimeSpan position);
}
