// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

/**
 * The device data store could not answer.
 */
public class DeviceDataStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public DeviceDataStoreException(final String message) {
        super(message);
    }
}
