/*
 * Pairs a Runnable with the timeline position at which TimelineMonitor runs it; both are required
 * non-null and fixed at construction.
 */
package com.amazon.avod.media.playback.monitoring;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Task to be eventually scheduled with the {@link TimelineMonitor}.
 */
public class TimelineMonitoringTask {
    private final Runnable mTask;
    /**
     * Compared in whole milliseconds against the player's position on each poll.
     */
    private final TimeSpan mVideoTime;

    public TimelineMonitoringTask(final Runnable task, final TimeSpan videoTime) {
        mTask = Preconditions.checkNotNull(task);
        mVideoTime = Preconditions.checkNotNull(videoTime);
    }

    @Nonnull
    public Runnable getTask() {
        return mTask;
    }

    @Nonnull
    public TimeSpan getScheduledTime() {
        return mVideoTime;
    }
}
