/*
 * Answers and records sequence-number exchanges between devices. A request command replies to the
 * sender with the sequence number from the self device's last known status, tagged with the
 * request's requestId and a metrics context built from the payload. A consume command stores the
 * received sequence number under its requestId on the sender, which must be a
 * MetricsReportingRemoteDevice.
 */
package com.amazon.avod.messaging.internal.handler;

import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.messaging.metrics.MetricsReportingRemoteDevice;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.SequenceNumberCommand;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages whose command name matches neither branch are only logged. JSON or connection failures
 * are also logged rather than propagated.
 */
public class SequenceNumberDispatchMessageHandler implements IncomingMessageHandler {
    /**
     * Source of the last known status whose sequence number is sent back to requesters.
     */
    private final ATVRemoteDevice mSelfRemoteDevice;
    private final MetricsContextManager mMetricsContextManager;

    /**
     * Public constructor.
     * @param selfDevice RemoteDevice representing self. Mainly used to track the latest status of self.
     * @param metricsContextManager Manages the {@link ATVRemoteDeviceMetricsContext} attached to each incoming TComm message.
     */
    public SequenceNumberDispatchMessageHandler(@Nonnull final ATVRemoteDevice selfDevice,
                                                @Nonnull final MetricsContextManager metricsContextManager) {
        mSelfRemoteDevice = Preconditions.checkNotNull(selfDevice);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
    }

    @Override
    public void onMessage(@Nonnull final JSONObject message, @Nonnull final RemoteDevice senderDevice) {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(senderDevice);

        DLog.logf("Message received from device: {%s}, payload: {%s}", senderDevice, message.toString());

        final String commandName = CommandHelper.getCommandName(message);

        try {
            if (SequenceNumberCommand.REQUEST_SEQUENCE_NUMBER.getName().equals(commandName)) {
                // The metrics context is built only on the request path, because the outgoing
                // consumeSequenceNumber call takes one; the consume path works from the payload
                // fields alone.
                final ATVRemoteDeviceMetricsContext metricsContext =
                    mMetricsContextManager.getMetricsContextFromIncomingJSONMessagePayload(senderDevice.getDeviceKey(), message);
                processRequestSequenceNumberCommand(senderDevice, message.getString("requestId"), metricsContext);
            } else if (SequenceNumberCommand.CONSUME_SEQUENCE_NUMBER.getName().equals(commandName)) {
                // checkState throws IllegalStateException, which the catches below do not handle,
                // so a sender of any other type makes this call throw out of onMessage.
                Preconditions.checkState(senderDevice instanceof MetricsReportingRemoteDevice,
                    "senderDevice (%s) is not an instance of MetricsReportingRemoteDevice", senderDevice);
                // requestId and sequenceNumber are both required. A missing field raises
                // JSONException, which is logged below, and nothing is stored.
                processConsumeSequenceNumberCommand((MetricsReportingRemoteDevice) senderDevice,
                        message.getString("requestId"),
                        message.getLong("sequenceNumber"));
            } else {
                DLog.errorf("Could not handle this message: %s", message);
            }
        } catch (final JSONException jex) {
            DLog.exception(jex);
        } catch (final ConnectionException connEx) {
            DLog.exception(connEx);
        }
    }

    private void processRequestSequenceNumberCommand(final RemoteDevice remoteDevice, final String requestId,
                                                     final ATVRemoteDeviceMetricsContext metricsContext) throws ConnectionException {
        // reply to the requesting device with the sequence number of our last known status
        final long sequenceNumber = mSelfRemoteDevice.getLastKnownStatus().getSequenceNumber();
        DLog.logf("sending sequence number: %d", sequenceNumber);
        // The requestId is echoed back unchanged, so the consume side, which stores the number
        // under that requestId, can pair it with the original request.
        remoteDevice.consumeSequenceNumber(requestId, sequenceNumber, metricsContext);
    }

    private void processConsumeSequenceNumberCommand(final MetricsReportingRemoteDevice remoteDevice,
                                                     final String requestId,
                                                     final long sequenceNumber) {
        // Stored on the sender's device object, keyed by requestId.
        remoteDevice.setSequenceNumber(requestId, sequenceNumber);
    }
}
