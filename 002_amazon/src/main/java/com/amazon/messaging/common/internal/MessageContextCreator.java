package com.amazon.messaging.common.internal;

import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;

import javax.annotation.Nonnull;

/**
 * Creator to create outgoing MessageContext.
 */
public interface MessageContextCreator {
    /**
     * Generate new outgoing messageContext.
     *
     * @param remoteDeviceDetails remote device details
     * @return never <code>null</code>.
     */
    @Nonnull
    MessageContext newOutgoingMessageContext(@Nonnull RemoteDeviceDetails remoteDeviceDetails);
}
