/*
 * Adapts the playback layer's event-reporter interface to the QoS reporter. The watch session id
 * comes from the client context, and every other call is forwarded to the QoS reporter, whose type
 * shares the interface's simple name and so is written fully qualified. Parameters marked @Nonnull
 * go through Preconditions.checkNotNull, which throws NullPointerException on null before anything
 * is forwarded. Unannotated parameters, such as notes, pass through unchecked.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qos.QosReportingTag;
import com.amazon.avod.qos.model.QosClientContext;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class DefaultPlaybackEventReporter implements PlaybackEventReporter {

    private final QosClientContext mClientContext;
    private final com.amazon.avod.qos.reporter.PlaybackEventReporter mQosReporter;

    public DefaultPlaybackEventReporter(final QosClientContext clientContext, final com.amazon.avod.qos.reporter.PlaybackEventReporter reporter) {
        mClientContext = clientContext;
        mQosReporter = reporter;
    }

    @Override
    public String getUserWatchSessionId() {
        return mClientContext.getUserWatchSessionId();
    }

    @Override
    public String getPrimitiveSessionId() {
        return mQosReporter.getPrimitiveSessionId();
    }

    @Override
    public void reportFeatureAvailability(@Nonnull final String featureName, final boolean isAvailable) {
        // Feature availability maps onto the reporter's plugin availability setting.
        mQosReporter.setPluginAvailability(Preconditions.checkNotNull(featureName), isAvailable);
    }

    @Override
    public void reportMetric(@Nonnull final String metricName, final String eventSubtype, final TimeSpan eventDuration, final String note) {
        mQosReporter.reportMetric(Preconditions.checkNotNull(metricName), eventSubtype, eventDuration, note);
    }

    @Override
    public void reportError(@Nonnull final String eventSubtype, @Nonnull final String errorMessage, final String note) {
        mQosReporter.reportError(
                Preconditions.checkNotNull(eventSubtype),
                Preconditions.checkNotNull(errorMessage),
                note);
    }

    @Override
    public void appendReportingTag(@Nonnull final String name, @Nonnull final String value, @Nonnull final String instanceId) {
        mQosReporter.appendReportingTag(QosReportingTag.newStringTag(Preconditions.checkNotNull(name), Preconditions.checkNotNull(value), Preconditions.checkNotNull(instanceId)));
    }

    @Override
    public void appendReportingTag(@Nonnull final String name, @Nonnull final String value) {
        // Builds the same string tag as the three-argument form, but with a null instance id.
        mQosReporter.appendReportingTag(QosReportingTag.newStringTag(Preconditions.checkNotNull(name), Preconditions.checkNotNull(value), null));
    }
}
