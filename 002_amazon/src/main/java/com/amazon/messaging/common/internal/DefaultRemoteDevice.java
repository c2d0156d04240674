/*
 * Represents one remote device on top of a Connection. Outgoing commands (status request, status
 * push, sequence-number request and consume) are built as JSON bytes by CommandHelper and written
 * to the connection. Incoming status events go through a SequenceNumberResolver, which decides
 * whether each event is cached and sent to listeners registered for its exact class, or whether
 * reconciliation starts instead. The constructor adds a semaphore-keeping listener to the
 * connection and gives the resolver a requester that calls back into this device, so the resolver
 * can ask the remote side for its sequence number. Answers to such requests arrive through
 * setSequenceNumber, and waitForEstablishedConnection blocks on the semaphore until the connection
 * reports connected.
 */
package com.amazon.messaging.common.internal;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.StatusEventListener;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.exception.InvalidDataException;
import com.amazon.messaging.common.exception.SendFailedException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;

/**
 * Devices are data structures to hold stateful connection objects. Methods on the device communicate with the
 * remote device over its connection and track the last known status of the device.
 */
@ThreadSafe
public class DefaultRemoteDevice implements RemoteDevice {
    private final RemoteDeviceDetails mRemoteDeviceDetails;
    private final Connection mConnection;
    private final SequenceNumberResolver mSequenceNumberResolver;

    /**
     * The map itself is guarded by its own monitor, which only getListForClass takes. The lists
     * inside it are CopyOnWriteArrayList, so they are read, iterated and changed outside that
     * lock.
     */
    @GuardedBy("mStatusListeners")
    private final Map<Class<? extends DeviceStatusEvent>, List<StatusEventListener>> mStatusListeners;

    /**
     * Handed to the resolver in the constructor. Each request builds a fresh outgoing context
     * through mMessageContextCreator, which is read at call time and not during field setup, then
     * goes through the public requestSequenceNumber, so the command is sent over this device's
     * connection.
     */
    private final SequenceNumberResolver.SequenceNumberRequester mSequenceNumberRequester =
            new SequenceNumberResolver.SequenceNumberRequester() {
        @Override
        public void requestSequenceNumber(@Nonnull final String requestId) throws ConnectionException {
            final MessageContext messageContext = getOutgoingMessageContext();
            DefaultRemoteDevice.this.requestSequenceNumber(requestId, messageContext);
        }

        @Override
        public String toString() {
            // Delegates so that the resolver's log lines about the requester identify this device
            // and its connection.
            return DefaultRemoteDevice.this.toString();
        }
    };

    /**
     * Latest DeviceStatusEvent received
     */
    private DeviceStatusEvent mLastKnownStatus;

    /**
     * Creates a RemoteDevice associated with a connection and key.
     *
     * @param remoteDeviceDetails details associated with the device with which the connection was made
     * @param connection connection object associated with the remote device
     * @param sequenceNumberResolver resolves sequence numbers for DeviceStatusEvent from the remoteDevice.
     * @param messageContextCreator creates MessageContext for Outgoing mesages
     * @param initialStatusEvent initial DeviceStatusEvent of the device. It could be a simple place holder to indicate
     *            the device is not available.
     */
    public DefaultRemoteDevice(@Nonnull final RemoteDeviceDetails remoteDeviceDetails,
                               @Nonnull final Connection connection,
                               @Nonnull final DeviceStatusEvent initialStatusEvent,
                               @Nonnull final SequenceNumberResolver sequenceNumberResolver,
                               @Nonnull final MessageContextCreator messageContextCreator) {
        // A new zero-permit semaphore means "not connected" until the keeper sees the first
        // onConnect.
        this(remoteDeviceDetails, connection, initialStatusEvent, sequenceNumberResolver, messageContextCreator,
                new Semaphore(0));
    }

    @VisibleForTesting
        /* default */ DefaultRemoteDevice(@Nonnull final RemoteDeviceDetails remoteDeviceDetails,
                                          @Nonnull final Connection connection,
                                          @Nonnull final DeviceStatusEvent initialStatusEvent,
                                          @Nonnull final SequenceNumberResolver sequenceNumberResolver,
                                          @Nonnull final MessageContextCreator messageContextCreator,
                                          @Nonnull final Semaphore connectionSemaphore) {
        mConnection = Preconditions.checkNotNull(connection);
        mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails);
        mLastKnownStatus = Preconditions.checkNotNull(initialStatusEvent);
        mSequenceNumberResolver = Preconditions.checkNotNull(sequenceNumberResolver);
        mMessageContextCreator = Preconditions.checkNotNull(messageContextCreator);
        mConnectionSemaphore = Preconditions.checkNotNull(connectionSemaphore);
        // A permit stands for "connected". A semaphore that starts with permits would make
        // waitForEstablishedConnection return true before any connection exists.
        Preconditions.checkState(mConnectionSemaphore.availablePermits() == 0,
                "Must initialize DefaultRemoteDevice with 0 permits semaphore");

        mStatusListeners = new HashMap<Class<? extends DeviceStatusEvent>, List<StatusEventListener>>();

        // This runs after every field is set. If the connection calls onConnect at once for a link
        // that is already up, as BaseConnection does, the permit is released right here and
        // waiters do not block.
        mConnection.addConnectionListener(new ConnectionSemaphoreStateKeeper(mConnectionSemaphore));
        // The resolver is initialized last, so any request it makes through the requester already
        // finds the connection and the context creator in place.
        mSequenceNumberResolver.initialize(mSequenceNumberRequester);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RemoteDeviceDetails getDeviceDetails() {
        return mRemoteDeviceDetails;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RemoteDeviceKey getDeviceKey() {
        return mRemoteDeviceDetails.getDeviceKey();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceId() {
        return mRemoteDeviceDetails.getDeviceId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceTypeId() {
        return mRemoteDeviceDetails.getDeviceTypeId();
    }

    /**
     * @see com.amazon.messaging.common.remotedevice.RemoteDevice#addConnectionListener(com.amazon.messaging.common.ConnectionListener)
     */
    @Override
    public void addConnectionListener(@Nonnull final ConnectionListener connectionListener) {
        Preconditions.checkNotNull(connectionListener);
        // Connection listeners go straight to the underlying connection. The device keeps no list
        // of its own, so they follow that connection's rules on duplicates and immediate
        // onConnect.
        mConnection.addConnectionListener(connectionListener);
    }

    /**
     * @see com.amazon.messaging.common.remotedevice.RemoteDevice#removeConnectionListener(com.amazon.messaging.common.ConnectionListener)
     */
    @Override
    public void removeConnectionListener(@Nonnull final ConnectionListener connectionListener) {
        Preconditions.checkNotNull(connectionListener);
        mConnection.removeConnectionListener(connectionListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addStatusEventListener(@Nonnull final StatusEventListener statusEventListener,
            @Nonnull final Class<? extends DeviceStatusEvent> eventClass) {
        Preconditions.checkNotNull(statusEventListener);
        Preconditions.checkNotNull(eventClass);

        // Lists are keyed by the exact event class. Adding the same listener twice under one class
        // is ignored, but one listener may be registered under several classes and is then called
        // for each.
        final List<StatusEventListener> list = getListForClass(eventClass);
        if (!list.contains(statusEventListener)) {
            list.add(statusEventListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStatusEventListener(@Nonnull final StatusEventListener statusEventListener,
            @Nonnull final Class<? extends DeviceStatusEvent> eventClass) {
        Preconditions.checkNotNull(statusEventListener);
        Preconditions.checkNotNull(eventClass);
        // Removing from a class that has no list still creates and stores an empty list through
        // getListForClass.
        getListForClass(eventClass).remove(statusEventListener);
    }

    /**
     * Gets a listener list for the class.
     *
     * @param eventClass type to retrieve
     * @return never <code>null</code>.
     */
    @Nonnull
    private List<StatusEventListener> getListForClass(@Nonnull final Class<? extends DeviceStatusEvent> eventClass) {
        // lazy load
        Preconditions.checkNotNull(eventClass);
        // Holding the lock makes get-or-create atomic. Without it, two threads could each put a
        // different list for the same class, and one registration would be lost.
        synchronized (mStatusListeners) {
            List<StatusEventListener> listeners = mStatusListeners.get(eventClass);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<StatusEventListener>();
                mStatusListeners.put(eventClass, listeners);
            }
            return listeners;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
        return mConnection.isConnected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect() throws ConnectionException {
        mConnection.connect();
    }

    /**
     * @see RemoteDevice#requestStatus(MessageContext)
     */
    @Override
    public void requestStatus(@Nonnull final MessageContext messageContext) throws ConnectionException {
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        try {
            // A JSON build failure is wrapped as InvalidDataException. Send failures from the
            // connection propagate unchanged.
            final byte[] data = CommandHelper.getRequestStatusCommand(messageContext);
            mConnection.send(data);
        } catch (final JSONException jex) {
            throw new InvalidDataException("Unable to create consume status command", jex);
        }
    }

    /**
     * Gets last known device status for this device.
     *
     * @return never <code>null</code>.
     */
    @Override
    public DeviceStatusEvent getLastKnownStatus() {
        // Returns the constructor's initial event until an event is accepted by raiseStatusEvent.
        return mLastKnownStatus;
    }

    /**
     * Sets last known device status for this device.
     *
     * @param lastKnownStatus never <code>null</code>.
     */
    private void setLastKnownStatus(@Nonnull final DeviceStatusEvent lastKnownStatus) {
        mLastKnownStatus = Preconditions.checkNotNull(lastKnownStatus);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void consumeStatus(@Nonnull final DeviceStatusEvent deviceStatus,
                              @Nonnull final MessageContext messageContext) throws ConnectionException {
        Preconditions.checkNotNull(deviceStatus, "Device status is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");

        try {
            // Pushes the given status to the remote device, with the same error handling as
            // requestStatus.
            final byte[] data = CommandHelper.getConsumeStatusCommand(deviceStatus, messageContext);
            mConnection.send(data);
        } catch (final JSONException jex) {
            throw new InvalidDataException("Unable to create consume status command", jex);
        }
    }

    /**
     * Sends a message to get sequence number with specific messageId/requestId.
     *
     * @param requestId Id to identify this request from the response from the ATV (aka RequestId)
     * @param messageContext must not be <code>null</code>.
     */
    @Override
    public void requestSequenceNumber(@Nonnull final String requestId, @Nonnull final MessageContext messageContext) throws ConnectionException {

        Preconditions.checkNotNull(requestId, "Request id is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");

        DLog.logf("Sending request sequence number with requestID = %s", requestId);

        try {
            final byte[] data = CommandHelper.getRequestSequenceNumberCommand(requestId, messageContext);
            mConnection.send(data);
        } catch (final JSONException jex) {
            // Unlike the status commands, a JSON failure here is reported as SendFailedException.
            throw new SendFailedException("Could not create request sequence number command", jex);
        }
    }

    /**
     * Sends a message to consume the sequence number that the device has.
     *
     * @param requestId indicating which previous requestId the ATV is responding to
     * @param sequenceNumber which the ATV currently has
     * @param messageContext not be <code>null</code>
     * @throws ConnectionException is no connection.
     */
    @Override
    public void consumeSequenceNumber(@Nonnull final String requestId, final long sequenceNumber, @Nonnull final MessageContext messageContext) throws ConnectionException {
        Preconditions.checkNotNull(requestId, "Request id is required.");
        // A negative number fails with IllegalArgumentException before anything is built or sent.
        Preconditions.checkArgument(sequenceNumber >= 0, "sequenceNumber must not be negative number");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");

        DLog.logf("Consuming sequence number (%d) with requestId (%s)", sequenceNumber, requestId);

        try {
            final byte[] data = CommandHelper.getConsumeSequenceNumberCommand(requestId, sequenceNumber, messageContext);
            mConnection.send(data);
        } catch (final JSONException jex) {
            throw new SendFailedException("Could not create consume sequence number command", jex);
        }
    }

    /**
     * Receives the remote side's answer to a sequence-number request. The resolver decides from
     * requestId and sequenceNumber whether to accept it. Only when it is accepted does a status
     * request go out, so the device then gets a status event numbered against the new value. If
     * sending that request fails, the failure is only logged, and the caller never sees it.
     */
    public void setSequenceNumber(@Nonnull final String requestId, final long sequenceNumber) {
        Preconditions.checkNotNull(requestId, "Request id is required.");
        Preconditions.checkArgument(sequenceNumber >= 0, "sequenceNumber must not be negative number");

        final boolean updatedSuccessfully =
            mSequenceNumberResolver.updateSequenceNumberWithRequestId(requestId, sequenceNumber);

        if (updatedSuccessfully) {
            DLog.logf("Successfully update the sequence number (%d). Make a requestStatus to get latest status.",
                    sequenceNumber);

            try {
                final MessageContext messageContext = getOutgoingMessageContext();
                requestStatus(messageContext);
            } catch(final ConnectionException connEx) {
                DLog.exception(connEx, "Received connection exception while invoking requestStatus()");
            }
        }
    }

    /**
     * Updates device status cache and notifies listeners.
     *
     * @param deviceStatus current status of the device
     * @param messageContext associated with this inbound event
     */
    @Override
    public void raiseStatusEvent(@Nonnull final DeviceStatusEvent deviceStatus,
            @Nonnull final MessageContext messageContext) {
        Preconditions.checkNotNull(deviceStatus, "Device status is required.");
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");

        // UNKNOWN events bypass the resolver entirely. They are cached and sent to listeners
        // whatever sequence number they carry, and they never move the resolver's counter.
        if (ATVDeviceStatusEvent.StatusEventName.UNKNOWN.toString().equals(deviceStatus.getEventName())) {
            DLog.log("Update status to UNKNOWN");
            setLastKnownStatusAndNotifyListeners(deviceStatus);
        } else {
            final long sequenceNumber = deviceStatus.getSequenceNumber();
            // SUCCESSFUL caches the event and notifies listeners.
            // FAILED_NEED_TO_RECONSILE_SEQUENCE_NUMBER drops the event and starts reconciliation,
            // which can send a request back through mSequenceNumberRequester. Any other result
            // drops the event without logging.
            final SequenceNumberResolver.SequenceNumberUpdateStatus updateStatus =
                    mSequenceNumberResolver.updateSequenceNumber(sequenceNumber);
            if (updateStatus == SequenceNumberResolver.SequenceNumberUpdateStatus.SUCCESSFUL) {
                DLog.logf("Notifying %s event with sequence number %d",
                        deviceStatus.getClass().getName(), sequenceNumber);
                setLastKnownStatusAndNotifyListeners(deviceStatus);
            } else if (updateStatus
                    == SequenceNumberResolver.SequenceNumberUpdateStatus.FAILED_NEED_TO_RECONSILE_SEQUENCE_NUMBER) {
                mSequenceNumberResolver.resolveSequenceNumber();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Closes any resources associated with the connection to this remote device.
     */
    @Override
    public void close() {
        // Closing releases the connection. The semaphore keeper and other listeners learn of it
        // only if the connection implementation notifies on release, as BaseConnection does with a
        // final disconnect.
        mConnection.release();
    }

    /**
     * Returns true at once when a permit is present. Otherwise it waits up to the timeout, and a
     * permit it gains is put straight back, so the semaphore still means "connected" for other
     * waiters and later calls. For example, with a timeout of 5 seconds and a connection that
     * comes up after 2, tryAcquire succeeds at 2 seconds and the method returns true. If the
     * connection never comes up, it returns false after 5 seconds. An interrupt while waiting
     * propagates as InterruptedException.
     */
    public boolean waitForEstablishedConnection(final long timeout, @Nonnull final TimeUnit unit) throws InterruptedException {
        boolean established = true;
        DLog.log("Attempting to acquire semaphore permit");
        if (mConnectionSemaphore.availablePermits() <= 0) {
            if (mConnectionSemaphore.tryAcquire(timeout, unit)) {
                mConnectionSemaphore.release();
            } else {
                established = false;
            }
        }
        return established;
    }

    @Override
    public String toString() {
        return String.format("[RemoteDevice: detail=%s,connection=%s]",
                             mRemoteDeviceDetails, mConnection);
    }

    /**
     * Used only by getOutgoingMessageContext, which both the requester and setSequenceNumber rely
     * on to address the device.
     */
    private final MessageContextCreator mMessageContextCreator;

    /**
     * Holds zero or one permit: the keeper releases only when the semaphore is empty and drains it
     * on disconnect.
     */
    private final Semaphore mConnectionSemaphore;

    /**
     * Create outgoing messageContext.
     */
    @Nonnull
    private MessageContext getOutgoingMessageContext() {
        return mMessageContextCreator.newOutgoingMessageContext(mRemoteDeviceDetails);
    }

    /**
     * Turns connection callbacks into semaphore state: onConnect adds a permit, and onDisconnect
     * removes it.
     */
    private static class ConnectionSemaphoreStateKeeper implements ConnectionListener {
        private final Semaphore mSemaphore;

        public ConnectionSemaphoreStateKeeper(final Semaphore connectionSemaphore) {
            mSemaphore = connectionSemaphore;
        }

        @Override
        public void onConnect(final Connection connection) {
            // The lock makes the check and the release one step, so two concurrent onConnect calls
            // cannot both add a permit. Repeated connects still leave exactly one.
            synchronized (mSemaphore) {
                if (mSemaphore.availablePermits() <= 0) {
                    mSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnect(final Connection connection) {
            synchronized (mSemaphore) {
                // Draining removes any permit, so later waiters block again until the next
                // onConnect.
                mSemaphore.drainPermits();
            }
        }
    }

    /**
     * Broadcast latest status and notify listeners.
     *
     * @param statusEvent latest DeviceStatusEvent
     */
    private void setLastKnownStatusAndNotifyListeners(@Nonnull final DeviceStatusEvent statusEvent) {
        // The status is cached before listeners run, so a listener that calls getLastKnownStatus
        // sees the new event.
        setLastKnownStatus(statusEvent);
        // Lookup uses the event's runtime class, so listeners registered under a superclass or
        // interface are not called. A listener that throws stops the loop, and the exception
        // reaches raiseStatusEvent's caller.
        final List<StatusEventListener> listeners = getListForClass(statusEvent.getClass());
        DLog.logf("There are %d listeners for this status %s", listeners.size(), statusEvent.getClass().getName());
        for (final StatusEventListener listener : listeners) {
            listener.onStatusEventReceived(this, statusEvent);
        }
    }
}
