/*
 * Accumulates counters and sampled statistics for one primitive playback or download session, then
 * writes them into a MetricsBuilder. Instances come from Factory.createContext, which gives each a
 * fresh set of SummaryStats and a random UUID id. Callers feed samples through
 * updateStreamingStatistics and updatePerformanceData, bump counters and set the start and end
 * playback indices. Later, buildCommonMetrics uses the windowed bandwidth and frame rate means,
 * while buildSessionMetrics uses whole-session means and standard deviations.
 */
package com.amazon.avod.qos.model.internal;

import com.amazon.avod.qos.internal.SummaryStats;
import com.amazon.avod.qos.internal.WindowedSummaryStats;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.google.common.annotations.VisibleForTesting;

import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Manages information about a streaming session for a primitive playback/download (a single startPlayback to stopPlayback call).
 * This mutable class is used to accumulate data for a single playback/download call pair.  It is not thread-safe.
 */
@NotThreadSafe
public class PrimitiveSessionContext {

    /**
     * Window lengths passed to WindowedSummaryStats for bandwidth and frame rate samples.
     */
    private static final int BANDWIDTH_WINDOW_LENGTH = 32;
    private static final int FRAMERATE_WINDOW_LENGTH = 256;

    /**
     * Shared factory; its constructor is protected, so a subclass can override createContext to
     * supply different contexts.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * The final playback index of the session when ended. Types are nullable to allow for lazy initialization.
     */
    private Long mFinalPlaybackIndexSeconds = null;
    /**
     * Stays null until set; buildSessionMetrics passes it to fromTimecode as is, so an unset value
     * reaches the builder as null.
     */
    private Long mInitialPlaybackIndexSeconds = null;

    /**
     * Metrics and counters
     */
    private int mFatalErrorCount = 0;
    private long mBytesStreamed = 0;
    private int mUpshiftCount = 0;
    private int mDownshiftCount = 0;
    /**
     * Both dropped-frame fields are overwritten by each performance report rather than summed, so
     * only the latest report's values are kept.
     */
    private int mTotalDroppedFrames = 0;
    private int mDroppedFrames = 0;
    private int mPerformanceReportCount = 0;
    private int mSeekForwardCount = 0;
    private int mSeekBackwardsCount = 0;
    private int mPauseCount = 0;
    private int mBufferCount = 0;

    /**
     * Tools for averaging metrics that arrive periodically
     */
    private final SummaryStats mBandwidth;
    private final SummaryStats mBitrate;
    private final SummaryStats mBufferFullness;
    private final SummaryStats mDownloadTime;
    private final SummaryStats mMaxBuffer;
    private final String mPrimitiveSessionId;
    private final SummaryStats mFrameRate;
    private final WindowedSummaryStats mBandwidthWindow;
    private final WindowedSummaryStats mFrameRateWindow;

    /**
     * Lets tests inject their own statistics objects and session id in place of the fresh ones
     * built by the private constructor.
     */
    @VisibleForTesting
    PrimitiveSessionContext(final SummaryStats bandwidth, final SummaryStats bitrateCaclulator,
                     final SummaryStats bufferFullness, final SummaryStats downloadTime,
                     final SummaryStats maxBuffer, final SummaryStats frameRate,
                     final WindowedSummaryStats bandwidthWindowed,
                     final WindowedSummaryStats frameRateWindowed, final String primitiveSessionId) {
        mBandwidth = bandwidth;
        mBitrate = bitrateCaclulator;
        mBufferFullness = bufferFullness;
        mDownloadTime = downloadTime;
        mMaxBuffer = maxBuffer;
        mPrimitiveSessionId = primitiveSessionId;
        mFrameRate = frameRate;
        mBandwidthWindow = bandwidthWindowed;
        mFrameRateWindow = frameRateWindowed;
    }

    private PrimitiveSessionContext() {
        this(
                new SummaryStats(),
                new SummaryStats(),
                new SummaryStats(),
                new SummaryStats(),
                new SummaryStats(),
                new SummaryStats(),
                new WindowedSummaryStats(BANDWIDTH_WINDOW_LENGTH),
                new WindowedSummaryStats(FRAMERATE_WINDOW_LENGTH),
                UUID.randomUUID().toString()
        );
    }

    /**
     * Each call adds one sample to each statistic; bandwidth goes to both the whole-session and
     * the windowed stats. Bytes add up, e.g. calls with 1000 then 500 leave mBytesStreamed at
     * 1500.
     */
    public void updateStreamingStatistics(final long bandwidthKbps, final long bitrateKbps, final long bufferFullnessMillis, final long downloadTimeMillis,
                                          final long maxBufferFullnessMillis, final long additionalBytesStreamed
    ) {
        mBandwidth.append(bandwidthKbps);
        mBandwidthWindow.append(bandwidthKbps);
        mBitrate.append(bitrateKbps);
        mBufferFullness.append(bufferFullnessMillis);
        mDownloadTime.append(downloadTimeMillis);
        mMaxBuffer.append(maxBufferFullnessMillis);
        mBytesStreamed += additionalBytesStreamed;
    }

    public void incrementSeekForwardCount() {
        ++mSeekForwardCount;
    }

    public void incrementSeekBackwardsCount() {
        ++mSeekBackwardsCount;
    }

    public void incrementErrorCount() { ++mFatalErrorCount; }

    public void incrementUpshiftCount() { ++mUpshiftCount; }

    public void incrementDownshiftCount() { ++mDownshiftCount; }

    public void incrementBufferCount() { ++mBufferCount; }

    public void incrementPauseCount() { ++mPauseCount; }

    public void setInitialPlaybackIndexSeconds(final long playbackIndexSeconds) { mInitialPlaybackIndexSeconds = playbackIndexSeconds; }

    public void setFinalPlaybackIndexSeconds(final long playbackIndexSeconds) {
        mFinalPlaybackIndexSeconds = playbackIndexSeconds;
    }

    /**
     * Unboxes the Long, so calling this before setFinalPlaybackIndexSeconds throws
     * NullPointerException.
     */
    public long getFinalPlaybackIndexSeconds() { return mFinalPlaybackIndexSeconds; }

    /**
     * totalDroppedFrames feeds droppedFrameCount in session metrics and droppedFrames feeds common
     * metrics; frame rate is sampled into both its windowed and whole-session stats.
     */
    public void updatePerformanceData(final int droppedFrames, final int totalDroppedFrames, final double framerate) {
        mTotalDroppedFrames = totalDroppedFrames;
        mDroppedFrames = droppedFrames;
        mFrameRateWindow.append(framerate);
        mFrameRate.append(framerate);
    }

    public String getPrimitiveSessionId() {
        return mPrimitiveSessionId;
    }

    /**
     * Uses the windowed means for frame rate and bandwidth, so these values come from the window
     * of samples rather than the whole session.
     */
    public void buildCommonMetrics(final MetricsBuilder builder) {
        builder
            .avgStreamingFrameRate(mFrameRateWindow.getArithmeticMeanOrNull())
            .bytesStreamed(mBytesStreamed)
            .downloadBandwidth(mBandwidthWindow.getArithmeticMeanOrNull())
            .droppedFrames(mDroppedFrames)
            .errorCount(mFatalErrorCount)
            .primitiveSessionId(mPrimitiveSessionId);

        // The streaming session id reported is the same UUID as the primitive session id.
        builder.streamingSessionId(mPrimitiveSessionId);
    }

    /**
     * Reports whole-session means and standard deviations plus counters. Seek counts map to
     * ffCount (forward) and rewCount (backwards), and the two playback indices become the from and
     * to timecodes.
     */
    public void buildSessionMetrics(final MetricsBuilder builder) {
        builder
            .avgBandwidth(mBandwidth.getArithmeticMeanOrNull())
            .avgBufferFullness(mBufferFullness.getArithmeticMeanOrNull())
            .avgDownloadTime(mDownloadTime.getArithmeticMeanOrNull())
            .avgFragmentBitrate(mBitrate.getArithmeticMeanOrNull())
            .avgFrameRate(mFrameRate.getArithmeticMeanOrNull())
            .avgMaxBufferSize(mMaxBuffer.getArithmeticMeanOrNull())
            .bufferCount(mBufferCount)
            .downshiftCount(mDownshiftCount)
            .droppedFrameCount(mTotalDroppedFrames)
            .ffCount(mSeekForwardCount)
            .fromTimecode(mInitialPlaybackIndexSeconds)
            .pauseCount(mPauseCount)
            .rewCount(mSeekBackwardsCount)
            .stddevBandwidth(mBandwidth.getStandardDeviationOrNull())
            .stddevBufferFullness(mBufferFullness.getStandardDeviationOrNull())
            .stddevDownloadTime(mDownloadTime.getStandardDeviationOrNull())
            .stddevFragmentBitrate(mBitrate.getStandardDeviationOrNull())
            .stddevFrameRate(mFrameRate.getStandardDeviationOrNull())
            .stddevMaxBufferSize(mMaxBuffer.getStandardDeviationOrNull())
            .toTimecode(mFinalPlaybackIndexSeconds)
            .upshiftCount(mUpshiftCount);
    }

    /**
     * Each createContext call returns a new context with a new random session id, so two sessions
     * never share statistics.
     */
    public static class Factory {
        protected Factory() { }

        public PrimitiveSessionContext createContext() {
            return new PrimitiveSessionContext();
        }
    }
}
