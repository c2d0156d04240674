package com.amazon.avod.authenticator;

import android.app.Activity;

/**
 * Helper responsible for launching a registration UI to register a device.
 */
public interface RegistrationHelper {
    /**
     * Begins the registration flow.
     *
     * @param currentActivity The current activity
     * @param refMarker RefMarker associated with the caller.
     */
    void startRegistration(final Activity currentActivity, final String refMarker);
}
