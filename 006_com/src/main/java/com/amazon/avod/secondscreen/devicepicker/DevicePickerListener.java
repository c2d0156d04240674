package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.whisperlink.service.Device;

/**
 * Listener to a Device Picker.
 *
 */
public interface DevicePickerListener {

    /**
     * Called when the Device Picker appears.
     */
    void onShow();

    /**
     * Called when the Device Picker is dismissed.
     */
    void onHide();

    /**
     * Called when the user selects a device.
     * @param device The selected device.
     */
    void onDeviceSelected(Device device);
}
