/*
 * Supplies the message context attached to each message this app sends to a remote device. For
 * every target it asks the shared MetricsContextManager for a builder marked as outgoing, then
 * returns the built context. The manager is fixed at construction, and a null manager is rejected
 * there.
 */
package com.amazon.avod.messaging;

import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.internal.MessageContextCreator;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link MessageContextCreator} that creates outgoing message contexts built by the
 * {@link MetricsContextManager} for the target device.
 */
public class ATVRemoteDeviceMessageContextCreator implements MessageContextCreator {

    /**
     * Shared source of contexts; every outgoing context for every target device is built through
     * it.
     */
    private final MetricsContextManager mMetricsContextManager;

    public ATVRemoteDeviceMessageContextCreator(@Nonnull final MetricsContextManager metricsContextManager) {
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
    }

    @Nonnull
    @Override
    public MessageContext newOutgoingMessageContext(@Nonnull final RemoteDeviceDetails targetDeviceDetails) {
        // Nothing is cached: each call asks the manager for a new builder for the given target and
        // builds it at once.
        return mMetricsContextManager
                .newMetricsContextBuilderForDevice(targetDeviceDetails, MetricsContextManager.MessageDirection.OUTGOING)
                .build();
    }
}
