/*
 * Entry point for raw transport messages. It accepts only senders whose identity parses as a
 * DeviceIdentity, turns that identity into a RemoteDeviceKey, asks the validator to register the
 * peer if needed, and looks the sender up in the device registry. For a known sender, the payload
 * bytes are parsed into a JSONObject and handed to the single IncomingMessageHandler. Profiler
 * events mark each attempt and each failure kind, and failures end in a log entry rather than an
 * exception.
 */
package com.amazon.avod.messaging.internal.handler;

import amazon.communication.Message;
import amazon.communication.MessageHandler;
import amazon.communication.identity.DeviceIdentity;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;

import com.amazon.avod.messaging.discovery.tcomm.CloudDeviceRegistrationStatusValidator;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for deserializing incoming messages for routing to second screen
 * message handlers.
 */
public class TCommMessageHandler implements MessageHandler {

    /**
     * Lookup from sender key to RemoteDevice; a miss means the message is dropped.
     */
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;

    /**
     * Called for every message from a device identity, before the registry lookup.
     */
    private final CloudDeviceRegistrationStatusValidator mDeviceRegistrationStatusValidator;

    /**
     * Receives every successfully parsed message together with the sender device found in the
     * registry.
     */
    private final IncomingMessageHandler mMessageHandler;

    /**
     * Used to define message handler to be used to handle incoming messages.
     * @param remoteDeviceRegistry  Device registry
     * @param deviceRegistrationStatusValidator validator that registers the sending peer if necessary
     * @param messageHandler message processing handler
     */
    public TCommMessageHandler(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                               @Nonnull final CloudDeviceRegistrationStatusValidator deviceRegistrationStatusValidator,
                               @Nonnull final IncomingMessageHandler messageHandler) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry,
                "Registry of devices is required.");
        mDeviceRegistrationStatusValidator = Preconditions.checkNotNull(deviceRegistrationStatusValidator,
                "Device registration delegate for Cloud devices is required.");
        mMessageHandler = Preconditions.checkNotNull(messageHandler,
                "Second screen message handler is required.");
    }

    @Override
    public void onMessage(final EndpointIdentity endpointIdentity, final Message incomingMessage) {
        // The identity is reparsed from its URN string, and the type check below applies to the
        // reparsed object, not to the one passed in.
        final EndpointIdentity parsedIdentity = EndpointIdentityFactory.createFromUrn(endpointIdentity.toString());
        if (!(parsedIdentity instanceof DeviceIdentity)) {
            DLog.warnf("Received message from non DeviceIdentity (unsupported): %s::%s", parsedIdentity.toString(), parsedIdentity.getClass().getName());
            return;
        }

        final RemoteDeviceKey senderKey = getDeviceKeyFromDeviceIdentity((DeviceIdentity) parsedIdentity);
        // The attempt event is recorded only for device identities; rejected non-device senders
        // leave no profiler event.
        SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING, SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT, senderKey);

        mDeviceRegistrationStatusValidator.registerPeerIfNecessary(senderKey);

        final RemoteDevice senderDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(senderKey);

        // An unknown sender gets a failure event and a warning, and its payload is never read.
        if (senderDevice == null) {
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, senderKey);
            DLog.warnf("Received message from unrecognized remote device. The sender does not appear to be a valid peer. Sender key: %s", senderKey);
        } else {
            try {
                // The whole payload stream is read into memory first, and new String(byte[])
                // decodes it with the platform default charset before JSON parsing.
                final JSONObject message =
                        new JSONObject(new String(ByteStreams.toByteArray(incomingMessage.getPayload())));
                mMessageHandler.onMessage(message, senderDevice);
            } catch (final JSONException e) {
                // Parse failures and payload read failures get distinct profiler events so the two
                // causes can be told apart.
                SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_JSON_EXCEPTION, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, senderKey);
                DLog.error(e);
            } catch (final IOException e) {
                SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.TCOMM_MESSAGE_PROCESSING_FAILED_IO_EXCEPTION, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, senderKey);
                DLog.error(e);
            }
        }
    }

    /**
     * Fragments are discarded, so only complete messages delivered through onMessage reach the
     * second screen handlers.
     */
    @Override
    public void onMessageFragment(final EndpointIdentity identity,
                                  final int fragmentIndex,
                                  final Message message,
                                  final boolean lastFragment) {
        // Message fragments are ignored.
    }

    /**
     * The key pairs the serial number, used as device id, with the device type; this is the key
     * used for registration and registry lookup.
     */
    private RemoteDeviceKey getDeviceKeyFromDeviceIdentity(@Nonnull final DeviceIdentity sourceDeviceIdentity) {
        final String deviceId = sourceDeviceIdentity.getDeviceSerialNumber();
        final String deviceTypeId = sourceDeviceIdentity.getDeviceType();

        return new RemoteDeviceKey(deviceId, deviceTypeId);
    }
}
