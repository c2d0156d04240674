package com.amazon.avod.qos.reporter;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Reports the fragments a smooth streaming session downloads, in batches: each report lists the
 * chunk index, bandwidth, bitrate, download time and buffer state of every fragment since the
 * last report. Every fragment also goes into the session's streaming statistics.
 */
public class SmoothStreamingReporter extends EventReporterBase {
    private final Joiner mJoiner = Joiner.on(',');
    private final List<Integer> mFragments = Lists.newArrayList();
    private final List<Integer> mBandwidths = Lists.newArrayList();
    private final List<Integer> mBitrates = Lists.newArrayList();
    private final List<Long> mDownloadTimes = Lists.newArrayList();
    private final List<Long> mBufferFullnesses = Lists.newArrayList();
    private final List<Long> mMaxBufferSizes = Lists.newArrayList();
    private long mMaxBufferFullnessMillis = 0;
    private long mBufferFullnessMillis = 0;
    private int mLastBitrateKbps = 0;

    public SmoothStreamingReporter(@Nonnull final QoSConfig qosConfig,
                                   @Nonnull final DeviceConfiguration deviceConfig,
                                   @Nonnull final QoSMetricEventSender metricSender,
                                   @Nonnull final DeviceProperties deviceProperties,
                                   @Nonnull final DataConnection dataConnection) {
        super(qosConfig, deviceConfig, metricSender, deviceProperties, dataConnection);
    }

    /**
     * @param maxBufferFullnessMillis How much content the buffer can hold, in milliseconds.
     */
    public synchronized void setMaxBufferFullnessMillis(final long maxBufferFullnessMillis) {
        mMaxBufferFullnessMillis = maxBufferFullnessMillis;
    }

    /**
     * @param bufferFullness How much content the buffer holds now.
     */
    public synchronized void reportBufferFullness(@Nonnull final TimeSpan bufferFullness) {
        mBufferFullnessMillis = Preconditions.checkNotNull(bufferFullness, "bufferFullness").getTotalMilliseconds();
    }

    /**
     * A video fragment was downloaded.
     *
     * @param chunkIndex Its index in the stream.
     * @param bandwidthKbps The bandwidth it was downloaded at.
     * @param bitrateKbps Its bitrate.
     * @param sizeBytes Its size.
     * @param downloadTimeMillis How long the download took.
     */
    public synchronized void reportFragment(final int chunkIndex, final int bandwidthKbps, final int bitrateKbps,
                                            final long sizeBytes, final long downloadTimeMillis) {
        getReporterContext().updateStreamingStatistics(bandwidthKbps, bitrateKbps, mBufferFullnessMillis,
                downloadTimeMillis, mMaxBufferFullnessMillis, sizeBytes);

        mFragments.add(chunkIndex);
        mBandwidths.add(bandwidthKbps);
        mBitrates.add(bitrateKbps);
        mDownloadTimes.add(downloadTimeMillis);
        mBufferFullnesses.add(mBufferFullnessMillis);
        mMaxBufferSizes.add(mMaxBufferFullnessMillis);
        mLastBitrateKbps = bitrateKbps;

        if (mFragments.size() >= getQosConfig().getSmoothStreamingReportFragmentCount()) {
            sendReport();
        }
    }

    /**
     * The session ended: reports the fragments not reported yet.
     */
    public synchronized void reportSessionEnd() {
        if (!mFragments.isEmpty()) {
            sendReport();
        }
    }

    private void sendReport() {
        final MetricsBuilder builder = getMetricsBuilder()
                .fragments(mJoiner.join(mFragments))
                .fragmentBandwidths(mJoiner.join(mBandwidths))
                .bitrateConsumption(mJoiner.join(mBitrates))
                .downloadTimes(mJoiner.join(mDownloadTimes))
                .bufferFullnesses(mJoiner.join(mBufferFullnesses))
                .maxBufferSizes(mJoiner.join(mMaxBufferSizes))
                .newBitrate(mLastBitrateKbps);
        mFragments.clear();
        mBandwidths.clear();
        mBitrates.clear();
        mDownloadTimes.clear();
        mBufferFullnesses.clear();
        mMaxBufferSizes.clear();
        reportMetric(QoSMetric.SmoothStreaming, builder);
    }
}
