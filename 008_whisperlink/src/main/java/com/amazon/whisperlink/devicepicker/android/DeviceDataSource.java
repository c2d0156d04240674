package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * A source of devices for the device picker; observers hear of its changes.
 */
public interface DeviceDataSource {

    /**
     * @return the devices the source holds now
     */
    List<Device> getDevices();

    void addObserver(DeviceDataSourceObserver observer);

    /**
     * Tells every observer to read the devices again.
     */
    void notifyChanged();
}
