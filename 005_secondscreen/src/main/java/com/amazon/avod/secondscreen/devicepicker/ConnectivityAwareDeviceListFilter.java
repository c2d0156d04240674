package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.whisperlink.devicepicker.android.DeviceListFilter;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Filters devices in and out of the device picker based on a combination of connectedness and application-specific
 * configuration.
 */
public class ConnectivityAwareDeviceListFilter implements DeviceListFilter {
    @Nonnull private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    @Nonnull private final SecondScreenConfig mSecondScreenConfig;

    public ConnectivityAwareDeviceListFilter(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                                             @Nonnull final SecondScreenConfig secondScreenConfig) {
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        this.mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig);
    }

    /**
     * Devices that are not ATVCloudDevice always pass. For a cloud device, the registry's
     * connection state is copied onto the device, even when the device is then filtered out.
     */
    @Override
    public boolean isApplicable(@Nonnull final Device device) {
        Preconditions.checkNotNull(device);

        if (!(device instanceof ATVCloudDevice)) {
            return true;
        }

        final ATVCloudDevice cloudDevice = (ATVCloudDevice)device;
        final RemoteDeviceKey key = RemoteDeviceDetailsHelper.getDeviceKeyForDevice(device);
        final RemoteDevice remoteDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(key);

        // A cloud device missing from the registry is treated as a broken invariant and throws
        // IllegalStateException; it is not filtered out.
        Preconditions.checkState(remoteDevice != null,
                "Device picker has a TCOMM device (%s) that is not in the registry. "
                + "Something very wrong has happened!", key);

        final boolean connected = remoteDevice.isConnected();

        // This is written before the visibility decision, so a hidden device still carries the
        // current connection state.
        cloudDevice.setIsConnected(connected);

        // If a device is not connected and we're not explicitly told to show unconnected devices,
        // return false and filter the device from showing up in the picker
        return connected || mSecondScreenConfig.getShouldShowOfflineDevicesInPicker();
    }
}
