package com.amazon.avod.util;

/**
 * Toggles between cloud and device
 */
public enum CloudDeviceToggle {
    /**
     * Anything relying on ordinal() or values() order depends on CLOUD preceding DEVICE.
     */
    CLOUD, DEVICE
}
