/*
 * Wraps an ATVRemoteDevice so that its connection attempts, outgoing commands and incoming status
 * events are recorded by a QoS event reporter, while the real work is still done by the delegate.
 * The active reporter is shared state: the constructor starts with the app-session reporter and
 * registers its ids with the MetricsContextManager. Each command method first passes its
 * MessageContext through processMessageContext, which may swap in a reporter for a different
 * userWatchSessionId, and only then calls the delegate. The command is reported after the delegate
 * returns, and a ConnectionException is reported and rethrown. An inner listener attached to the
 * delegate uses the timestamps kept by connect() to report connection duration and lifespan.
 */
package com.amazon.avod.messaging.metrics;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.internal.PlaybackCommand;
import com.amazon.avod.messaging.internal.WhisperCacheCommand;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.Command;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.StatusEventListener;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.internal.DefaultRemoteDevice;
import com.amazon.messaging.common.internal.SequenceNumberCommand;
import com.amazon.messaging.common.internal.StatusCommand;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class provides metric/event tracking capabilities for messaging between devices. It handles
 * intercepting the API calls of a delegate {@link ATVRemoteDevice} and routing the data into QoS
 * logs.
 */
public class MetricsReportingRemoteDevice implements ATVRemoteDevice {
    /**
     * Receives every call; the identity, listener and state methods below forward to it with no
     * reporting.
     */
    private final ATVRemoteDevice mDelegateDevice;
    private final SecondScreenQoSEventReporterFactory mEventReporterFactory;
    private final MetricsContextManager mMetricsContextManager;
    /**
     * Mutable and replaced by resolveEventReporter whenever a message context carries a different
     * userWatchSessionId; the connection listener also reads it, so connection events go to
     * whichever reporter is active at that moment.
     */
    private SecondScreenQoSEventReporter mActiveEventReporter;

    /**
     * Stamped at the start of each connect() call; it stays null until the first connect, which
     * onConnect handles by reporting a zero duration.
     */
    private TimeSpan mLastConnectionAttemptTime;
    /**
     * Set by onConnect and cleared by the first onDisconnect that follows, so it doubles as a flag
     * that a closure has not yet been reported.
     */
    private TimeSpan mLastSuccessfulConnectionTime;

    /**
     * Constructor. Creates a {@link MetricsReportingRemoteDevice} that wraps the specified
     * {@link ATVRemoteDevice} object.
     * 
     * @param delegateDevice The {@link ATVRemoteDevice} that this {@link MetricsReportingRemoteDevice}
     *            should wrap.
     * @param eventReporterFactory A {@link SecondScreenQoSEventReporterFactory} used for
     *            instantiating new {@link SecondScreenQoSEventReporter}s. This will be used when the
     *            userWatchSession Id is changed.
     * @param metricsContextManager The {@link MetricsContextManager} for "SecondScreenMessaging"
     *            metrics context objects
     */
    public MetricsReportingRemoteDevice(@Nonnull final ATVRemoteDevice delegateDevice,
            @Nonnull final SecondScreenQoSEventReporterFactory eventReporterFactory,
            @Nonnull final MetricsContextManager metricsContextManager) {
        mEventReporterFactory = Preconditions.checkNotNull(eventReporterFactory);
        mDelegateDevice = Preconditions.checkNotNull(delegateDevice);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);

        // This must follow the assignment of mDelegateDevice, because getDeviceDetails() forwards
        // to the delegate and would otherwise fail.
        mActiveEventReporter = mEventReporterFactory.getAppSessionEventReporter(this
                .getDeviceDetails());
        // Registers the app-session reporter's ids for this device key, so the manager's active
        // watch session matches the active reporter from the start and resolveEventReporter has a
        // consistent baseline to compare against.
        mMetricsContextManager.activateWatchSession(this.getDeviceKey(),
                mActiveEventReporter.getUserWatchSessionId(),
                mActiveEventReporter.getPrimitiveSessionId());

        // Hooks timing metrics into the delegate's connection callbacks; this constructor has no
        // matching removal of the listener.
        mDelegateDevice.addConnectionListener(new MetricsReportingConnectionListener());
    }

    @Override
    public RemoteDeviceDetails getDeviceDetails() {
        return mDelegateDevice.getDeviceDetails();
    }

    @Override
    public RemoteDeviceKey getDeviceKey() {
        return mDelegateDevice.getDeviceKey();
    }

    @Override
    public String getDeviceId() {
        return mDelegateDevice.getDeviceId();
    }

    @Override
    public String getDeviceTypeId() {
        return mDelegateDevice.getDeviceTypeId();
    }

    @Override
    public void addConnectionListener(@Nonnull final ConnectionListener listener) {
        mDelegateDevice.addConnectionListener(listener);
    }

    @Override
    public void removeConnectionListener(@Nonnull final ConnectionListener listener) {
        mDelegateDevice.removeConnectionListener(listener);
    }

    @Override
    public void addStatusEventListener(@Nonnull final StatusEventListener listener,
            @Nonnull final Class<? extends DeviceStatusEvent> clazz) {
        mDelegateDevice.addStatusEventListener(listener, clazz);
    }

    @Override
    public void removeStatusEventListener(@Nonnull final StatusEventListener listener,
            @Nonnull final Class<? extends DeviceStatusEvent> clazz) {
        mDelegateDevice.removeStatusEventListener(listener, clazz);
    }

    @Override
    public boolean isConnected() {
        return mDelegateDevice.isConnected();
    }

    @Override
    public void connect() throws ConnectionException {
        try {
            // The timestamp is taken before the reporter and the delegate are called, so a failure
            // duration covers the whole delegate connect, and onConnect can measure from the same
            // point.
            mLastConnectionAttemptTime = TimeSpan.now();
            mActiveEventReporter.onConnectionAttempt();

            mDelegateDevice.connect();
        } catch (final ConnectionException cex) {
            // Reports the time between the stamped attempt and the moment the failure was caught;
            // for example, a failure caught 250 ms after the stamp is logged with a 250 ms span.
            mActiveEventReporter.onConnectionFailed(cex,
                    TimeSpan.difference(mLastConnectionAttemptTime, TimeSpan.now()));
            // Rethrown unchanged so callers see the same failure as with the bare delegate; the
            // only side effect added here is the metric.
            throw cex;
        }
    }

    @Override
    public void close() {
        // Closing is not reported here; closure metrics only come through the listener's
        // onDisconnect.
        mDelegateDevice.close();
    }

    @Override
    public DeviceStatusEvent getLastKnownStatus() {
        return mDelegateDevice.getLastKnownStatus();
    }

    @Override
    public void requestStatus(@Nonnull final MessageContext messageContext)
            throws ConnectionException {
        // This runs outside the try, so a null or wrongly typed context throws before anything is
        // sent and without an onSendFailedError report; it may also switch the active reporter so
        // the command is logged under the context's watch session.
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = StatusCommand.REQUEST_STATUS;
        try {
            mDelegateDevice.requestStatus(metricsContext);
            // Reached only if the delegate returns normally; a ConnectionException skips this and
            // is logged through onSendFailedError instead.
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void consumeStatus(@Nonnull final DeviceStatusEvent status,
            @Nonnull final MessageContext messageContext) throws ConnectionException {
        // Same order as requestStatus: normalize the context and resolve the reporter, send
        // through the delegate, then record the outgoing command or the send failure.
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = StatusCommand.CONSUME_STATUS;
        try {
            mDelegateDevice.consumeStatus(status, metricsContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void start(@Nonnull final String asin, final int offsetInMillis,
            @Nonnull final UrlType urlType, @Nonnull final MessageContext messageContext)
            throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = PlaybackCommand.START;
        try {
            // The delegate receives the cast metrics context, which is the same object as
            // messageContext, so downstream code sees the same correlation data that is logged
            // here.
            mDelegateDevice.start(asin, offsetInMillis, urlType, metricsContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void seek(final int offsetInMillis, @Nonnull final MessageContext messageContext)
            throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = PlaybackCommand.SEEK;
        try {
            // The original messageContext is passed rather than metricsContext; after the cast
            // both refer to one object, so the delegate gets the same context either way.
            mDelegateDevice.seek(offsetInMillis, messageContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void play(@Nonnull final MessageContext messageContext) throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = PlaybackCommand.PLAY;
        try {
            // Play, pause and stop share one shape and differ only in the PlaybackCommand value
            // used for reporting.
            mDelegateDevice.play(metricsContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void pause(@Nonnull final MessageContext messageContext) throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = PlaybackCommand.PAUSE;
        try {
            mDelegateDevice.pause(metricsContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void stop(@Nonnull final MessageContext messageContext) throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = PlaybackCommand.STOP;
        try {
            mDelegateDevice.stop(metricsContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void cache(@Nonnull final Set<String> asins, @Nonnull final String subEntryPoint,
            @Nonnull final MessageContext messageContext) throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = WhisperCacheCommand.CACHE;
        try {
            // Forwards the whole ASIN set and sub entry point untouched; the reporter records only
            // the CACHE command, not the ASINs themselves.
            mDelegateDevice.cache(asins, subEntryPoint, metricsContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void raiseStatusEvent(@Nonnull final DeviceStatusEvent status,
            @Nonnull final MessageContext messageContext) {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        // Read before the delegate handles the new status, so it reflects the status held before
        // this event rather than the one being raised.
        final boolean wasPreviouslyUnknown = ATVDeviceStatusEvent.StatusEventName.UNKNOWN.toString()
                .equals(mDelegateDevice.getLastKnownStatus().getEventName());
        mDelegateDevice.raiseStatusEvent(status, metricsContext);
        // Unlike commands, status events are logged as INCOMING, and there is no try block, so
        // nothing here catches exceptions from the delegate or the reporter.
        mActiveEventReporter.onStatusMessage(status.getEventName(),
                SecondScreenQoSEventReporter.MessageDirection.INCOMING, metricsContext);

        // A status that arrives while the last known one is UNKNOWN counts as discovering the
        // device; any later status is logged as a status discovery instead.
        if (wasPreviouslyUnknown) {
            mActiveEventReporter.onDeviceDiscovered(status);
        } else {
            mActiveEventReporter.onStatusDiscovered(status);
        }
    }

    @Override
    public void requestSequenceNumber(@Nonnull final String requestIdentifier,
            @Nonnull final MessageContext messageContext) throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = SequenceNumberCommand.REQUEST_SEQUENCE_NUMBER;
        try {
            // As with seek, the uncast messageContext is forwarded; it is the same object that was
            // validated above.
            mDelegateDevice.requestSequenceNumber(requestIdentifier, messageContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    @Override
    public void consumeSequenceNumber(@Nonnull final String requestIdentifier,
            final long latestSequence, @Nonnull final MessageContext messageContext)
            throws ConnectionException {
        final ATVRemoteDeviceMetricsContext metricsContext = this.processMessageContext(messageContext);
        final Command currentCommand = SequenceNumberCommand.CONSUME_SEQUENCE_NUMBER;
        try {
            // The latestSequence value is passed to the delegate but not included in the metric;
            // only the command type and context are reported.
            mDelegateDevice.consumeSequenceNumber(requestIdentifier, latestSequence, messageContext);
            mActiveEventReporter.onCommandMessage(currentCommand,
                    SecondScreenQoSEventReporter.MessageDirection.OUTGOING, metricsContext);
        } catch (final ConnectionException cex) {
            mActiveEventReporter.onSendFailedError(currentCommand, cex);
            throw cex;
        }
    }

    /**
     * Not reported at all; checkState throws IllegalStateException when the delegate is any other
     * ATVRemoteDevice implementation, so this only works for wrapped DefaultRemoteDevice
     * instances.
     */
    public void setSequenceNumber(@Nonnull final String requestIdentifier,
            final long sequenceNumber) {
        Preconditions.checkState(mDelegateDevice instanceof DefaultRemoteDevice,
                "Delegate Device is not an instance of DefaultRemoteDevice!");
        ((DefaultRemoteDevice) mDelegateDevice).setSequenceNumber(requestIdentifier,
                sequenceNumber);
    }

    @Override
    public boolean supportsFeature(@Nonnull final DeviceFeature feature) {
        return mDelegateDevice.supportsFeature(feature);
    }

    /**
     * Accessor for the currently active event reporter for activity on this
     * {@code MetricsReportingRemoteDevice}
     * 
     * @return {SecondScreenQoSEventReporter} The currently active instance of the
     *         {SecondScreenQoSEventReporter}
     */
    @Nonnull
    public SecondScreenQoSEventReporter getActiveReporter() {
        // Any command call can replace this instance through resolveEventReporter, so a caller
        // that holds on to the result may end up with a reporter that is no longer active.
        return mActiveEventReporter;
    }

    @Override
    public String toString() {
        // Delegating keeps log output identical whether or not the device is wrapped.
        return mDelegateDevice.toString();
    }

    /**
     * Accessor for the inner-delegate {@link ATVRemoteDevice} instance. This makes it possible,
     * for example, to cast the delegate to a {@link DefaultRemoteDevice}.
     * 
     * @return {ATVRemoteDevice} The delegate device for this {@link MetricsReportingRemoteDevice}
     *         instance.
     */
    @Nonnull
    public ATVRemoteDevice getDelegateDevice() {
        return mDelegateDevice;
    }

    /**
     * Common routine for the normalization of {@link MessageContext} instances.
     * 
     * Will also resolve a {@link SecondScreenQoSEventReporter} if possible.
     * 
     * Raises an exception if it detects the context object is *null* or *not* an instance of
     * {@link ATVRemoteDeviceMetricsContext}.
     * 
     * @param messageContext The {@link MessageContext} instance to process
     * @return {ATVRemoteDeviceMetricsContext} The given message context as an
     *         {@link ATVRemoteDeviceMetricsContext}
     */
    @Nonnull
    private ATVRemoteDeviceMetricsContext processMessageContext(@Nonnull final MessageContext messageContext) {
        // A null context fails here with a NullPointerException, before the type check runs.
        Preconditions.checkNotNull(messageContext, "Message context is required.");
        // Any other MessageContext implementation raises IllegalArgumentException, because the
        // reporters and the delegate calls below need the userWatchSessionId that only
        // ATVRemoteDeviceMetricsContext provides.
        Preconditions
                .checkArgument(
                        messageContext instanceof ATVRemoteDeviceMetricsContext,
                        "MetricsReportingRemoteDevice detected an event with an invalid metrics context. "
                                + "All handled message contexts must be an instance of ATVRemoteDeviceMetricsContext.");

        final ATVRemoteDeviceMetricsContext metricsContext = (ATVRemoteDeviceMetricsContext) messageContext;
        // Called before returning so the caller's later onCommandMessage or onSendFailedError
        // already goes to the reporter for this context's session.
        this.resolveEventReporter(metricsContext);

        return metricsContext;
    }

    /**
     * Attempts to "correctly" resolve the currently active {@link SecondScreenQoSEventReporter} for
     * the given {@link ATVRemoteDeviceMetricsContext}.
     * 
     * If possible, it will drop an existing instance of {@link #mActiveEventReporter} and resolve
     * a "new" instance of {@link SecondScreenQoSEventReporter}.
     * 
     * This also triggers the activation of a new watch session identifier (if a watch session
     * identifier changes) in the {@link MetricsContextManager}
     * 
     * @param metricsContext The {@link ATVRemoteDeviceMetricsContext} describing the message for
     *            which we need to resolve a {@link SecondScreenQoSEventReporter}
     */
    private void resolveEventReporter(@Nonnull final ATVRemoteDeviceMetricsContext metricsContext) {
        // The current reporter's id is the baseline; if it equals the observed id, for example
        // both "B", nothing below runs and the reporter and manager stay unchanged.
        final String existingUserWatchSessionId = mActiveEventReporter.getUserWatchSessionId();
        String observedUserWatchSessionId = metricsContext.getUserWatchSessionId();
        // A missing id is normalized to the empty string, which selects the app-session branch
        // below instead of a watch-session lookup.
        observedUserWatchSessionId = (observedUserWatchSessionId == null) ? ""
                : observedUserWatchSessionId;

        // It is very possible that the userWatchSessionId identified in the message context doesn't
        // match what we have as active in this device. If this happens, we will want to create
        // a new event reporter to handle this change.
        if (!observedUserWatchSessionId.equals(existingUserWatchSessionId)) {
            // For example, with "A" active and a context carrying "B", an existing reporter for
            // "B" is reused or a new one is created; with "A" active and a null id, the
            // app-session reporter is restored.
            if (!"".equals(observedUserWatchSessionId)) {
                mActiveEventReporter = mEventReporterFactory
                        .getExistingWatchSessionEventReporter(this.getDeviceDetails(),
                                observedUserWatchSessionId);

                // The factory lookup can return null for a session this device has not seen yet,
                // so a new reporter is created rather than leaving the field null.
                if (mActiveEventReporter == null) {
                    mActiveEventReporter = mEventReporterFactory.createWatchSessionEventReporter(
                            this.getDeviceDetails(), observedUserWatchSessionId);
                }
            } else {
                mActiveEventReporter = mEventReporterFactory.getAppSessionEventReporter(this
                        .getDeviceDetails());
            }

            // The ids are read back from the chosen reporter rather than from the context, so the
            // manager is told exactly what the reporter holds, including the app-session ids in
            // the empty-id case.
            final String newUserWatchSessionId = mActiveEventReporter.getUserWatchSessionId();
            final String newPrimitiveSessionId = mActiveEventReporter.getPrimitiveSessionId();
            DLog.logf("Detected change in session context. The new identifiers are "
                    + "(userWatchSessionId=%s, primitiveSessionId=%s", newUserWatchSessionId,
                    newPrimitiveSessionId);
            // Keeps the manager's active watch session for this device key in step with
            // mActiveEventReporter after every switch.
            mMetricsContextManager.activateWatchSession(this.getDeviceKey(),
                    newUserWatchSessionId, newPrimitiveSessionId);

        }
    }

    /*
     * ConnectionListener forwarding methods: These methods forward the events handled by the
     * delegate into our event reporter.
     */
    private class MetricsReportingConnectionListener implements ConnectionListener {

        @Override
        public void onConnect(final Connection connection) {
            // Recorded before the duration is computed so onDisconnect can later measure the
            // connection lifespan from this same instant.
            mLastSuccessfulConnectionTime = TimeSpan.now();
            // With no prior connect() call there is no start point, so zero is reported; otherwise
            // the span runs from the attempt stamp to this success, for example 400 ms after the
            // stamp gives 400 ms.
            final TimeSpan connectionDuration =
                    (mLastConnectionAttemptTime == null) ?
                        TimeSpan.ZERO :
                        TimeSpan.difference(mLastConnectionAttemptTime, mLastSuccessfulConnectionTime);
            mActiveEventReporter.onConnectionSuccess(connectionDuration);
        }

        @Override
        public void onDisconnect(final Connection connection) {
            // Treat consecutive callbacks to "onDisconnect" as only one closure event; only the
            // first one after a successful connection is reported.
            if (mLastSuccessfulConnectionTime != null) {
                // Measures from the successful connect to this first disconnect, giving how long
                // the connection stayed up.
                final TimeSpan connectionLifeSpan = TimeSpan.difference(mLastSuccessfulConnectionTime,
                        TimeSpan.now());
                mActiveEventReporter.onConnectionClosed(connectionLifeSpan);
                // Clearing the timestamp makes any further onDisconnect callbacks no-ops until the
                // next onConnect sets it again.
                mLastSuccessfulConnectionTime = null;
            }

        }
    }

}
