package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventDispatcher;

import java.util.TreeSet;

/**
 * Gathers the diagnostic data of one smooth streaming player: what was downloaded at which quality
 * and bandwidth, the buffers, errors, buffering and CDN switches. The point sets are live; readers
 * lock on a set while they read it.
 */
public interface DiagnosticDataCollector {
    /**
     * Starts collecting from a content session.
     *
     * @param eventBus the session's event dispatcher
     * @param context the session's context
     */
    void initialize(EventDispatcher eventBus, ContentSessionContext context);

    /**
     * Stops collecting and drops the data.
     */
    void shutdown();

    ContentSessionContext getContext();

    int getVideoQualityCount();

    int getAudioQualityCount();

    int getLastVideoBitrate();

    int getLastAudioBitrate();

    TimeSpan getPlayHead();

    double getFramesPerSecond();

    TreeSet<DiagnosticDataPoint> getDiagnosticDataPoints();

    TreeSet<ErrorDataPoint> getErrorDataPoints();

    TreeSet<BufferingDataPoint> getBufferingDataPoints();

    TreeSet<CdnSwitchedDataPoint> getCdnSwitchedDataPoints();

    void registerDiagnosticUpdateListener(DiagnosticUpdateListener listener);
}
