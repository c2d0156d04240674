package com.amazon.avod.messaging.metrics;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.messaging.common.Command;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This wrapper class provides an API for reporting typed QOS events from second screens
 */
public class SecondScreenQoSEventReporter implements PlaybackEventReporter {

    /**
     * The string given to each constant, not the constant name, is what gets reported as the event
     * subtype. Renaming a constant leaves the data unchanged, but editing its string changes it.
     */
    public enum EventSubType {
        CONNECTION_ATTEMPT("ConnectionAttempt"),
        CONNECTION_FAILED("ConnectionFailed"),
        CONNECTION_SUCCESSFUL("ConnectionSuccessful"),
        CONNECTION_CLOSED("ConnectionClosed"),
        DEVICE_DISCOVERED("DeviceDiscovered"),
        STATUS_DISCOVERED("StatusDiscovered"),
        DEVICE_FORGOTTEN("DeviceForgotten"),
        MESSAGE_SENT("MessageSent"),
        MESSAGE_RECEIVED("MessageReceived"),
        START_REMOTE_SESSION("StartRemoteSession"),
        JOIN_REMOTE_SESSION("JoinRemoteSession"),
        MIGRATE_REMOTE_SESSION("MigrateRemoteSession"),
        SYNC_REMOTE_SESSION("SyncRemoteSession"),
        START_CONTROL_SESSION("StartControlSession"),
        SEND_FAILED_ERROR("SecondScreenMessageFailedError");

        private final String mEventName;

        private EventSubType(final String eventName) {
            mEventName = eventName;
        }

        @Override
        public String toString() {
            return mEventName;
        }
    }

    /**
     * Only INCOMING maps to MessageReceived. Every other direction is reported as MessageSent.
     */
    public enum MessageDirection {
        INCOMING,
        OUTGOING,
    }

    /**
     * Reported as the transportType tag. The value is picked from the remote device's route in
     * appendRequiredReportingTags.
     */
    @VisibleForTesting enum TransportType {
        CLOUD("Cloud"),
        LOCAL("Local");

        private final String mValue;

        private TransportType(final String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * After each metric, clearReportingTags resets every constant here to an empty value. A newly
     * added attribute is therefore cleared without further changes.
     */
    @VisibleForTesting enum EventAttribute {
        REMOTE_DEVICE_TYPE_ID("remoteDeviceTypeId"),
        REMOTE_DEVICE_ID("remoteDeviceId"),
        TRANSPORT_TYPE("transportType"),
        REMOTE_DEVICE_STATE("remoteDeviceState"),
        MESSAGE_TYPE("messageType"),
        MESSAGE_ID("messageId"),
        REMOTE_PRIMITIVE_SESSION_ID("remotePrimitiveSessionId");

        private final String mEventName;

        private EventAttribute(final String eventName) {
            mEventName = eventName;
        }

        @Override
        public String toString() {
            return mEventName;
        }
    }

    /**
     * Every metric from reportSecondScreenMetric uses this one name. The kind of event is carried
     * in the subtype.
     */
    private static final String EVENT_TYPE = "SecondScreen";
    /**
     * Adds a suffix to a status name, e.g. "Playing" becomes "PlayingStatus".
     */
    private static final String STATUS_NAME_FORMAT = "%sStatus";
    /**
     * Adds a suffix to a command name, e.g. "Pause" becomes "PauseCommand".
     */
    private static final String COMMAND_NAME_FORMAT = "%sCommand";
    private static final String SEND_FAILED_MESSAGE_TYPE_KEY = "failedMessageType";
    private static final String EMPTY_NOTE_VALUE = "";
    /**
     * Builds a key=value note, e.g. "failedMessageType=Pause".
     */
    private static final String NOTE_VALUE_FORMAT = "%s=%s";

    private final RemoteDeviceDetails mRemoteDeviceDetails;
    /**
     * This delegate can be shared. The factory passes its single app-level reporter to every
     * app-level wrapper it returns, so tags appended here land on that shared object.
     */
    private final PlaybackEventReporter mDelegateReporter;
    /**
     * Each metric's steps run here: appending the required tags, reporting, then clearing.
     */
    private final ExecutorService mExecutorService;

    /**
     * Construct a second screen specific wrapper around any PlaybackEventReporter
     */
    public SecondScreenQoSEventReporter(
            @Nonnull final RemoteDeviceDetails remoteDeviceDetails,
            @Nonnull final PlaybackEventReporter delegateReporter,
            @Nonnull final ExecutorService executorService) {
        mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails);
        mDelegateReporter = Preconditions.checkNotNull(delegateReporter);
        mExecutorService = Preconditions.checkNotNull(executorService);
    }

    /**
     * Logs that a control session has started
     */
    public void onControlSessionStart() {
        // Events with no measured interval report TimeSpan.ZERO as their duration.
        reportSecondScreenMetric(EventSubType.START_CONTROL_SESSION.toString(),
                TimeSpan.ZERO,
                EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when connection to another device is initiated
     */
    public void onConnectionAttempt() {
        reportSecondScreenMetric(
            EventSubType.CONNECTION_ATTEMPT.toString(),
            TimeSpan.ZERO,
            EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a connection attempt fails. Should call {@link #onConnectionAttempt} first.
     *
     * @param connectionFailureException The ConnectionException indicating why the connection failed
     * @param connectionFailedDuration The {@link TimeSpan} interval representing the duration of
     *      the connection attempt
     */
    public void onConnectionFailed(
            @Nonnull final ConnectionException connectionFailureException,
            @Nonnull final TimeSpan connectionFailedDuration) {

        Preconditions.checkNotNull(connectionFailureException);
        Preconditions.checkNotNull(connectionFailedDuration);

        reportSecondScreenMetric(
            EventSubType.CONNECTION_FAILED.toString(),
            connectionFailedDuration,
            EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a connection to a device has been successful
     *
     * @param connectionSucceededDuration The {@link TimeSpan} interval representing the duration of
     *      the connection attempt
     */
    public void onConnectionSuccess(
            @Nonnull final TimeSpan connectionSucceededDuration) {

        Preconditions.checkNotNull(connectionSucceededDuration);

        reportSecondScreenMetric(
            EventSubType.CONNECTION_SUCCESSFUL.toString(),
            connectionSucceededDuration,
            EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a connection to another device has been closed
     *
     * @param connectionLifeSpan The {@link TimeSpan} interval representing the connection duration
     */
    public void onConnectionClosed(
            @Nonnull final TimeSpan connectionLifeSpan) {

        Preconditions.checkNotNull(connectionLifeSpan);

        reportSecondScreenMetric(
            EventSubType.CONNECTION_CLOSED.toString(),
            connectionLifeSpan,
            EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a remote device has been discovered
     *
     * @param statusEvent The {@link DeviceStatusEvent} associated with the discovered device
     */
    public void onDeviceDiscovered(
            @Nonnull final DeviceStatusEvent statusEvent) {

        Preconditions.checkNotNull(statusEvent);

        // The tag is appended by the queued task itself, so an earlier task's clearing step
        // cannot wipe it and it cannot leak into an earlier event.
        reportSecondScreenMetric(
            EventSubType.DEVICE_DISCOVERED.toString(),
            TimeSpan.ZERO,
            EMPTY_NOTE_VALUE,
            deviceStateTagAppender(statusEvent));
    }

    /**
     * Logs when we discover/receive status of a remote device.
     *
     * @param statusEvent The {@link DeviceStatusEvent} associated with the remote device
     */
    public void onStatusDiscovered(
            @Nonnull final DeviceStatusEvent statusEvent) {

        Preconditions.checkNotNull(statusEvent);

        // Same tag as in onDeviceDiscovered. Only the subtype reported below differs.
        reportSecondScreenMetric(
            EventSubType.STATUS_DISCOVERED.toString(),
            TimeSpan.ZERO,
            EMPTY_NOTE_VALUE,
            deviceStateTagAppender(statusEvent));
    }

    /*
     * Returns a task that appends the remote device state tag on the delegate.
     */
    private Runnable deviceStateTagAppender(@Nonnull final DeviceStatusEvent statusEvent) {
        final String deviceState = String.format(STATUS_NAME_FORMAT, statusEvent.getEventName());
        return new Runnable() {
            @Override
            public void run() {
                mDelegateReporter.appendReportingTag(
                        EventAttribute.REMOTE_DEVICE_STATE.toString(), deviceState);
            }
        };
    }

    /**
     * Logs when a discovered remote device is forgotten
     */
    public void onDeviceForgotten() {
        reportSecondScreenMetric(
            EventSubType.DEVICE_FORGOTTEN.toString(),
            TimeSpan.ZERO,
            EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a {@link com.amazon.messaging.common.Command} of the ATV Remote message contract is
     * sent or received
     *
     * @param command The Command being sent or received
     * @param direction The direction in which the Command message is being dispatched
     * @param metricsContext The {@link ATVRemoteDeviceMetricsContext} used to fetch the message ID
     *      and remote primitive session ID for the message
     */
    public void onCommandMessage(
            @Nonnull final Command command,
            @Nonnull final MessageDirection direction,
            @Nonnull final ATVRemoteDeviceMetricsContext metricsContext) {

        Preconditions.checkNotNull(command);
        Preconditions.checkNotNull(direction);
        Preconditions.checkNotNull(metricsContext);
        final EventSubType eventSubType;
        // Any direction other than INCOMING counts as sent.
        if (MessageDirection.INCOMING == direction) {
            eventSubType = EventSubType.MESSAGE_RECEIVED;
        } else {
            eventSubType = EventSubType.MESSAGE_SENT;
        }

        // The command name gets a suffix to tell it apart from status messages, which share the
        // messageType tag.
        final String messageType = String.format(COMMAND_NAME_FORMAT, command.getName());
        final String messageId = metricsContext.getMessageId();

        // Remote primitive session ID may not exist for all messages
        String remotePrimitiveSessionId = EMPTY_NOTE_VALUE;
        // Tag values are non-null, so a missing session ID is sent as an empty string. The tag is
        // still appended so that it overwrites any value left on the delegate.
        if (metricsContext.getRemotePrimitiveSessionId() != null) {
            remotePrimitiveSessionId = metricsContext.getRemotePrimitiveSessionId();
        }
        reportSecondScreenMetric(
            eventSubType.toString(),
            TimeSpan.ZERO,
            EMPTY_NOTE_VALUE,
            messageTagsAppender(messageType, messageId, remotePrimitiveSessionId));
    }

    /**
     * Logs when a {@link com.amazon.messaging.common.DeviceStatus} of ATV Remote message contract
     * is sent or received
     *
     * @param statusEventName The name of the status event occurring
     * @param direction The direction in which the DeviceStatus message is being dispatched
     * @param metricsContext The {@link ATVRemoteDeviceMetricsContext} used to fetch the message ID
     *      and remote primitive session ID for the message
     */
    public void onStatusMessage(
            @Nonnull final String statusEventName,
            @Nonnull final MessageDirection direction,
            @Nonnull final ATVRemoteDeviceMetricsContext metricsContext) {

        Preconditions.checkNotNull(statusEventName);
        Preconditions.checkNotNull(direction);
        Preconditions.checkNotNull(metricsContext);
        final EventSubType eventSubType;
        if (MessageDirection.INCOMING == direction) {
            eventSubType = EventSubType.MESSAGE_RECEIVED;
        } else {
            eventSubType = EventSubType.MESSAGE_SENT;
        }
        // Status messages share the messageType tag with commands. The suffix keeps the two apart.
        final String messageType = String.format(STATUS_NAME_FORMAT, statusEventName);
        final String messageId = metricsContext.getMessageId();

        // Remote primitive session ID may not exist for all messages
        String remotePrimitiveSessionId = EMPTY_NOTE_VALUE;
        if (metricsContext.getRemotePrimitiveSessionId() != null) {
            remotePrimitiveSessionId = metricsContext.getRemotePrimitiveSessionId();
        }
        reportSecondScreenMetric(
            eventSubType.toString(),
            TimeSpan.ZERO,
            EMPTY_NOTE_VALUE,
            messageTagsAppender(messageType, messageId, remotePrimitiveSessionId));
    }

    /*
     * Returns a task that appends the per-message tags on the delegate.
     */
    private Runnable messageTagsAppender(
            @Nonnull final String messageType,
            @Nonnull final String messageId,
            @Nonnull final String remotePrimitiveSessionId) {
        return new Runnable() {
            @Override
            public void run() {
                mDelegateReporter.appendReportingTag(
                        EventAttribute.MESSAGE_TYPE.toString(), messageType);
                mDelegateReporter.appendReportingTag(
                        EventAttribute.MESSAGE_ID.toString(), messageId);
                mDelegateReporter.appendReportingTag(
                        EventAttribute.REMOTE_PRIMITIVE_SESSION_ID.toString(),
                        remotePrimitiveSessionId);
            }
        };
    }

    /**
     * Logs when a remote primitive session is started from the control device
     *
     * @param startSessionDuration The time used to start the remote session
     */
    public void onStartRemoteSession(
            @Nonnull final TimeSpan startSessionDuration) {
        Preconditions.checkNotNull(startSessionDuration);

        reportSecondScreenMetric(
            EventSubType.START_REMOTE_SESSION.toString(),
            startSessionDuration,
            EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a remote primitive session is joined from the respond device
     *
     * @param joinSessionDuration The time used to join the remote session
     */
    public void onJoinRemoteSession(
            @Nonnull final TimeSpan joinSessionDuration) {
        Preconditions.checkNotNull(joinSessionDuration);

        reportSecondScreenMetric(
                EventSubType.JOIN_REMOTE_SESSION.toString(),
                joinSessionDuration,
                EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when a remote primitive session is migrated from the respond device
     *
     * @param migrateSessionDuration The time used to migrate the remote session
     */
    public void onMigrateRemoteSession(
            @Nonnull final TimeSpan migrateSessionDuration) {
        Preconditions.checkNotNull(migrateSessionDuration);

        reportSecondScreenMetric(
                EventSubType.MIGRATE_REMOTE_SESSION.toString(),
                migrateSessionDuration,
                EMPTY_NOTE_VALUE);
    }

    /**
     * Logs when we get a failure or exception while sending a message to a remote device
     *
     * @param failedCommand The {@link Command} failing to send
     * @param sendFailedException The {@link ConnectionException} to be reported
     */
    public void onSendFailedError(
        @Nonnull final Command failedCommand,
        @Nonnull final ConnectionException sendFailedException) {

        Preconditions.checkNotNull(failedCommand);
        Preconditions.checkNotNull(sendFailedException);
        final String messageTypeNoteValue = String.format(NOTE_VALUE_FORMAT,
                SEND_FAILED_MESSAGE_TYPE_KEY,
                failedCommand.getName());
        // This goes straight to the delegate on the calling thread. Unlike metrics, it is sent
        // without the device and transport tags and without the clearing step. The note carries
        // the name of the command that failed to send.
        reportError(
                EventSubType.SEND_FAILED_ERROR.toString(),
                sendFailedException.getMessage(),
                messageTypeNoteValue);
    }

    /**
     * This returns as soon as the task is queued. If the executor refuses the task, execute throws
     * here in the caller and no report is made.
     */
    private void reportSecondScreenMetric(
            @Nullable final String eventSubtype,
            @Nullable final TimeSpan eventDuration,
            @Nullable final String note) {
        reportSecondScreenMetric(eventSubtype, eventDuration, note, null);
    }

    private void reportSecondScreenMetric(
            @Nullable final String eventSubtype,
            @Nullable final TimeSpan eventDuration,
            @Nullable final String note,
            @Nullable final Runnable appendEventTags) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Order matters. The required tags must be on the delegate before reportMetric,
                // and clearing must come after it; otherwise the event goes out without its tags.
                if (appendEventTags != null) {
                    appendEventTags.run();
                }
                appendRequiredReportingTags();
                reportMetric(EVENT_TYPE,
                        eventSubtype,
                        eventDuration,
                        note);
                // Resets every EventAttribute tag, including the per-event tags set for this
                // event. This keeps values from carrying into the next event on the same
                // delegate.
                clearReportingTags();
            }
        });
    }

    // Overrides of PlaybackEventReporter methods, all forwarding to the wrapped event reporter

    @Nonnull @Override
    public String getUserWatchSessionId() {
        return mDelegateReporter.getUserWatchSessionId();
    }

    @Nonnull @Override
    public String getPrimitiveSessionId() {
        return mDelegateReporter.getPrimitiveSessionId();
    }

    @Override
    public void reportFeatureAvailability(@Nonnull final String featureName, final boolean isAvailable) {
        mDelegateReporter.reportFeatureAvailability(featureName, isAvailable);
    }

    @Override
    public void reportMetric(
            @Nonnull final String metricName,
            @Nullable final String eventSubtype,
            @Nullable final TimeSpan eventDuration,
            @Nullable final String note) {
        mDelegateReporter.reportMetric(metricName, eventSubtype, eventDuration, note);
    }

    @Override
    public void reportError(
            @Nonnull final String eventSubtype,
            @Nonnull final String errorMessage,
            @Nullable final String note) {
        mDelegateReporter.reportError(eventSubtype, errorMessage, note);
    }

    @Override
    public void appendReportingTag(
            @Nonnull final String name,
            @Nonnull final String value,
            @Nonnull final String instanceId) {
        mDelegateReporter.appendReportingTag(name, value, instanceId);
    }

    @Override
    public void appendReportingTag(
            @Nonnull final String name,
            @Nonnull final String value) {
        mDelegateReporter.appendReportingTag(name, value);
    }

    /*
     * Attaches the remote device and transport tags that are required on every QoS event.
     */
    private void appendRequiredReportingTags() {
        // Device identity is read when the task runs, not when the event is raised.
        mDelegateReporter.appendReportingTag(
                EventAttribute.REMOTE_DEVICE_TYPE_ID.toString(),
                mRemoteDeviceDetails.getDeviceTypeId());
        mDelegateReporter.appendReportingTag(
                EventAttribute.REMOTE_DEVICE_ID.toString(),
                mRemoteDeviceDetails.getDeviceId());
        final Route transportRoute = mRemoteDeviceDetails.getRoute();
        final TransportType type;
        // Only TCOMM counts as cloud. Any other route, null included, is reported as Local.
        if (transportRoute == Route.TCOMM) {
            type = TransportType.CLOUD;
        } else {
            type = TransportType.LOCAL;
        }
        mDelegateReporter.appendReportingTag(
            EventAttribute.TRANSPORT_TYPE.toString(),
            type.toString());
    }

    /*
     * Resets every event attribute tag to an empty value.
     */
    private void clearReportingTags() {
        for (EventAttribute attribute : EventAttribute.values()) {
            // An empty string is used because tag values must be non-null.
            mDelegateReporter.appendReportingTag(attribute.toString(), EMPTY_NOTE_VALUE);
        }
    }
}
