/*
 * Wraps an existing MessageContext together with the RemoteDeviceKey of the sending device, and on
 * serialization appends that key's device id and device type id, plus a fixed placeholder name, to
 * the inner context's JSON. Instances come only from the two static factories: one wraps a context
 * already in hand, and the other first rebuilds the context from an incoming JSON payload through
 * MetricsContextManager. The keys it writes, deviceId and deviceTypeId, are the ones
 * WhisperPlayMessagingService reads under metricsContext to identify the sender and then removes.
 */
package com.amazon.messaging.common.whisperplay.internal;

import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message context that also carries the sender device details, so that the receiving device
 * can tell which device sent the message.
 */
public class MessageContextWithDeviceCredentials implements MessageContext {

    // Placeholder sent in place of the device name.
    private static final String DEPRECATED_DEVICE_NAME = "deprecated";
    /**
     * Identifies the sender; toJSONObject writes it into the JSON and getRemoteDeviceKey returns
     * it unchanged.
     */
    private final RemoteDeviceKey mRemoteDeviceKey;
    private final MessageContext mMessageContext;

    public static @Nonnull MessageContextWithDeviceCredentials newMessageContext(@Nonnull MessageContext messageContext,
                                                                                 @Nonnull RemoteDeviceKey deviceKey) {
        return new MessageContextWithDeviceCredentials(messageContext, deviceKey);
    }

    public static MessageContextWithDeviceCredentials newMessageContext(@Nonnull MetricsContextManager metricsContextManager,
                                                                 @Nonnull RemoteDeviceKey senderKey,
                                                                 @Nonnull JSONObject messageContextJson) throws JSONException {
        Preconditions.checkNotNull(metricsContextManager);
        Preconditions.checkNotNull(senderKey);
        Preconditions.checkNotNull(messageContextJson);

        // The manager receives the sender key as well as the JSON, so the rebuilt context can
        // depend on which device sent it; the same key is then kept on the wrapper.
        final MessageContext resultContext = metricsContextManager.getMetricsContextFromIncomingJSONMessagePayload(senderKey, messageContextJson);
        return new MessageContextWithDeviceCredentials(resultContext, senderKey);
    }

    private MessageContextWithDeviceCredentials(@Nonnull MessageContext messageContext,
                                        @Nonnull RemoteDeviceKey deviceKey) {
        mMessageContext = Preconditions.checkNotNull(messageContext);
        mRemoteDeviceKey = Preconditions.checkNotNull(deviceKey);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // The inner context builds the base object, and the device fields are then put into that
        // same object, overwriting any keys of the same names.
        JSONObject messageContextJson = mMessageContext.toJSONObject();
        messageContextJson = addDeviceDetailsToMessageContext(messageContextJson);
        return messageContextJson;
    }

    public @Nonnull
    RemoteDeviceKey getRemoteDeviceKey() {
        return mRemoteDeviceKey;
    }

    public @Nonnull MessageContext getMessageContext() {
        return mMessageContext;
    }

    @Override
    public String toString() {
        return String.format("[DeviceDetails = %s, MessageContext = %s]", mRemoteDeviceKey, mMessageContext);
    }

    private JSONObject addDeviceDetailsToMessageContext(@Nonnull JSONObject messageContextJSON) throws JSONException {
        messageContextJSON.put("deviceId", mRemoteDeviceKey.getDeviceId());
        messageContextJSON.put("deviceTypeId", mRemoteDeviceKey.getDeviceTypeId());
        // A constant is written instead of a real name, so receivers always see the same value in
        // this field.
        messageContextJSON.put("deviceName", DEPRECATED_DEVICE_NAME);

        return messageContextJSON;
    }
}
