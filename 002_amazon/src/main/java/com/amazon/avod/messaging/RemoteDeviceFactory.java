package com.amazon.avod.messaging;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;

import javax.annotation.Nonnull;

/**
 * This interface defines the contract for a RemoteDeviceFactory. This factory creates a ATVRemoteDevice when given
 * a RemoteDeviceDetails.
 *
 */
public interface RemoteDeviceFactory {

    /**
     * Creates an {@link ATVRemoteDevice} for the target device.
     * @param remoteDeviceDetails info about the target device
     * @return a non-null {@link ATVRemoteDevice} for the target device.
     */
    public @Nonnull ATVRemoteDevice createRemoteDevice(@Nonnull RemoteDeviceDetails remoteDeviceDetails);

}
