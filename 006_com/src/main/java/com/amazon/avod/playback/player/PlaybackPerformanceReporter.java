/*
 * Turns renderer low-performance callbacks into weighted scores and posts a
 * PlaybackPerformanceEvent when they show degradation. A single score at or above the
 * single-sample threshold is reported as critical at once. Smaller scores go into a time-ordered
 * sliding window whose running sum is graded minor, major or critical against configured
 * thresholds. Window reports wait until the oldest kept sample is old enough, and every report
 * clears the window. All state is guarded by one lock, so calls from different threads are
 * serialized.
 */
package com.amazon.avod.playback.player;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackPerformanceReport.PlaybackPerformanceSeverity;
import com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent;
import com.amazon.avod.playback.renderer.RendererPerformanceData;
import com.amazon.avod.playback.renderer.RendererPerformanceEventListener;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This {@code PlaybackPerformanceReporter} is a {@code RendererPerformanceEventListener}. It analyzes the performance data reported by the Renderer and
 * broadcasts the detection of performance issues via {@code PlaybackPerformanceEvent}.
 */
@ThreadSafe
public class PlaybackPerformanceReporter implements RendererPerformanceEventListener {

    /**
     * Lock guarding mSamples and mSamplesValue; reset takes it too, which works inside the
     * analysis because Java monitors are reentrant.
     */
    private final Object mSync = new Object();

    private final PlaybackPerformanceConfig mPlaybackPerformanceConfig;

    private final PlaybackEventTransport mEventTransport;

    /**
     * Samples in arrival order, so the oldest is at the head; purging relies on this order to stop
     * at the first sample still inside the window.
     */
    private final LinkedList<PerformanceSample> mSamples;

    /**
     * Running sum of the scores in mSamples, adjusted on each add and purge so it never needs
     * recomputing.
     */
    private double mSamplesValue;

    /**
     * Lets tests inject a config; the public constructor uses the shared config instance.
     */
    @VisibleForTesting
    PlaybackPerformanceReporter(final PlaybackPerformanceConfig playbackPerformanceConfig, final PlaybackEventTransport eventTransport) {
        mPlaybackPerformanceConfig = playbackPerformanceConfig;
        mEventTransport = eventTransport;
        mSamples = new LinkedList<>();
        mSamplesValue = 0;
    }

     /**
      * @param eventTransport - event transport to emit the playback performance events
      */
    public PlaybackPerformanceReporter(final PlaybackEventTransport eventTransport) {
        this(PlaybackPerformanceConfig.INSTANCE, eventTransport);
    }

    public void reset() {
        synchronized (mSync) {
            mSamples.clear();
            mSamplesValue = 0;
        }
    }

    @Override
    public void onLowPerformanceReported(final RendererPerformanceData rendererPerformanceData) {
        this.onLowPerformanceReported(rendererPerformanceData, TimeSpan.now());
    }

    @VisibleForTesting
    void onLowPerformanceReported(final RendererPerformanceData rendererPerformanceData, final TimeSpan currentTime) {
        Preconditions.checkNotNull(rendererPerformanceData);

        synchronized (mSync) {
            PlaybackPerformanceSeverity severity = PlaybackPerformanceSeverity.NONE;
            String reason = "";
            String details = "";

            final TimeSpan analysisTimeWindow = mPlaybackPerformanceConfig.getPerformanceAnalysisWindow();
            TimeSpan firstEntryTime = null;
            final float sampleValue = this.getSampleValue(rendererPerformanceData);
            // A zero score is ignored entirely: nothing is purged, stored or reported.
            if (sampleValue != 0) {
                // A large single score skips the window: it is not stored, and firstEntryTime
                // stays null.
                if (sampleValue >= mPlaybackPerformanceConfig.getSinglePerfSampleThreshold()) {
                    severity = PlaybackPerformanceSeverity.CRITICAL;
                    reason = "Critical performance issue detected.";
                    details = String.format("%s Performance analysis window in milliseconds: %d",
                            severity.getDescription(),
                            mPlaybackPerformanceConfig.getPerformanceSamplingFrequency().getTotalMilliseconds());
                } else {
                    final PerformanceSample sample = new PerformanceSample(sampleValue, currentTime);
                    // Old samples are purged before the new one is added, so the sum covers only
                    // samples within one analysis window of now.
                    firstEntryTime = this.purgeSamplesGetEarliest(analysisTimeWindow, currentTime);
                    mSamples.add(sample);
                    mSamplesValue += sample.getSampleValue();

                    // Critical and major are only checked once the minor threshold is met.
                    // Example: with thresholds minor 6, major 10 and critical 15, a window sum of
                    // 7 gives MINOR and a sum of 12 gives MAJOR.
                    if (mSamplesValue >= mPlaybackPerformanceConfig.getMinorPerfThreshold()) {
                        if (mSamplesValue >= mPlaybackPerformanceConfig.getCriticalPerfThreshold()) {
                            severity = PlaybackPerformanceSeverity.CRITICAL;
                            reason = "Critical performance issue detected during the performance analysis timespan.";
                        } else if (mSamplesValue >= mPlaybackPerformanceConfig.getMajorPerfThreshold()) {
                            severity = PlaybackPerformanceSeverity.MAJOR;
                            reason = "Major performance issue detected during the performance analysis timespan.";
                        } else {
                            severity = PlaybackPerformanceSeverity.MINOR;
                            reason = "Minor performance issue detected during the performance analysis timespan.";
                        }
                        details = String.format("%s Performance analysis window in milliseconds: %d",
                                severity.getDescription(),
                                analysisTimeWindow.getTotalMilliseconds());
                    }
                }

                if (severity != PlaybackPerformanceSeverity.NONE) {
                    // Window one sampling period shorter than the analysis window. Example: a 10 s
                    // window sampled every 1 s gives 9 s, so with the earliest kept sample at 5 s,
                    // a non-critical grade computed at 12 s is held back and is only reported from
                    // 14 s on.
                    final TimeSpan epsilonAnalysisWindow = TimeSpan.difference(analysisTimeWindow,
                            mPlaybackPerformanceConfig.getPerformanceSamplingFrequency());

                    // Critical is posted at once. Otherwise firstEntryTime falls back to the
                    // current time when nothing older was kept, so the check then passes only if
                    // the shortened window is zero or negative.
                    if (severity == PlaybackPerformanceSeverity.CRITICAL
                            || TimeSpan.add(firstEntryTime == null ? currentTime : firstEntryTime, epsilonAnalysisWindow).lessThanEquals(currentTime)) {
                        // Clearing before posting starts a fresh window, so the same samples
                        // cannot trigger a second report.
                        this.reset();
                        DLog.logf("Reporting performance %s degradation", severity);
                        mEventTransport.postEvent(new PlaybackPerformanceEvent(currentTime,
                                new PlaybackPerformanceReport(currentTime, severity, reason, details)));
                    }
                }
            }
        }
    }

    private float getSampleValue(@Nonnull final RendererPerformanceData rendererPerformanceData) {
        // Weighted sum of the seven renderer counters, each multiplied by its coefficient from the
        // config.
        return rendererPerformanceData.getSourceDropNum() * mPlaybackPerformanceConfig.getSourceDropCoefficient()
                + rendererPerformanceData.getCodecDropNum() * mPlaybackPerformanceConfig.getCodecDropCoefficient()
                + rendererPerformanceData.getRenderDropNum() * mPlaybackPerformanceConfig.getRenderDropCoefficient()
                + rendererPerformanceData.getSourceTimeNum() * mPlaybackPerformanceConfig.getSourceTimeCoefficient()
                + rendererPerformanceData.getCodecTimeNum() * mPlaybackPerformanceConfig.getCodecTimeCoefficient()
                + rendererPerformanceData.getRenderTimeNum() * mPlaybackPerformanceConfig.getRenderTimeCoefficient()
                + rendererPerformanceData.getJitterNum() * mPlaybackPerformanceConfig.getJitterNumCoefficient();
    }

    @Nullable
    private TimeSpan purgeSamplesGetEarliest(@Nonnull final TimeSpan analysisTimeWindow, @Nonnull final TimeSpan currentTime) {
        TimeSpan earliest = null;
        final Iterator<PerformanceSample> iterator = mSamples.iterator();
        while (iterator.hasNext()) {
            final PerformanceSample currentSample = iterator.next();
            // A sample is kept when its time plus the window reaches now. For example, with a 10 s
            // window at 12 s, a sample at 0 s is removed and one at 5 s stops the scan and becomes
            // the earliest. Returns null if every sample was purged.
            if (TimeSpan.add(currentSample.getSampleTime(), analysisTimeWindow).greaterThanEquals(currentTime)) {
                earliest = currentSample.getSampleTime();
                break;
            }
            iterator.remove();
            mSamplesValue -= currentSample.getSampleValue();
        }
        return earliest;
    }

    /**
     * Immutable pairing of a score with the time it was recorded.
     */
    private class PerformanceSample {
        private final float mSampleValue;
        private final TimeSpan mSampleTime;

        public PerformanceSample(final float sampleValue, final TimeSpan sampleTime) {
            mSampleValue = sampleValue;
            mSampleTime = sampleTime;
        }

        public float getSampleValue() {
            return mSampleValue;
        }

        public TimeSpan getSampleTime() {
            return mSampleTime;
        }
    }
}
