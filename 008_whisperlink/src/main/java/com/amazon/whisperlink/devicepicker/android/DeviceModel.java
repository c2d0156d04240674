package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * A row of the device list. Rows are equal when their devices are equal, so a device's cloud entry and
 * its network entry, which share a uuid, stay two rows.
 */
public class DeviceModel {
    private final Device device;

    public DeviceModel(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeviceModel)) {
            return false;
        }
        Device otherDevice = ((DeviceModel) other).device;
        return device == null ? otherDevice == null : device.equals(otherDevice);
    }

    @Override
    public int hashCode() {
        return device == null ? 0 : device.hashCode();
    }

    /**
     * The adapter's row text.
     */
    @Override
    public String toString() {
        return device == null ? "" : String.valueOf(device.getFriendlyName());
    }
}
