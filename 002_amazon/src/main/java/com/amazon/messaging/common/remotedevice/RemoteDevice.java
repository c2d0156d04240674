package com.amazon.messaging.common.remotedevice;

import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.StatusEventListener;
import com.amazon.messaging.common.exception.ConnectionException;

import javax.annotation.Nonnull;

/**
 * An interface to represent a device that can be connected with.
 */
public interface RemoteDevice {
    /**
     * Initiate a connection to the remote device
     * 
     * @throws ConnectionException
     *             if we cannot connect to the {@link RemoteDevice}
     */
    void connect() throws ConnectionException;

    /**
     * Close the connection to the remote device
     */
    void close();

    /**
     * Add a listener to receive state changes to the {@link RemoteDevice}
     * 
     * @param connectionListener
     *            the listener
     */
    void addConnectionListener(@Nonnull final ConnectionListener connectionListener);

    /**
     * Remove the listener from the {@link RemoteDevice}
     * 
     * @param connectionListener
     *            the listener
     */
    void removeConnectionListener(@Nonnull final ConnectionListener connectionListener);

    /**
     * Add a listener to receive status change events from the {@link RemoteDevice}
     * 
     * @param listener
     *            the listener
     * @param statusClass
     *            the type of status for which to receive events
     */
    void addStatusEventListener(@Nonnull final StatusEventListener listener,
            @Nonnull final Class<? extends DeviceStatusEvent> statusClass);

    /**
     * Remove the listener from the {@link RemoteDevice}
     * 
     * @param listener
     *            the listener
     * @param statusClass
     *            the type of status to stop receiving events for
     */
    void removeStatusEventListener(@Nonnull final StatusEventListener listener,
            @Nonnull final Class<? extends DeviceStatusEvent> statusClass);

    /**
     * Raise a status change event on the {@link RemoteDevice}
     * 
     * @param status
     *            the status change to raise
     * @param messageContext
     *            the context of the message that resulted in the status event
     */
    void raiseStatusEvent(@Nonnull final DeviceStatusEvent status, @Nonnull final MessageContext messageContext);

    /**
     * Inform the {@link RemoteDevice} that a message has been sent
     * 
     * @param sequenceName
     *            the name of the sequence
     * @param sequenceNumber
     *            the sequence number
     * @param messageContext
     *            the context of the message
     * @throws ConnectionException
     *             if we cannot send the status message to the remote device
     */
    void consumeSequenceNumber(@Nonnull final String sequenceName, long sequenceNumber,
            @Nonnull final MessageContext messageContext) throws ConnectionException;

    /**
     * Inform the {@link RemoteDevice} that a status event has been sent
     * 
     * @param status
     *            the status event
     * @param messageContext
     *            the context of the message
     * @throws ConnectionException
     *             if we cannot send the status message to the remote device
     */
    void consumeStatus(@Nonnull final DeviceStatusEvent status, @Nonnull final MessageContext messageContext) throws ConnectionException;

    /**
     * Notify the {@link RemoteDevice} that we are requesting the sequence number of the last sent message
     * 
     * @param sequenceName
     *            the name of the sequence
     * @param messageContext
     *            the context of the message
     * @throws ConnectionException
     *             if we cannot send the request to the remote device
     */
    void requestSequenceNumber(@Nonnull final String sequenceName, @Nonnull final MessageContext messageContext) throws ConnectionException;

    /**
     * Notify the {@link RemoteDevice} that we are requesting the current status of the remote device
     * 
     * @param messageContext
     *            the context of the message
     * @throws ConnectionException
     *             if we cannot send the request to the remote device
     */
    void requestStatus(@Nonnull final MessageContext messageContext) throws ConnectionException;

    /**
     * Get the last known status we have for the remote device
     * 
     * @return the last known status for the remote device
     */
    @Nonnull
    DeviceStatusEvent getLastKnownStatus();

    /**
     * Get the connection state of the {@link RemoteDevice}
     * 
     * @return true if we consider the {@link RemoteDevice} to be connected
     */
    boolean isConnected();

    /**
     * Get the key (combination of the device id and type) by which the {@link RemoteDevice} is identified
     * 
     * @return the {@link RemoteDeviceKey}
     */
    @Nonnull
    RemoteDeviceKey getDeviceKey();

    /**
     * Get the device id of the {@link RemoteDevice}
     * 
     * @return the device id
     */
    @Nonnull
    String getDeviceId();

    /**
     * Get the device type id of the {@link RemoteDevice}
     * 
     * @return the device type id
     */
    @Nonnull
    String getDeviceTypeId();

    /**
     * Get all known details of the {@link RemoteDevice}, including the device id, device type id, and route
     * 
     * @return Contact details that describe this device
     */
    @Nonnull
    RemoteDeviceDetails getDeviceDetails();
}
