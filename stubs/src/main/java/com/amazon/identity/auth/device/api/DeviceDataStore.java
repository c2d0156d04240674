// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * The device's identity data: serial number and device type.
 */
public class DeviceDataStore {
    private static final DeviceDataStore INSTANCE = new DeviceDataStore();

    private DeviceDataStore() {
    }

    public static DeviceDataStore getInstance(final Context context) {
        return INSTANCE;
    }

    /**
     * @return the value, or null if the device has none under that key
     */
    public String getValue(final String key) throws DeviceDataStoreException {
        if (key == null) {
            throw new DeviceDataStoreException("No key");
        }
        if ("Device Serial Number".equals(key)) {
            return StandInAccount.DEVICE_SERIAL_NUMBER;
        }
        if ("DeviceType".equals(key)) {
            return StandInAccount.DEVICE_TYPE;
        }
        return null;
    }
}
