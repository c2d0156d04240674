package com.amazon.avod.qos.reporter;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.DurationTimer;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.metadata.QOSMetaData;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports the license acquisitions of a session: the request, the acquired license with the time
 * it took, and failures.
 */
public class LicenseAcquisitionEventReporter extends EventReporterBase {
    private final DurationTimer mLicenseTimer = new DurationTimer();

    public LicenseAcquisitionEventReporter(@Nonnull final QoSConfig qosConfig,
                                           @Nonnull final DeviceConfiguration deviceConfig,
                                           @Nonnull final QoSMetricEventSender metricSender,
                                           @Nonnull final DeviceProperties deviceProperties,
                                           @Nonnull final DataConnection dataConnection) {
        super(qosConfig, deviceConfig, metricSender, deviceProperties, dataConnection);
    }

    /**
     * A license request starts.
     *
     * @param time When it started (epoch time).
     */
    public synchronized void reportLicenseStart(@Nonnull final TimeSpan time, @Nullable final String notes) {
        mLicenseTimer.setStartTime(time);
        final MetricsBuilder builder = getMetricsBuilder().note(notes);
        reportMetric(QoSMetric.DrmRequest, builder);
    }

    /**
     * A license was acquired.
     *
     * @param time When it was acquired (epoch time).
     */
    public synchronized void reportLicenseAcquired(@Nonnull final TimeSpan time, @Nullable final String notes) {
        final MetricsBuilder builder = getMetricsBuilder()
                .eventDuration(mLicenseTimer.elapsedMillisUntil(time))
                .note(notes);
        mLicenseTimer.reset();
        reportMetric(QoSMetric.DrmAcquired, builder);
    }

    /**
     * A license acquisition failed.
     *
     * @param time When it failed (epoch time).
     * @param isRetryable Whether trying again may succeed.
     */
    public synchronized void reportLicensingError(@Nonnull final TimeSpan time, final boolean isRetryable,
                                                  @Nullable final String errorMessage, @Nullable final String notes) {
        final int severity = isRetryable ? QOSMetaData.ERROR_SEVERITY_HIGH : QOSMetaData.ERROR_SEVERITY_FATAL;
        if (severity <= QOSMetaData.ERROR_SEVERITY_FATAL) {
            getReporterContext().incrementErrorCount();
        }
        final MetricsBuilder builder = getMetricsBuilder()
                .currentTime(time.getTotalMilliseconds())
                .eventDuration(mLicenseTimer.elapsedMillisUntil(time))
                .errorSeverity(severity)
                .eventSubtype("DRMLicensingError")
                .errorMessage(errorMessage)
                .note(notes)
                .verifyWith(MetricsBuilder.ErrorMetric.class);
        mLicenseTimer.reset();
        reportMetric(getReporterContext().getDeliveryType() == DeliveryType.DOWNLOAD
                ? QoSMetric.DrmDownloadError
                : QoSMetric.DrmPlaybackError, builder);
    }
}
