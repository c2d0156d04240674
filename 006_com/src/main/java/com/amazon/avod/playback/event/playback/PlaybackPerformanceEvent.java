/*
 * Playback event that carries an optional performance report alongside its timestamp.
 * PlaybackPerformanceReporter posts one when it detects degradation, setting both the event time
 * and the report time to the same current time.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nullable;

/**
 * {@code PlaybackPerformanceEvent} is an event which reports on the performance of playback.
 */
public class PlaybackPerformanceEvent extends PlaybackEvent {
    private final PlaybackPerformanceReport mPerformanceReport;

    public PlaybackPerformanceEvent(final TimeSpan eventTimeStamp, @Nullable final PlaybackPerformanceReport performanceReport) {
        super(eventTimeStamp);
        mPerformanceReport = performanceReport;
    }

    @Nullable
    public PlaybackPerformanceReport getPlaybackPerformanceReport() {
        return mPerformanceReport;
    }
}
