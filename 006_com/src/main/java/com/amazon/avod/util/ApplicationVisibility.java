package com.amazon.avod.util;

/**
 * Whether the app is in the foreground, and whether the device is in use (screen on).
 */
public enum ApplicationVisibility {
    DEVICE_ACTIVE_IN_FOREGROUND(true, true),
    DEVICE_ACTIVE_IN_BACKGROUND(false, true),
    DEVICE_INACTIVE_IN_FOREGROUND(true, false),
    DEVICE_INACTIVE_IN_BACKGROUND(false, false);

    private final boolean mIsAppInForeground;
    private final boolean mIsDeviceActive;

    ApplicationVisibility(final boolean isAppInForeground, final boolean isDeviceActive) {
        mIsAppInForeground = isAppInForeground;
        mIsDeviceActive = isDeviceActive;
    }

    /**
     * @return true if one of the app's activities is started
     */
    public boolean isAppInForeground() {
        return mIsAppInForeground;
    }

    /**
     * @return true if the device's screen is on
     */
    public boolean isDeviceActive() {
        return mIsDeviceActive;
    }

    /**
     * @param isAppInForeground whether the app is in the foreground
     * @param isDeviceActive whether the device's screen is on
     * @return the matching state
     */
    public static ApplicationVisibility fromValues(final boolean isAppInForeground, final boolean isDeviceActive) {
        for (final ApplicationVisibility visibility : values()) {
            if (visibility.mIsAppInForeground == isAppInForeground && visibility.mIsDeviceActive == isDeviceActive) {
                return visibility;
            }
        }
        throw new AssertionError("Every combination has a state");
    }
}
