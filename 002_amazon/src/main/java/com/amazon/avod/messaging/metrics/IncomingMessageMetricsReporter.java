package com.amazon.avod.messaging.metrics;

import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.messaging.common.Command;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class provides a centralized way for instrumenting incoming messages.
 */
public class IncomingMessageMetricsReporter {
    /**
     * Supplies per-session event reporters. It is looked up again for every incoming command.
     */
    private final SecondScreenQoSEventReporterFactory mEventReporterFactory;

    /**
     * Constructor.
     * 
     * @param eventReporterFactory Reporter factory that provides the
     *            {SecondScreenQoSEventReporter} used for logging the instruments
     */
    public IncomingMessageMetricsReporter(
            @Nonnull final SecondScreenQoSEventReporterFactory eventReporterFactory) {
        mEventReporterFactory = Preconditions.checkNotNull(eventReporterFactory);
    }

    /**
     * Common hook for reporting an incoming command message to the sender's session.
     * 
     * @param senderDetails The metadata about the device that originated this message.
     * @param command The command that was received.
     * @param metricsContext The message context object to which we should correlate the logged
     *            instruments.
     */
    public void onCommandReceived(@Nonnull final RemoteDeviceDetails senderDetails,
            @Nonnull final Command command,
            @Nonnull final ATVRemoteDeviceMetricsContext metricsContext) {
        Preconditions.checkNotNull(senderDetails);
        Preconditions.checkNotNull(command);
        Preconditions.checkNotNull(metricsContext);

        // The reporter is chosen from the sender's details and the message's watch session, not
        // from any active reporter. It can therefore differ from the one a
        // MetricsReportingRemoteDevice is currently using.
        final SecondScreenQoSEventReporter eventReporter = this.resolveEventReporter(
                senderDetails, metricsContext.getUserWatchSessionId());
        eventReporter.onCommandMessage(command,
                SecondScreenQoSEventReporter.MessageDirection.INCOMING, metricsContext);
    }

    /**
     * Fetches a {@link SecondScreenQoSEventReporter} handling the given sender and userWatchSession
     * information.
     * 
     * Note: The {@link SecondScreenQoSEventReporter} may *NOT* originate from the same session as
     * the {@link MetricsReportingRemoteDevice} event reporters.
     * 
     * @param deviceDetails The metadata describing the remote device from which this request
     *            originated
     * @param userWatchSessionId The userWatchSessionId that we need to fetch an event reporter
     *            for.
     * @return {SecondScreenQoSEventReporter} The {@link SecondScreenQoSEventReporter} for the
     *         desired
     *         session.
     */
    private SecondScreenQoSEventReporter resolveEventReporter(
            final RemoteDeviceDetails deviceDetails, final String userWatchSessionId) {
        // We may be handling messages that we never send, so it might not be
        // present in our live sessions
        // Attempt to fetch it, but create it if we don't see it.
        final String sessionId = (userWatchSessionId == null) ? "" : userWatchSessionId;
        // A null session id has already been mapped to "", so messages without a session share one
        // lookup key for each sender.
        SecondScreenQoSEventReporter resultReporter = this.mEventReporterFactory
                .getExistingWatchSessionEventReporter(deviceDetails, sessionId);

        // Incoming commands may belong to sessions this device never started. When there is no
        // existing reporter, one is created instead of dropping the metric.
        if (resultReporter == null) {
            resultReporter = this.mEventReporterFactory.createWatchSessionEventReporter(
                    deviceDetails, sessionId);
        }

        return resultReporter;
    }
}
