// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

/**
 * Keys of the device data store.
 */
public final class DeviceDataKeys {
    private DeviceDataKeys() {
    }

    /**
     * @return the key of the device type set for one package
     */
    public static String getDeviceTypeKeyForPackage(final String packageName) {
        return "DeviceType." + packageName;
    }
}
