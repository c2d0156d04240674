package com.amazon.avod.content.performance;

import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.playback.PlaybackPerformanceReport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Monitors playback quality via the {@link PlaybackPerformanceReport} and plans correcting action.
 *
 */
public interface PerformanceMonitor {
    /**
     * Start monitoring the playback performance and can act on performance degradation.
     * @param contentAccessor cannot be {@code null}.
     * @param sessionState cannot be {@code null}.
     * @param streamIndex cannot be {@code null}.
     */
    void begin(@Nonnull ContentAccessor contentAccessor, @Nonnull ContentSessionState sessionState,
            @Nonnull SmoothStreamingStreamIndex streamIndex);

    /**
     * Stop monitoring the playback performance and reset locally stored state.
     */
    void end();

    /**
     * Returns the last known quality level that the device can sustain.
     * It could return the highest quality level if performance is not degrading.
     * @return {@link SmoothStreamingQualityLevel}. {@code null} is returned if no quality level match.
     * @throws IllegalArgumentException if the begin method has not been called.
     */
    @Nullable
    SmoothStreamingQualityLevel getSustainableQualityLevel();

    /**
     * Blocking call to determine degradation.
     * @param playbackPerformanceReport created from playback events. Nullable if no report is available.
     */
    void setPlaybackPerformanceReport(@Nullable PlaybackPerformanceReport playbackPerformanceReport);
}
