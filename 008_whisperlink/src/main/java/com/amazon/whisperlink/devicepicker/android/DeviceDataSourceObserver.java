package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * Hears the changes of a {@link DeviceDataSource}.
 */
public interface DeviceDataSourceObserver {

    void deviceAdded(DeviceDataSource source, Device device);

    void deviceRemoved(DeviceDataSource source, Device device);

    /**
     * The source changed as a whole; read its devices again.
     */
    void update(DeviceDataSource source);
}
