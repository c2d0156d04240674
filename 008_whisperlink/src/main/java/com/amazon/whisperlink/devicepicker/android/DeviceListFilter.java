package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * Decides which devices the device picker lists.
 */
public interface DeviceListFilter {

    boolean isApplicable(Device device);
}
