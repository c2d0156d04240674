package com.amazon.avod.media.framework.platform;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Information about devices attached to this one.
 */
public interface ExternalDevices {
    /**
     * @return A description of each Bluetooth device paired with this device; empty when there is
     *         none or Bluetooth is unavailable.
     */
    @Nonnull
    List<String> getBluetoothDeviceNames();
}
