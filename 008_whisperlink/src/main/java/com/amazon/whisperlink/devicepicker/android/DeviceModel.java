package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * A row of the device list. Rows are equal when their devices have the same uuid, so a device stays
 * the same row while its routes or name change.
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
        String uuid = device == null ? null : device.getUuid();
        Device otherDevice = ((DeviceModel) other).device;
        String otherUuid = otherDevice == null ? null : otherDevice.getUuid();
        return uuid == null ? otherUuid == null : uuid.equals(otherUuid);
    }

    @Override
    public int hashCode() {
        return device == null || device.getUuid() == null ? 0 : device.getUuid().hashCode();
    }

    /**
     * The adapter's row text.
     */
    @Override
    public String toString() {
        return device == null ? "" : String.valueOf(device.getFriendlyName());
    }
}
