package com.amazon.avod.secondscreen;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Entry point to check configuration (capability) of current device about second screen
 * and to verify whether current device is relevant for second screen feature.
 */
public class SecondScreenConfigHelper {

    /**
     *
     * @param context context.
     * @return true if and only if this device is configured to be a companion device (small screen).
     */
    public static boolean isCompanionDevice(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);
        // This reads a resource boolean, so the value can differ per resource qualifier such as
        // screen size.
        return context.getResources().getBoolean(R.bool.isCompanionDevice);
    }

    /**
     * Checks whether the device picker is available on the current device:
     * <ul>
     * <li>Device is eligible for second screen</li>
     * <li>2SS enabled by config</li>
     * <li>Companion device (small screen)</li>
     * </ul>
     * @param context current context.
     * @param secondScreenConfig instance of {@link SecondScreenConfig}.
     * @return true if currently available for device picker.
     */
    public static boolean isDevicePickerAvailable(
            @Nonnull final Context context,
            @Nonnull final SecondScreenConfig secondScreenConfig) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(secondScreenConfig);
        // All three values are computed before combining, so none is skipped when an earlier one
        // is false.
        final boolean isEligibleForSecondScreen = isDeviceEligibleForSecondScreen(context);
        final boolean shouldSecondScreenBeEnabled = secondScreenConfig.getShouldSecondScreenBeEnabled();
        final boolean isCompanionDevice = isCompanionDevice(context);

        final boolean isDevicePickerAvailable = isEligibleForSecondScreen && shouldSecondScreenBeEnabled
                && isCompanionDevice;

        if (isDevicePickerAvailable) {
            DLog.log("Device picker is available");
        } else {
            // Only eligibility and the config flag are logged; the companion-device value is not
            // part of this message.
            DLog.logf("Device picker is NOT available: eligible = %s, enabled = %s",
                      isEligibleForSecondScreen,
                      shouldSecondScreenBeEnabled);
        }

        return isDevicePickerAvailable;
    }

    /**
     * Returns true if the device is configured as eligible for the second screen feature.
     * @param context current context.
     * @return true if device is eligible for second screen.
     */
    public static boolean isDeviceEligibleForSecondScreen(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);
        return context.getResources().getBoolean(R.bool.isDeviceEligibleForSecondScreen);
    }

    /**
     * Checks whether the WhisperPlay Library is configured as available on the current device.
     * @param context current context.
     * @return true if WhisperPlay Library is available on current device.
     */
    public static boolean isWhisperPlayLibraryAvailable(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);
        // This reads only the build resource; nothing here checks that the library can actually be
        // loaded.
        return context.getResources().getBoolean(R.bool.isWhisperPlayLibraryAvailable);
    }
}
