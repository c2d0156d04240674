/*
 * Sends playback commands (start, seek, play, pause, stop, cache) and sequence-number and status
 * messages to one remote device over a Connection, and answers feature queries from
 * SecondScreenConfig by device type. Each sending method is synchronized and first calls
 * waitForConnection. That call reconnects if the link is down and then blocks up to a configured
 * timeout until the connection is established. Only then is a command built by CommandHelper and
 * sent, or the matching superclass method called. JSON errors while building a command are
 * rethrown as SendFailedException with the original as cause.
 */
package com.amazon.avod.messaging;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.exception.ConnectionTimeoutException;
import com.amazon.messaging.common.exception.SendFailedException;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.internal.DefaultRemoteDevice;
import com.amazon.messaging.common.internal.MessageContextCreator;
import com.amazon.messaging.common.internal.SequenceNumberResolver;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;

/**
 * This class combines the play capabilities of {@link ATVRemoteDevice} with the ability to establish a connection using
 * a {@link Connection} object.
 *
 */
@ThreadSafe
public class DefaultATVRemoteDevice extends DefaultRemoteDevice implements ATVRemoteDevice {

    /**
     * The same connection handed to the superclass; kept here so commands can be sent directly and
     * its state checked before every send.
     */
    private final Connection mConnection;
    /**
     * Feature flags for supportsFeature are looked up here, keyed by this device's type id.
     */
    private final SecondScreenConfig mSecondScreenConfig;
    /**
     * Read once in the constructor, so this device keeps the timeout it was created with.
     */
    private final long mDeviceReadyTimeoutInMillis;

    /**
     * @param remoteDeviceDetails info about this remote device
     * @param connection connection used to communicate with the remote device
     * @param initialStatusEvent initial device status.
     * @param scheduledExecutor ScheduledExecutorService to use with this device
     * @param secondScreenConfig configuration helper
     * @param messageContextCreator context creator
     */
    public DefaultATVRemoteDevice(@Nonnull final RemoteDeviceDetails remoteDeviceDetails,
                                  @Nonnull final Connection connection,
                                  @Nonnull final DeviceStatusEvent initialStatusEvent,
                                  @Nonnull final ScheduledExecutorService scheduledExecutor,
                                  @Nonnull final SecondScreenConfig secondScreenConfig,
                                  @Nonnull final MessageContextCreator messageContextCreator) {
        // The superclass gets a SequenceNumberResolver that runs on the shared scheduled executor,
        // with its retry count and retry interval taken from the config.
        super(remoteDeviceDetails, connection, initialStatusEvent,
                new SequenceNumberResolver(scheduledExecutor,
                                           secondScreenConfig.getRequestSequenceNumberMaxRetries(),
                                           secondScreenConfig.getRequestSequenceNumberRetryIntervalMillis()),
                messageContextCreator);

        mConnection = connection;
        mSecondScreenConfig = secondScreenConfig;

        // Reading the timeout only after mSecondScreenConfig is assigned keeps every config access
        // in this class going through the stored field.
        mDeviceReadyTimeoutInMillis = mSecondScreenConfig.getRemoteDeviceReadyTimeoutInMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void start(@Nonnull final String asin,
                                   final int timecodeMillis,
                                   @Nonnull final UrlType urlType,
                                   @Nonnull final MessageContext messageContext) throws ConnectionException {
        // All checks run before waitForConnection, so bad arguments fail at once without blocking
        // or triggering a reconnect.
        Preconditions.checkNotNull(asin, "Asin is required.");
        Preconditions.checkNotNull(urlType, "Url type is required.");
        // Zero is accepted; a timecode of -1 throws IllegalArgumentException with the message
        // ending in "Received -1".
        Preconditions.checkArgument(timecodeMillis >= 0, "Position must not be negative. Received %d", timecodeMillis);
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        DLog.logf("Sending start with asin = %s,  position = %d, urlType = %s",
                            asin, timecodeMillis, urlType);

        // Throws before anything is built or sent if the device is not ready within the timeout.
        waitForConnection();

        try {
            // If building the JSON payload fails, the JSONException is wrapped so the caller sees
            // a SendFailedException carrying the cause, and nothing is sent.
            mConnection.send(CommandHelper.getStartCommand(asin, timecodeMillis, urlType, messageContext));
        } catch (JSONException jex) {
            throw new SendFailedException("Could not create start command", jex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void seek(final int timecodeMillis,
                                  @Nonnull final MessageContext messageContext) throws ConnectionException {
        // Same rule as start: position 0 passes, any negative value is rejected before any
        // waiting.
        Preconditions.checkArgument(timecodeMillis >= 0, "Position must not be negative. Received %d", timecodeMillis);
        Preconditions.checkNotNull(messageContext, "MessageContext is required.");
        DLog.logf("Sending seek with position = %s", timecodeMillis);
        // Like every send method here, this waits while holding the object lock, so another
        // caller's command queues behind it.
        waitForConnection();

        try {
            mConnection.send(CommandHelper.getSeekCommand(timecodeMillis, messageContext));
        } catch (JSONException jex) {
            throw new SendFailedException("Could not create seek command", jex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void play(@Nonnull final MessageContext messageContext) throws ConnectionException {
        DLog.log("Sending play");
        // Same order as the other commands: wait for the link, then build the command and send it.
        waitForConnection();

        try {
            mConnection.send(CommandHelper.getPlayCommand(messageContext));
        } catch (JSONException jex) {
            throw new SendFailedException("Could not create play command", jex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void pause(@Nonnull final MessageContext messageContext) throws ConnectionException {
        DLog.log("Sending pause");
        // The pause command goes out only after the connection wait succeeds.
        waitForConnection();

        try {
            mConnection.send(CommandHelper.getPauseCommand(messageContext));
        } catch (JSONException jex) {
            throw new SendFailedException("Could not create pause command", jex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stop(@Nonnull final MessageContext messageContext) throws ConnectionException {
        DLog.log("Sending stop");
        // The stop command is sent only after the connection wait succeeds.
        waitForConnection();

        try {
            mConnection.send(CommandHelper.getStopCommand(messageContext));
        } catch (JSONException jex) {
            throw new SendFailedException("Could not create stop command", jex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void requestSequenceNumber(@Nonnull final String requestId,
                                                   @Nonnull final MessageContext messageContext)
        throws ConnectionException {
        DLog.logf("Sending requestSequenceNumber with requestId = %s", requestId);
        // The wait is added in front of the inherited request so it also gets the reconnect and
        // timeout behaviour.
        waitForConnection();

        // Because this runs under the synchronized lock, sequence-number requests are serialized
        // with the playback commands.
        super.requestSequenceNumber(requestId, messageContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void consumeSequenceNumber(@Nonnull final String requestId,
                                                   final long sequenceNumber,
                                                   @Nonnull final MessageContext messageContext)
        throws ConnectionException {
        DLog.logf("Sending consumeSeqenceNumber with requestId = %s, sequenceNumber = %s",
                            requestId, sequenceNumber);
        // The wait must come first so the superclass call runs on an established connection.
        waitForConnection();

        super.consumeSequenceNumber(requestId, sequenceNumber, messageContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void consumeStatus(@Nonnull final DeviceStatusEvent statusEvent,
                                           @Nonnull final MessageContext messageContext)
        throws ConnectionException {
        DLog.logf("Sending consumeStatus with statusEvent = %s", statusEvent);
        waitForConnection();

        // The status is passed on only after the connection wait has succeeded.
        super.consumeStatus(statusEvent, messageContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void requestStatus(@Nonnull final MessageContext messageContext) throws ConnectionException {
        DLog.log("Sending requestStatus");
        waitForConnection();

        // The superclass request runs after the wait, still under this object's lock.
        super.requestStatus(messageContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void cache(@Nonnull Set<String> asins,
                                   @Nonnull String subEntryPoint,
                                   @Nonnull MessageContext messageContext) throws ConnectionException {
        DLog.logf("Sending cache with asins = %s, subEntryPoint = %s", asins, subEntryPoint);
        // An empty asin set is not rejected here; it goes to CommandHelper unchanged.
        waitForConnection();

        try {
            mConnection.send(CommandHelper.getCacheCommand(asins, subEntryPoint, messageContext));
        } catch (JSONException jex) {
            throw new SendFailedException("Could not create cache command", jex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsFeature(@Nonnull DeviceFeature feature) {
        // A null feature throws NullPointerException with "Feature is required."
        Preconditions.checkNotNull(feature, "Feature is required.");

        boolean supported;
        // This type id keys every config lookup below, so two devices of the same type always give
        // the same answers.
        final String deviceTypeId = getDeviceTypeId();

        // Each feature maps to exactly one config query for this device type.
        switch (feature) {
            case AD_SUPPORTED_PLAYBACK:
                supported = mSecondScreenConfig.isDeviceAdSupported(deviceTypeId);
                break;

            case FREE_VIDEO_PLAYBACK:
                supported = mSecondScreenConfig.isFreeVideoPlaybackSupportedOnDevice(deviceTypeId);
                break;
            case DEVICE_ONLY_REQUIRES_POWER_ON_TO_FLING:
                supported = mSecondScreenConfig.doesDeviceOnlyRequirePowerOnToFling(deviceTypeId);
                break;
            case WHISPER_CACHE:
                supported = mSecondScreenConfig.doesDeviceSupportWhisperCache(deviceTypeId);
                break;

            default:
                // Any enum constant without its own case counts as unsupported, so a new
                // DeviceFeature reports false until a case is added.
                supported = false;
        }

        return supported;
    }

    /**
     * Reconnects if needed and waits for the connection to be established. If the wait times out or is interrupted,
     * an Exception is thrown.
     *
     * @throws ConnectionException if the wait times out or the current thread is interrupted while waiting.
     */
    private void waitForConnection() throws ConnectionException {
        // Runs only from the synchronized methods, so concurrent callers wait their turn, and a
        // caller blocked here holds the lock for up to the whole timeout.
        try {
            // A reconnect starts only if the connection reports it is down; the wait below runs
            // either way.
            if (!mConnection.isConnected()) {
                DLog.warn("reconnecting on behalf of caller");
                mConnection.connect();
            }

            // A false result means the timeout ran out; with a configured 3000 ms, a link not
            // ready after 3000 ms logs the warning and throws ConnectionTimeoutException.
            if (!waitForEstablishedConnection(mDeviceReadyTimeoutInMillis, TimeUnit.MILLISECONDS)) {
                DLog.warnf("Timeout reached (%s ms) while waiting for device to connect", mDeviceReadyTimeoutInMillis);
                throw new ConnectionTimeoutException("Timeout reached while waiting for device to become ready.");
            }
        } catch (InterruptedException iEx) {
            // Restores the interrupt flag cleared by the InterruptedException so code further up
            // still sees the interruption, then reports it as a ConnectionTimeoutException with
            // the cause.
            Thread.currentThread().interrupt();
            DLog.error("Interruped while waiting for device to initialize", iEx);
            throw new ConnectionTimeoutException("Interrupted while waiting for initialization to complete.", iEx);
        }
    }
}
