/*
 * Represents a remote device reached over WhisperPlay, built on the default remote device. Each
 * command and status override only wraps the caller's message context with this side's own device
 * key before handing it to the superclass, so each message it sends carries source-device
 * credentials. These overrides are synchronized on the instance, so calls from different threads
 * go through it one at a time. The connection given to the superclass is also kept here, for
 * replacing the native device and for disconnecting.
 */
package com.amazon.messaging.common.whisperplay;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.messaging.DefaultATVRemoteDevice;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.MessageContextCreator;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.MessageContextWithDeviceCredentials;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This object represents a WhisperPlay device.
 */
@ThreadSafe
public class WhisperPlayRemoteDevice extends DefaultATVRemoteDevice {

    /**
     * Key of the local device, not the remote one; every converted message context carries it as
     * the source.
     */
    private final RemoteDeviceKey mWpSelfDeviceKey;
    /**
     * Same instance that is passed to super, kept with its WhisperPlayConnection type for
     * updateDevice and disconnect.
     */
    private final WhisperPlayConnection mWpConnection;
    
    public WhisperPlayRemoteDevice(
            @Nonnull final WhisperPlayRemoteDeviceDetails deviceDetails,
            @Nonnull final WhisperPlayConnection connection,
            @Nonnull final DeviceStatusEvent initialStatusEvent,
            @Nonnull final ScheduledExecutorService scheduledExecutor,
            @Nonnull final SecondScreenConfig secondScreenConfig,
            @Nonnull final MessageContextCreator messageContextCreator,
            @Nonnull final RemoteDeviceKey wpSelfDeviceKey) {
        super(deviceDetails, connection, initialStatusEvent, scheduledExecutor, secondScreenConfig, messageContextCreator);
        this.mWpSelfDeviceKey = Preconditions.checkNotNull(wpSelfDeviceKey);
        this.mWpConnection = Preconditions.checkNotNull(connection);
    }

    @Override
    public synchronized void consumeStatus(final DeviceStatusEvent status, @Nonnull final MessageContext messageContext) throws ConnectionException {
        // Each override below follows the same pattern: convert wraps the context, then the
        // superclass carries out the call. A null context fails in convert with
        // NullPointerException before the superclass is reached.
        super.consumeStatus(status, convert(messageContext));
    }

    @Override
    public synchronized void requestStatus(@Nonnull final MessageContext messageContext) throws ConnectionException {
        super.requestStatus(convert(messageContext));

    }

    @Override
    public synchronized void start(final String asin, final int timecodeMillis, final UrlType urlType,
            @Nonnull final MessageContext messageContext)
            throws ConnectionException {
        // Example: start(asin, 0, urlType, ctx) reaches super.start with the same asin, timecode
        // and URL type, and only the context is replaced by its wrapped form.
        super.start(asin, timecodeMillis, urlType, convert(messageContext));
    }

    @Override
    public synchronized void seek(final int timecodeMillis, @Nonnull final MessageContext messageContext) throws ConnectionException {
        super.seek(timecodeMillis, convert(messageContext));
    }

    @Override
    public synchronized void play(@Nonnull final MessageContext messageContext) throws ConnectionException {
        super.play(convert(messageContext));
    }

    @Override
    public synchronized void pause(@Nonnull final MessageContext messageContext) throws ConnectionException {
        super.pause(convert(messageContext));
    }

    @Override
    public synchronized void stop(@Nonnull final MessageContext messageContext) throws ConnectionException {
        super.stop(convert(messageContext));
    }

    @Override
    public synchronized void cache(@Nonnull final Set<String> asins, @Nonnull final String subEntryPoint, @Nonnull final MessageContext messageContext)
            throws ConnectionException {
        super.cache(asins, subEntryPoint, convert(messageContext));
    }

    @Override
    public synchronized void requestSequenceNumber(@Nonnull final String requestId, @Nonnull final MessageContext messageContext) throws ConnectionException {
        super.requestSequenceNumber(requestId, convert(messageContext));
    }

    @Override
    public synchronized void consumeSequenceNumber(@Nonnull final String requestId, final long sequenceNumber,
            @Nonnull final MessageContext messageContext)
            throws ConnectionException {
        super.consumeSequenceNumber(requestId, sequenceNumber, convert(messageContext));
    }
    
    /**
     * Updates the remote device with the new Device object
     */
    public void updateDevice(@Nonnull final Device device) {
        Preconditions.checkNotNull(device);
        // Unlike the commands above, this method is not synchronized and takes no message context.
        mWpConnection.updateDevice(device);
    }

    /**
     * Wrap a base {@link MessageContext} inside a {@link MessageContextWithDeviceCredentials},
     * which includes information about the source device.
     * @param baseMessageContext the message context to wrap
     * @return a message context with source device credentials
     */
    private MessageContext convert(@Nonnull final MessageContext baseMessageContext) {
        Preconditions.checkNotNull(baseMessageContext, "MessageContext is required.");
        // Pairs the caller's context with mWpSelfDeviceKey. A null base context fails the check
        // above with the given message.
        return MessageContextWithDeviceCredentials.newMessageContext(baseMessageContext, mWpSelfDeviceKey);
    }

    /**
     * Disconnect the underlying connection.
     */
    public void disconnect() {
        // Not synchronized, so it can run while another thread is inside one of the synchronized
        // commands.
        mWpConnection.disconnect();
    }
}
