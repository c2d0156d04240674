package com.amazon.avod.secondscreen.devicepicker;

import android.view.View;

import com.amazon.whisperlink.devicepicker.android.DeviceListButton;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Provides an easy method to launch the device picker dialog.
 *
 * A controller has exactly one associated DeviceListButton.
 *
 */
public class DeviceListButtonController {
    @Nonnull private final DeviceListButton mDeviceListButton;

    /**
     * Initializes a controller with a preconstructed DeviceListButton.
     *
     * The constructor is package private; controllers are created through ATVDeviceListButtonFactory.
     *
     * @param deviceListButton
     *            An instance to a DeviceListButton.
     */
    DeviceListButtonController(@Nonnull final DeviceListButton deviceListButton) {
        mDeviceListButton = Preconditions.checkNotNull(deviceListButton, "Device list button must not be null");
    }

    /**
     * Opens the device list dialog to select a device to place for display.
     *
     * @param contentView
     *            The view passed to the DeviceListButton's click handler.
     *
     * @param showLocalDevice
     *            Whether or not this device should have an entry in the device picker.
     */
    public void openDeviceList(@Nonnull final View contentView, final boolean showLocalDevice) {
        // The local-device setting is applied before onClick, so it is already in place when the
        // click handler runs.
        mDeviceListButton.showLocalDevice(showLocalDevice);
        mDeviceListButton.onClick(contentView);
    }

    /**
     * Tears down the DeviceListButton and frees the resources it uses.
     */
    public void destroy() {
        // The controller keeps its reference to the button after teardown, so it should not be
        // used once destroy has been called.
        mDeviceListButton.tearDown();
    }
}
