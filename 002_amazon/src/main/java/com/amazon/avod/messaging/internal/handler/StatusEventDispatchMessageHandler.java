package com.amazon.avod.messaging.internal.handler;

import com.amazon.avod.messaging.event.StatusEventHelper;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.StatusCommand;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raises appropriate status event based on the TComm message received.
 * Make sure that the {@link StatusEventHelper#deserializeEvent} understands all possible types
 * of status events sent over the wire.
 */
public class StatusEventDispatchMessageHandler implements IncomingMessageHandler {
    /**
     * Used only as the source of this device's last known status when replying to a request.
     */
    private final RemoteDevice mSelfRemoteDevice;
    private final MetricsContextManager mMetricsContextManager;

    /**
     * Public constructor.
     * @param selfRemoteDevice Device for self on which all commands pertaining to self is processed.
     * @param metricsContextManager Manages the {@link ATVRemoteDeviceMetricsContext} attached to each incoming TComm message.
     */
    public StatusEventDispatchMessageHandler(@Nonnull final RemoteDevice selfRemoteDevice,
                                             @Nonnull final MetricsContextManager metricsContextManager) {
        mSelfRemoteDevice = Preconditions.checkNotNull(selfRemoteDevice);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
    }

    @Override
    public void onMessage(@Nonnull final JSONObject message, @Nonnull final RemoteDevice senderDevice) {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(senderDevice);
        DLog.logf("Message received from device (%s) and payload (%s)", senderDevice, message);

        final String commandName = CommandHelper.getCommandName(message);

        try {
            // The metrics context is built before the name check, so it applies to replies and
            // raised events alike. A payload it cannot parse ends in the JSONException catch.
            final ATVRemoteDeviceMetricsContext metricsContext =
                mMetricsContextManager.getMetricsContextFromIncomingJSONMessagePayload(senderDevice.getDeviceKey(), message);
            if (StatusCommand.REQUEST_STATUS.getName().equals(commandName)) {
                // if somebody else requests our status, send them our latest status
                // using consumeStatus command
                processRequestStatusCommand(senderDevice, metricsContext);
            } else if (StatusCommand.CONSUME_STATUS.getName().equals(commandName)) {
                // A status sent by another device is raised as an event on that sender's device
                // object, not on the self device.
                processConsumeStatusCommand(message, senderDevice, metricsContext);
            } else {
                DLog.errorf("Unknown status command with name = %s", commandName);
            }
        } catch (final JSONException jex) {
            DLog.exception(jex);
        } catch (final ConnectionException connEx) {
            DLog.exception(connEx);
        }
    }

    /**
     * Replies to the requester with a consumeStatus command carrying the self device's last known
     * status.
     */
    private void processRequestStatusCommand(@Nonnull final RemoteDevice senderDevice,
                                             @Nonnull final ATVRemoteDeviceMetricsContext metricsContext) throws ConnectionException {
        // for the senderDevice that sent the requestStatus command, return the last known status
        senderDevice.consumeStatus(mSelfRemoteDevice.getLastKnownStatus(), metricsContext);
    }

    private void processConsumeStatusCommand(@Nonnull final JSONObject message,
                                             @Nonnull final RemoteDevice remoteDevice,
                                             @Nonnull final ATVRemoteDeviceMetricsContext metricsContext)
            throws JSONException {
        // The status must be a JSON object under details. If it is missing or not an object,
        // JSONException is thrown to onMessage and no event is raised.
        final JSONObject statusEvent = message.getJSONObject("details");
        remoteDevice.raiseStatusEvent(StatusEventHelper.deserializeEvent(statusEvent), metricsContext);
    }
}
