package com.amazon.avod.content.readytowatch;

import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Ready to watch from a position when the content downloaded after it covers the required
 * duration, or reaches the end of the content. The time until ready is the time to download what
 * is missing at the video bitrate over the measured bandwidth (the initial estimates until the
 * first downloads are measured).
 */
@ThreadSafe
public class SmoothStreamingReadyToWatch implements ReadyToWatch {
    private final ContentAccessor mContentAccessor;

    private volatile TimeSpan mRequiredDurationForResume = TimeSpan.ZERO;
    private volatile TimeSpan mRequiredDurationForStart = TimeSpan.ZERO;
    private volatile int mInitialBandwidthKbps;
    private volatile int mInitialBitrateKbps;

    public SmoothStreamingReadyToWatch(@Nonnull final ContentAccessor contentAccessor) {
        mContentAccessor = Preconditions.checkNotNull(contentAccessor, "contentAccessor");
    }

    /**
     * @param requiredDurationForResume The content needed ahead of the position to resume.
     * @param requiredDurationForStart The content needed ahead of the position to start.
     */
    public void setDurations(@Nonnull final TimeSpan requiredDurationForResume, @Nonnull final TimeSpan requiredDurationForStart) {
        mRequiredDurationForResume = Preconditions.checkNotNull(requiredDurationForResume, "requiredDurationForResume");
        mRequiredDurationForStart = Preconditions.checkNotNull(requiredDurationForStart, "requiredDurationForStart");
    }

    /**
     * @param initialBandwidthKbps The bandwidth assumed until downloads are measured.
     * @param initialBitrateKbps The video bitrate assumed until downloads are measured.
     */
    public void setInitialEstimates(final int initialBandwidthKbps, final int initialBitrateKbps) {
        mInitialBandwidthKbps = initialBandwidthKbps;
        mInitialBitrateKbps = initialBitrateKbps;
    }

    @Override
    @Nonnull
    public ReadyToWatchResult canStartWatchingFromTime(@Nonnull final TimeSpan position) {
        return evaluate(position, mRequiredDurationForStart);
    }

    @Override
    @Nonnull
    public ReadyToWatchResult canResumeFromTime(@Nonnull final TimeSpan position) {
        return evaluate(position, mRequiredDurationForResume);
    }

    private ReadyToWatchResult evaluate(final TimeSpan position, final TimeSpan requiredDuration) {
        Preconditions.checkNotNull(position, "position");
        final TimeSpan downloaded = mContentAccessor.getDownloadedTimeAfterPosition(position);
        if (downloaded.greaterThanEquals(requiredDuration) || mContentAccessor.isFullyDownloadedFrom(position)) {
            return new ReadyToWatchResult(true, TimeSpan.ZERO);
        }

        final TimeSpan missing = TimeSpan.difference(requiredDuration, downloaded);
        final int measuredBandwidthBps = mContentAccessor.getAverageVideoBandwidthBps();
        final long bandwidthBps = measuredBandwidthBps > 0 ? measuredBandwidthBps : mInitialBandwidthKbps * 1000L;
        final long bitrateBps = mInitialBitrateKbps * 1000L;
        if (bandwidthBps <= 0) {
            return new ReadyToWatchResult(false, TimeSpan.MAX_VALUE);
        }
        // Missing content time scaled by how long each second of content takes to download.
        final long millis = missing.getTotalMilliseconds() * bitrateBps / bandwidthBps;
        return new ReadyToWatchResult(false, TimeSpan.fromMilliseconds(millis));
    }
}
