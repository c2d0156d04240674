package com.amazon.avod.content.performance;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackPerformanceConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.capability.RuntimeDeviceCapabilityBasedBitrateResolver;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Monitors playback quality via the {@link PlaybackPerformanceReport} and plans correcting action.
 *
 * A bitrate cap is first calculated during the begin method, this static will always be the upper limit
 * of anything this monitor will allow.
 *
 */
@ThreadSafe
public class SmoothStreamingPerformanceMonitor implements PerformanceMonitor {
    private final TimeSpan mBufferToKeepOnTrimTime;
    private final TimeSpan mTimeToSustainPerformanceBeforeUpshift;
    private final int mLowEndPerfPenalty;
    private final int mCriticalDownshiftCount;
    private final int mMajorDownshiftCount;
    private final int mUpshiftCount;
    private static final int MAX_DEGRADATION_LEVEL = 20;

    private final Object mPerformanceReportLock = new Object();
    /** A cache of the most recent playback performance report. */
    private PlaybackPerformanceReport mMostRecentReport;
    private PlaybackPerformanceReport mProcessingReport;
    private boolean mIsMonitoring = false;
    private int mStaticBitrateCap;
    private int mPerformanceLevel;
    private final SmoothStreamingDeviceCapabilityConfig mDeviceCapsConfig;
    private final DeviceCapability mDeviceCapability;
    private ContentSessionState mSessionState;
    private SmoothStreamingStreamIndex mStreamIndex;
    private ContentAccessor mContentAccessor;
    private ScheduledFuture<?> mUpshiftFuture;
    private ScheduledExecutorService mExecutor;

    /**
     * @param smoothStreamingPerfConfig the perf configuration. Cannot be {@code null}.
     * @param deviceCapsConfig the capability configuration. Cannot be {@code null}.
     * @param deviceCapability the device capability. Cannot be {@code null}.
     */
    public SmoothStreamingPerformanceMonitor(
            @Nonnull final SmoothStreamingPlaybackPerformanceConfig smoothStreamingPerfConfig,
            @Nonnull final SmoothStreamingDeviceCapabilityConfig deviceCapsConfig,
            @Nonnull final DeviceCapability deviceCapability) {
        Preconditions.checkNotNull(smoothStreamingPerfConfig);
        Preconditions.checkNotNull(deviceCapability);
        Preconditions.checkNotNull(deviceCapsConfig);
        mDeviceCapsConfig = deviceCapsConfig;
        mDeviceCapability = deviceCapability;
        mBufferToKeepOnTrimTime = smoothStreamingPerfConfig.getTrimBufferOnPerf();
        mTimeToSustainPerformanceBeforeUpshift = smoothStreamingPerfConfig.getSustainablePerfUpshift();
        mLowEndPerfPenalty = smoothStreamingPerfConfig.getLowEndPerfPenalty();
        mCriticalDownshiftCount = smoothStreamingPerfConfig.getCriticalPerfDownshiftCount();
        mMajorDownshiftCount = smoothStreamingPerfConfig.getMajorPerfDownshiftCount();
        mUpshiftCount = smoothStreamingPerfConfig.getPerfUpshiftCount();
    }

    @Override
    public void begin(@Nonnull final ContentAccessor contentAccessor,
            @Nonnull final ContentSessionState sessionState,
            @Nonnull final SmoothStreamingStreamIndex streamIndex) {

        synchronized (mPerformanceReportLock) {

            // The check runs under the lock, so concurrent or repeated begin calls initialise only
            // once.
            if (mIsMonitoring) {
                /* If already monitoring, manual restart via end method required. */
                return;
            }

            Preconditions.checkNotNull(contentAccessor);
            Preconditions.checkNotNull(streamIndex);
            Preconditions.checkNotNull(sessionState);

            /* The bitrate cap is used as the starting point of all playback calculations regardless
            of further performance degradation. */
            final RuntimeDeviceCapabilityBasedBitrateResolver bitrateResolver =
                    new RuntimeDeviceCapabilityBasedBitrateResolver(mDeviceCapsConfig);
            int staticBitrateCap;
            boolean isLowEndDevice;
            try {
                staticBitrateCap = bitrateResolver.getHighestSustainableBitrate(mDeviceCapability);
                isLowEndDevice = bitrateResolver.isLowEndDevice(mDeviceCapability);
            } catch (ContentException e) {
                /* If we can't determine the cap, allow all the bitrates up to Integer.MAX_VALUE
                and assume we can handle anything. */
                staticBitrateCap = Integer.MAX_VALUE;
                isLowEndDevice = false;
                DLog.error("Failed to calculate the bitrate cap. No cap will be applied.");
            }

            // Each begin creates its own single thread executor. end() shuts it down with
            // shutdownNow(), which drops the pending upshift.
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            begin(executor, staticBitrateCap, isLowEndDevice, contentAccessor, sessionState, streamIndex);
        }
    }

    /* Does the core segment of initialization and accepts injected objects allowing performance
    monitor to be easily tested. */
    @VisibleForTesting
    void begin(@Nonnull final ScheduledExecutorService executor,
            final int staticBitrateCap,
            final boolean isLowEndDevice,
            @Nonnull final ContentAccessor contentAccessor,
            @Nonnull final ContentSessionState sessionState,
            @Nonnull final SmoothStreamingStreamIndex streamIndex) {

        Preconditions.checkNotNull(executor);
        // A resolver result of zero or less fails here. The fallback Integer.MAX_VALUE always
        // passes.
        Preconditions.checkArgument(staticBitrateCap > 0);

        mStreamIndex = streamIndex;
        mContentAccessor = contentAccessor;
        mSessionState = sessionState;
        mStaticBitrateCap = staticBitrateCap;
        // The executor must be assigned before scheduleUpshift() runs below, since that call
        // schedules on it.
        mExecutor = executor;

        /* Low end devices start degraded and work their way up through scheduled upshifts. */
        if (isLowEndDevice) {
            mPerformanceLevel = mLowEndPerfPenalty;
            // A low end device gets its first upshift scheduled straight away, without waiting for
            // any report.
            scheduleUpshift();
        } else {
            mPerformanceLevel = 0;
        }
        final SmoothStreamingQualityLevel qualityLevel = getQualityLevelForDegradation();

        // The quality level may be null when the stream index has no match, and it is stored as
        // is.
        mSessionState.setSustainableQualityLevel(qualityLevel);
        mIsMonitoring = true;
    }

    @Override
    public void end() {
        synchronized (mPerformanceReportLock) {
            if (mIsMonitoring) {
                // shutdownNow() also interrupts a running upshift. The performance level and
                // cached reports are not reset here.
                mExecutor.shutdownNow();
                mExecutor = null;
                mIsMonitoring = false;
            }
        }
    }

    @Override
    @Nullable
    public SmoothStreamingQualityLevel getSustainableQualityLevel() {
        synchronized (mPerformanceReportLock) {
            // IllegalArgumentException is thrown here, as the interface documents, even though the
            // failure is one of state.
            Preconditions.checkArgument(mIsMonitoring, "begin method should be called first.");
            return mSessionState.getSustainableQualityLevel();
        }
    }

    @Override
    public void setPlaybackPerformanceReport(
            @Nullable final PlaybackPerformanceReport playbackPerformanceReport) {
        /* Do not allow receiving of performance reports unless the monitor is ready. This is
        determined by the begin method being run successfully. */
        synchronized (mPerformanceReportLock) {
            if (mIsMonitoring) {
                // The clock is read under the lock. The overload taking a time value lets tests
                // drive it.
                setPlaybackPerformanceReport(playbackPerformanceReport, TimeSpan.now());
            }
        }
    }

    @VisibleForTesting
    void setPlaybackPerformanceReport(
            @Nullable final PlaybackPerformanceReport playbackPerformanceReport,
            @Nonnull final TimeSpan nowTime) {
        evaluatePerformanceDegradation(nowTime, playbackPerformanceReport);
    }

    @VisibleForTesting
    boolean getIsMonitoring() {
        return mIsMonitoring;
    }

    @VisibleForTesting
    int getPerformanceLevel() {
        return mPerformanceLevel;
    }

    /* Starting from the quality level closest to the static cap, steps down one quality level per
    degradation level and returns the lowest one found. */
    @Nullable
    private SmoothStreamingQualityLevel getQualityLevelForDegradation() {
        SmoothStreamingQualityLevel qualityLevel =
                mStreamIndex.getClosestQualityLevel(mStaticBitrateCap);

        /* Keeps the last non-null quality level found while searching down the streams. */
        SmoothStreamingQualityLevel highestQualityLevel = qualityLevel;

        int degradationLevel = mPerformanceLevel;
        // Each degradation level steps one quality level lower. The loop stops early when nothing
        // lower exists, keeping the lowest level found. With levels 3000, 1500 and 800 starting at
        // 3000, level 5 gives 1500, then 800, then null, so the result is 800.
        while (degradationLevel > 0 && qualityLevel != null) {
            final int bitrate = qualityLevel.getBitrate();
            /* By decreasing this value we can search the quality levels to find the next
             highest available quality level. */
            final int updatedCap = bitrate - 1;
            qualityLevel = mStreamIndex.getQualityLevelLessThanEqual(updatedCap);
            highestQualityLevel = qualityLevel == null ? highestQualityLevel : qualityLevel;
            degradationLevel--;
        }

        return highestQualityLevel;
    }

    @VisibleForTesting
    int evaluatePerformanceDegradation(@Nonnull final TimeSpan nowTime,
            @Nullable final PlaybackPerformanceReport playbackPerformanceReport) {

        /* Keep the most recent degraded report and push back the pending upshift. */
        if (!isSustainablePerformanceReport(playbackPerformanceReport)) {
            // Only a strictly newer timestamp replaces the cached report; an equal or older one is
            // ignored. Each accepted degraded report restarts the upshift timer.
            if (isNewReportMoreRecent(playbackPerformanceReport, mMostRecentReport)) {
                mMostRecentReport = playbackPerformanceReport;
                scheduleUpshift();
            }
        }

        /* All the block periods of the old reports should have trimmed the buffer. */
        if (isReportStale(mProcessingReport, nowTime, mBufferToKeepOnTrimTime)) {
            mProcessingReport = null;
        } else {
            /* Defer processing until the time buffer has been trimmed. It does not matter if two
            blocks happen in a row, it's better to overcompensate than not enough. */
            return mPerformanceLevel;
        }

        if (isDegradedPerformanceReport(mMostRecentReport)) {
            /* If the only report is stale it's old information, we cannot depend on it anymore
            and need to seek for a newer report. */
            if (isReportStale(mMostRecentReport, nowTime, mBufferToKeepOnTrimTime)) {
                // An old degraded report is not applied, and the level stays as it is until a
                // newer one arrives.
                return mPerformanceLevel;
            }

            /* Its time to be active based on the newly received information, process immediately. */
            mProcessingReport = mMostRecentReport;
            // The limit is checked before the increment, so a single report can carry the level
            // past it by its downshift count, for example 19 + 3 = 22.
            if (this.mPerformanceLevel < MAX_DEGRADATION_LEVEL) {
                /* Increases the degradation level by the count for the report's severity. */
                final int mPerformanceLevel = this.mPerformanceLevel;
                this.mPerformanceLevel = mPerformanceLevel
                        + (mProcessingReport.getSeverity()
                            == PlaybackPerformanceReport.PlaybackPerformanceSeverity.CRITICAL
                        ? mCriticalDownshiftCount
                        : mMajorDownshiftCount);

                DLog.logf("Degrading performance level to %d due to %s performance report",
                        this.mPerformanceLevel, mProcessingReport.getSeverity());

                final SmoothStreamingQualityLevel qualityLevel = getQualityLevelForDegradation();

                /* Restrict the quality only for the buffer beyond the trim window. */
                mSessionState.setSustainableQualityLevel(qualityLevel);
                // Quality is restricted starting from the play position plus the trim buffer. At
                // 60 s with a 10 s trim buffer, the restriction applies from 70 s, and the buffer
                // before that is kept.
                final TimeSpan playHeadPosition = mSessionState.getPlayPosition();
                final TimeSpan affectedTime = TimeSpan.add(playHeadPosition, mBufferToKeepOnTrimTime);
                mContentAccessor.restrictToQuality(qualityLevel, affectedTime);
            }
        }

        return this.mPerformanceLevel;
    }

    /* When a new degradation event is received we will schedule an upshift to occur. */
    private void scheduleUpshift() {

        // Cancelling first keeps at most one upshift pending. upshift() calls back into this to
        // chain the next step.
        if (mUpshiftFuture != null) {
            mUpshiftFuture.cancel(/* mayInterruptIfRunning */ true);
            mUpshiftFuture = null;
        }

        /* Attempt to upshift at a later time. */
        mUpshiftFuture = mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                upshift();
            }
        }, mTimeToSustainPerformanceBeforeUpshift.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
    }

    private void upshift() {
        synchronized (mPerformanceReportLock) {
            // At level zero the cached report is cleared and no further upshift is scheduled, so
            // the chain stops here. Any later degraded report is then accepted without a timestamp
            // comparison.
            if (mPerformanceLevel == 0) {
                mMostRecentReport = null;
                return;
            }

            /* Performance has been sustained for a while, so lower the degradation level. */
            mPerformanceLevel = Math.max(0, mPerformanceLevel - mUpshiftCount);
            DLog.logf("Upgrading performance level to %s due to sustained playback performance.",
                    mPerformanceLevel);

            mSessionState.setSustainableQualityLevel(getQualityLevelForDegradation());

            /* Continue to schedule upshifts while the degradation level is not 0. */
            scheduleUpshift();
        }
    }

    /* A valid performance report is required for further processing. */
    private boolean isDegradedPerformanceReport(final PlaybackPerformanceReport performanceReport) {
        // Only CRITICAL and MAJOR severities lead to a downshift. NONE and null never do.
        return performanceReport != null
            && (performanceReport.getSeverity() ==
                PlaybackPerformanceReport.PlaybackPerformanceSeverity.CRITICAL
            || performanceReport.getSeverity() ==
                PlaybackPerformanceReport.PlaybackPerformanceSeverity.MAJOR);
    }

    /* A missing report or one with NONE severity counts as sustainable. */
    private boolean isSustainablePerformanceReport(
            @Nullable final PlaybackPerformanceReport performanceReport) {
        // A null report counts as sustainable, so it neither replaces the cache nor reschedules
        // the upshift.
        return performanceReport == null || performanceReport.getSeverity()
                == PlaybackPerformanceReport.PlaybackPerformanceSeverity.NONE;
    }

    private boolean isReportStale(@Nullable final PlaybackPerformanceReport performanceReport,
            @Nonnull final TimeSpan nowTime, @Nonnull final TimeSpan timeDelta) {

        // A report is stale once its timestamp plus the delta is strictly before now, and a null
        // report always counts as stale. With a 10 s timestamp and a 5 s delta, it is still fresh
        // at exactly 15 s and stale just after.
        return performanceReport == null || TimeSpan.add(performanceReport.getTimeStamp(), timeDelta).
                lessThan(nowTime);
    }

    private boolean isNewReportMoreRecent(
            @Nullable final PlaybackPerformanceReport report,
            @Nullable final PlaybackPerformanceReport existing) {
        return report != null && (existing == null || (existing != null
                && report.getTimeStamp().greaterThan(existing.getTimeStamp())));
    }
}
