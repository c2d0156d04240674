package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.whisperlink.service.Device;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Exists purely to create local devices.
 */
public class LocalDeviceFactory {
    @Nonnull private final RemoteDeviceKey mSelfDeviceKey;

    /**
     * Creates a LocalDeviceFactory, which can, conveniently, create local devices.
     * @param remoteDeviceDetailsHelper utility class used to access device info
     */
    public LocalDeviceFactory(@Nonnull final RemoteDeviceDetailsHelper remoteDeviceDetailsHelper) {
        // The self device key is read once here and reused for every local device this factory
        // creates.
        this(remoteDeviceDetailsHelper.getDeviceKeyForSelfDevice());
    }

    @VisibleForTesting
    LocalDeviceFactory(@Nonnull final RemoteDeviceKey selfDeviceKey) {
        this.mSelfDeviceKey = Preconditions.checkNotNull(selfDeviceKey);
    }

    /**
     * Creates a device object that represents the device itself from the list of available devices.
     * @param friendlyName Friendly name to show
     * @return Build a device definition for the local device
     */
    public Device createLocalDevice(@Nonnull final String friendlyName) {
        // Each call builds a new device with the self key, and it is always marked connected. The
        // friendly name is not null-checked.
        final ATVCloudDevice localDevice = new ATVCloudDevice(mSelfDeviceKey, friendlyName);
        localDevice.setIsConnected(true);
        return localDevice;
    }
}
