package com.amazon.avod.qos.reporter.internal;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.internal.metrics.MetricsBuilder;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.internal.metrics.QoSMetricType;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.metadata.QOSMetaData;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the QoS reporters: builds the metrics of an event from the session's
 * {@link ReporterContext} and hands them to the {@link QoSMetricEventSender}.
 * <p>
 * {@link #initialize(ReporterContext)} must be called before anything is reported; reporters of
 * one session share its context.
 */
public abstract class EventReporterBase {
    private final QoSConfig mQosConfig;
    private final DeviceConfiguration mDeviceConfig;
    private final QoSMetricEventSender mMetricSender;
    private final DeviceProperties mDeviceProperties;
    private final DataConnection mDataConnection;
    private volatile ReporterContext mReporterContext;

    protected EventReporterBase(@Nonnull final QoSConfig qosConfig,
                                @Nonnull final DeviceConfiguration deviceConfig,
                                @Nonnull final QoSMetricEventSender metricSender,
                                @Nonnull final DeviceProperties deviceProperties,
                                @Nonnull final DataConnection dataConnection) {
        mQosConfig = Preconditions.checkNotNull(qosConfig, "qosConfig");
        mDeviceConfig = Preconditions.checkNotNull(deviceConfig, "deviceConfig");
        mMetricSender = Preconditions.checkNotNull(metricSender, "metricSender");
        mDeviceProperties = Preconditions.checkNotNull(deviceProperties, "deviceProperties");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
    }

    /**
     * Binds the reporter to the context of its session.
     */
    public void initialize(@Nonnull final ReporterContext reporterContext) {
        mReporterContext = Preconditions.checkNotNull(reporterContext, "reporterContext");
    }

    /**
     * @return the context of the session.
     * @throws IllegalStateException before {@link #initialize(ReporterContext)}.
     */
    @Nonnull
    protected ReporterContext getReporterContext() {
        final ReporterContext context = mReporterContext;
        Preconditions.checkState(context != null, "%s used before initialize", getClass().getSimpleName());
        return context;
    }

    @Nonnull
    protected QoSConfig getQosConfig() {
        return mQosConfig;
    }

    /**
     * @return a builder holding the metrics common to every event of the session.
     */
    @Nonnull
    protected MetricsBuilder getMetricsBuilder() {
        final MetricsBuilder builder = new MetricsBuilder(mDeviceProperties, mDataConnection);
        getReporterContext().buildCommonMetrics(builder);
        builder.screenResolutionWidth(mDeviceConfig.getScreenWidth())
               .screenResolutionHeight(mDeviceConfig.getScreenHeight());
        return builder;
    }

    /**
     * Sends one event.
     *
     * @param metric The kind of event.
     * @param builder Its metrics, from {@link #getMetricsBuilder()}.
     */
    protected void reportMetric(@Nonnull final QoSMetric metric, @Nonnull final MetricsBuilder builder) {
        Preconditions.checkNotNull(metric, "metric");
        Preconditions.checkNotNull(builder, "builder");

        builder.eventType(metric.getEventName().name());
        if (metric.getEventGroup() == QoSMetricType.Playback) {
            builder.verifyWith(MetricsBuilder.PlaybackMetric.class);
        } else if (metric.getEventGroup() == QoSMetricType.Download) {
            builder.verifyWith(MetricsBuilder.DownloadMetric.class);
        }
        mMetricSender.sendMetric(metric, builder.build());
    }

    /**
     * Sends a free-form metric.
     *
     * @param eventType The name of the metric, such as a {@link com.amazon.avod.qos.metadata.QOSEventName}.
     * @param eventSubtype Its subtype.
     * @param eventDuration Its duration, or the time it happened at.
     * @param note Free-form detail.
     */
    public void reportMetric(@Nonnull final String eventType, @Nullable final String eventSubtype,
                             @Nullable final TimeSpan eventDuration, @Nullable final String note) {
        Preconditions.checkNotNull(eventType, "eventType");
        final MetricsBuilder builder = getMetricsBuilder()
                .sourceEventType(eventType)
                .eventSubtype(eventSubtype)
                .eventDuration((eventDuration == null) ? null : eventDuration.getTotalMilliseconds())
                .note(note);
        // Free-form metrics are sent as the generic Metric event, named by their source event type.
        reportMetric(QoSMetric.Metric, builder);
    }

    /**
     * Sends an error event of high severity.
     */
    public void reportError(@Nonnull final String eventSubtype, @Nonnull final String errorMessage, @Nullable final String note) {
        processErrorEvent(TimeSpan.now(), QOSMetaData.ERROR_SEVERITY_HIGH, eventSubtype, errorMessage, note);
    }

    /**
     * Sends an error event. Severities of {@link QOSMetaData#ERROR_SEVERITY_FATAL} or lower count
     * as errors of the session.
     *
     * @param eventTime When the error happened (epoch time).
     * @param severity Its severity; lower is more severe.
     */
    protected void processErrorEvent(@Nonnull final TimeSpan eventTime, final int severity,
                                     @Nonnull final String eventSubtype, @Nullable final String errorMessage,
                                     @Nullable final String note) {
        if (severity <= QOSMetaData.ERROR_SEVERITY_FATAL) {
            getReporterContext().incrementErrorCount();
        }
        DLog.logf("QoS error %s (severity %d): %s", eventSubtype, severity, errorMessage);
        final MetricsBuilder builder = getMetricsBuilder()
                .currentTime(eventTime.getTotalMilliseconds())
                .errorSeverity(severity)
                .eventSubtype(eventSubtype)
                .errorMessage(errorMessage)
                .note(note)
                .verifyWith(MetricsBuilder.ErrorMetric.class);
        reportMetric(isPlaybackSession() ? QoSMetric.PlaybackError : QoSMetric.DownloadError, builder);
    }

    /**
     * Sends the summary of the session so far.
     *
     * @param currentEpochTime The end of the reported period.
     */
    public void reportSession(@Nonnull final TimeSpan currentEpochTime) {
        final MetricsBuilder builder = getMetricsBuilder();
        getReporterContext().buildSessionMetrics(builder, currentEpochTime);
        builder.verifyWith(MetricsBuilder.SessionMetric.class);
        reportMetric(isPlaybackSession() ? QoSMetric.PlaybackSession : QoSMetric.DownloadSession, builder);
    }

    /**
     * @return true unless the session only downloads content (a download not being played).
     */
    private boolean isPlaybackSession() {
        final ReporterContext context = getReporterContext();
        return context.getPlaybackStarted() || context.getDeliveryType() != DeliveryType.DOWNLOAD;
    }

    /**
     * Adds a tag to every later event of the session.
     */
    public void appendReportingTag(@Nonnull final QosReportingTag<String> tag) {
        getReporterContext().setReportingTag(Preconditions.checkNotNull(tag, "tag"));
    }

    /**
     * Records whether a playback feature (plugin) is available, as a tag of every later event.
     */
    public void setPluginAvailability(@Nonnull final String pluginName, final boolean isAvailable) {
        final String attribute = MoreObjects.firstNonNull(
                QOSMetaData.PLUGIN_NAME_TO_AVAILABILITY_ATTRIBUTES_MAP.get(pluginName), pluginName);
        getReporterContext().setReportingTag(QosReportingTag.newBooleanTag(attribute, isAvailable, null));
    }

    /**
     * @return the id of the current primitive session.
     */
    @Nonnull
    public String getPrimitiveSessionId() {
        return getReporterContext().getPrimitiveSessionId();
    }

    /**
     * Called when the system runs low on memory.
     */
    public void reportLowMemory() {
        processErrorEvent(TimeSpan.now(), QOSMetaData.ERROR_SEVERITY_LOW, "LowMemory", null, null);
    }
}
