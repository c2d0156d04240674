package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BandwidthStatistics;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Keeps the bandwidth of the most recent downloads and the length of the primary content buffer,
 * and estimates download times from them.
 */
@ThreadSafe
class DownloadServiceStatisticsTracker {
    private final int mBandwidthAverageCount;
    /**
     * Bandwidths in bits per second, oldest first.
     */
    private final Deque<Integer> mBandwidthSamples = new ArrayDeque<>();
    private TimeSpan mPrimaryContentBufferLength = TimeSpan.ZERO;

    /**
     * @param bandwidthAverageCount how many recent downloads the average is taken over.
     */
    DownloadServiceStatisticsTracker(final int bandwidthAverageCount) {
        Preconditions.checkArgument(bandwidthAverageCount > 0, "bandwidthAverageCount must be positive");
        mBandwidthAverageCount = bandwidthAverageCount;
    }

    /**
     * Adds the bandwidth of a finished download. Downloads that moved no bytes say nothing about
     * bandwidth and are skipped.
     */
    public synchronized void updateBandwidthStatistics(@Nonnull final DownloadStatistics statistics) {
        if (statistics.getBytesDownloaded() <= 0 || statistics.getDownloadTime().isZero()) {
            return;
        }
        mBandwidthSamples.addLast((int) statistics.getBandwidth());
        while (mBandwidthSamples.size() > mBandwidthAverageCount) {
            mBandwidthSamples.removeFirst();
        }
    }

    @Nonnull
    public synchronized BandwidthStatistics getBandwidthStatistics() {
        if (mBandwidthSamples.isEmpty()) {
            return new BandwidthStatistics(0, 0, 0);
        }
        long sum = 0;
        int minimum = Integer.MAX_VALUE;
        for (final int sample : mBandwidthSamples) {
            sum += sample;
            minimum = Math.min(minimum, sample);
        }
        return new BandwidthStatistics((int) (sum / mBandwidthSamples.size()), minimum, mBandwidthSamples.size());
    }

    public synchronized void updateBufferLength(@Nonnull final TimeSpan bufferLength) {
        mPrimaryContentBufferLength = Preconditions.checkNotNull(bufferLength, "bufferLength");
    }

    @Nonnull
    public synchronized TimeSpan getPrimaryContentBufferLength() {
        return mPrimaryContentBufferLength;
    }

    /**
     * @return the time a download of the given size takes at the average bandwidth, or
     *         {@link TimeSpan#MAX_VALUE} while no bandwidth has been measured.
     */
    @Nonnull
    public TimeSpan estimateDownloadTime(final long sizeBytes) {
        final int averageBitsPerSecond = getBandwidthStatistics().getAverage();
        if (averageBitsPerSecond <= 0) {
            return TimeSpan.MAX_VALUE;
        }
        return TimeSpan.fromMilliseconds(sizeBytes * 8 * 1000 / averageBitsPerSecond);
    }
}
