/*
 * Turns routed playback command messages into calls on the self device. onMessage reads the
 * command name and sender key, builds a metrics context from the sender key and payload, then
 * picks one private process method per command. START and SEEK read and range-check fields from
 * the JSON payload first, while PLAY, PAUSE and STOP pass only the metrics context. A command is
 * reported to the metrics reporter only after its process method returns. JSON or connection
 * failures end in a log entry instead of leaving onMessage.
 */
package com.amazon.avod.messaging.internal.handler;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.messaging.internal.PlaybackCommand;
import com.amazon.avod.messaging.metrics.IncomingMessageMetricsReporter;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.exception.InvalidDataException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.MessageContextWithDeviceCredentials;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles incoming playback commands (start, play, pause, seek, stop) and applies them
 * to the self device.
 */
public class PlaybackAPIMessageHandler implements IncomingMessageHandler {
    /**
     * Device that receives the start, play, pause, seek and stop calls.
     */
    private final ATVRemoteDevice mSelfRemoteDevice;
    private final MetricsContextManager mMetricsContextManager;
    /**
     * Told about each command only after it was applied without an exception, so failed or unknown
     * commands never reach it.
     */
    private final IncomingMessageMetricsReporter mPlaybackCommandMetricsReporter;

    /**
     * Public constructor.
     * @param selfDevice RemoteDevice representing self. Mainly used to track the latest status of self.
     * @param metricsContextManager Manages the {@link ATVRemoteDeviceMetricsContext} attached to each incoming TComm message.
     * @param incomingMessageReporter Reporter for metrics associated with incoming messages.
     */
    public PlaybackAPIMessageHandler(@Nonnull final ATVRemoteDevice selfDevice,
                                     @Nonnull final MetricsContextManager metricsContextManager,
                                     @Nonnull final IncomingMessageMetricsReporter incomingMessageReporter) {
        mSelfRemoteDevice = Preconditions.checkNotNull(selfDevice);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        mPlaybackCommandMetricsReporter = Preconditions.checkNotNull(incomingMessageReporter);
    }

    @Override
    public void onMessage(@Nonnull final JSONObject message, @Nonnull final RemoteDevice senderDevice) {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(senderDevice);

        // The name may be null or match no command; in that case it falls through every branch to
        // the unknown-command log.
        final String commandName = CommandHelper.getCommandName(message);
        final RemoteDeviceDetails senderDetails = senderDevice.getDeviceDetails();
        final RemoteDeviceKey senderKey = senderDetails.getDeviceKey();

        try {
            // The context is built before the name is checked, so it is created even for a name
            // that matches no branch.
            final ATVRemoteDeviceMetricsContext metricsContext
                = mMetricsContextManager.getMetricsContextFromIncomingJSONMessagePayload(senderKey, message);

            // START is the only branch that wraps the context together with the sender key; the
            // other commands pass the bare metrics context.
            if (PlaybackCommand.START.getName().equals(commandName)) {
                // start commands carry the sender's device key along with the metrics context
                final MessageContextWithDeviceCredentials messageWithDeviceCredentials =
                        MessageContextWithDeviceCredentials.newMessageContext(metricsContext, senderKey);
                processStartCommand(message, messageWithDeviceCredentials);
                // Reporting comes after processing, so a START whose processing throws is not
                // counted.
                mPlaybackCommandMetricsReporter.onCommandReceived(senderDetails, PlaybackCommand.START, metricsContext);
            } else if (PlaybackCommand.PLAY.getName().equals(commandName)) {
                processPlayCommand(metricsContext);
                mPlaybackCommandMetricsReporter.onCommandReceived(senderDetails, PlaybackCommand.PLAY, metricsContext);
            } else if (PlaybackCommand.PAUSE.getName().equals(commandName)) {
                processPauseCommand(metricsContext);
                mPlaybackCommandMetricsReporter.onCommandReceived(senderDetails, PlaybackCommand.PAUSE, metricsContext);
            } else if (PlaybackCommand.SEEK.getName().equals(commandName)) {
                processSeekCommand(message, metricsContext);
                mPlaybackCommandMetricsReporter.onCommandReceived(senderDetails, PlaybackCommand.SEEK, metricsContext);
            } else if (PlaybackCommand.STOP.getName().equals(commandName)) {
                processStopCommand(metricsContext);
                mPlaybackCommandMetricsReporter.onCommandReceived(senderDetails, PlaybackCommand.STOP, metricsContext);
            } else {
                DLog.errorf("Unknown playback command with name = %s", commandName);
            }

        } catch (final JSONException jEx) {
            // Catching here keeps a malformed or undeliverable command from propagating back to
            // whoever routed the message.
            DLog.exception(jEx);
        } catch (final ConnectionException connEx) {
            DLog.exception(connEx);
        }
    }

    private void processStopCommand(@Nonnull final ATVRemoteDeviceMetricsContext metricsContext) throws ConnectionException {
        mSelfRemoteDevice.stop(metricsContext);
    }

    private void processSeekCommand(@Nonnull final JSONObject message, @Nonnull final ATVRemoteDeviceMetricsContext metricsContext)
            throws ConnectionException {
        try {
            // getInt fails with JSONException when startPosition is missing or not numeric, and
            // the catch below rewraps that as InvalidDataException.
            final int timecodeMillis = message.getInt("startPosition");

            // Zero is a valid position. For example, startPosition -1000 is rejected with the
            // message "Invalid timecode position: startPosition=-1000" before the device is
            // touched.
            if (timecodeMillis < 0) {
                throw new InvalidDataException(String.format("Invalid timecode position: %s=%s", "startPosition", timecodeMillis));
            }

            mSelfRemoteDevice.seek(timecodeMillis, metricsContext);
        } catch(final JSONException jex) {
            throw new InvalidDataException(jex);
        }
    }

    private void processPauseCommand(@Nonnull final ATVRemoteDeviceMetricsContext metricsContext) throws ConnectionException {
        mSelfRemoteDevice.pause(metricsContext);
    }

    private void processPlayCommand(@Nonnull final ATVRemoteDeviceMetricsContext metricsContext) throws ConnectionException {
        mSelfRemoteDevice.play(metricsContext);
    }

    private void processStartCommand(@Nonnull final JSONObject message, @Nonnull final MessageContextWithDeviceCredentials messageContext) throws ConnectionException {
        try {
            // All three fields are required. A missing one raises JSONException before any
            // validation runs or playback starts.
            final String asin = message.getString("asin");
            final int timecodeMillis = message.getInt("startPosition");
            final int urlTypeValue = message.getInt("urlType");
            final Constants.URLType legacyUrlType = Constants.URLType.forValue(urlTypeValue);

            // The urlType check runs before the position check, so a message with both an unknown
            // type and a negative position reports the type.
            if (legacyUrlType == Constants.URLType.TYPE_UNKNOWN) {
                throw new InvalidDataException(String.format("Invalid url type code: %s=%s", "urlType", urlTypeValue));
            }

            if (timecodeMillis < 0) {
                throw new InvalidDataException(String.format("Invalid timecode position: %s=%s", "startPosition", timecodeMillis));
            }

            DLog.log("Attempting to start playback");
            // The legacy URL type is converted to UrlType only after both checks pass. The message
            // context carries the sender key into the device's start call.
            mSelfRemoteDevice.start(asin, timecodeMillis, UrlType.forLegacyValue(legacyUrlType), messageContext);
        } catch(final JSONException jex) {
            // Wrapping keeps the original JSON error as the cause while the method surfaces only
            // InvalidDataException for bad payloads.
            throw new InvalidDataException(jex);
        }
    }
}
