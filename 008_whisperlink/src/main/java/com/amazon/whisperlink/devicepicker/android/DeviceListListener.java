package com.amazon.whisperlink.devicepicker.android;

import android.view.View;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * Hears what the user does with the device picker.
 */
public interface DeviceListListener {

    /**
     * The list became non-empty (true) or empty (false).
     */
    void onDeviceAvailabilityChanged(View view, boolean available);

    /**
     * The picker closed; the selected devices and, for each, the service id it was listed for (null
     * when listed for any service).
     */
    void onDeviceDialogClose(View view, List<Device> devices, List<String> serviceIds);

    void onDeviceSelected(View view, Device device, String serviceId);

    void onDeviceUnselected(View view, Device device, String serviceId);

    /**
     * The play-now half of the device list button was pressed.
     */
    void onPlayNow(View view);
}
