package com.amazon.avod;

import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.util.PlatformUtils;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Predicate;

/**
 * Uses the concept of "is Gen 5" as a way to turn off WhisperPlay.
 */
public class SecondScreenGen5Hack {

    private SecondScreenGen5Hack() {}

    /**
     * Keeps only devices whose type id the config allows in the Gen 5 device picker. The config is
     * read on the first apply through ConfigHolder, not when this class loads.
     */
    private static final Predicate<RemoteDeviceDetails> IS_REMOTE_DEVICE_GEN5_PRIMARY_DEVICE = new Predicate<RemoteDeviceDetails>() {
        @Override
        public boolean apply(final RemoteDeviceDetails remoteDeviceDetails) {
            return ConfigHolder.SECOND_SCREEN_CONFIG.shouldDeviceShowInDevicePickerGen5(remoteDeviceDetails.getDeviceTypeId());
        }
    };

    /**
     * Predicate to Filter remote Gen5 primary devices from non-gen5 devices.
     */
    public static Predicate<RemoteDeviceDetails> getRemoteDeviceGen5PrimaryDevicePredicate() {
        return IS_REMOTE_DEVICE_GEN5_PRIMARY_DEVICE;
    }

    /**
     * @return true if the current device is a Gen 5 device, false otherwise.
     */
    public static boolean isGen5() {
        // A device counts as Gen 5 if it is any of these three platforms. Adding a platform here
        // also reports WhisperPlay as unavailable through isWhisperPlayLibraryAvailable.
        return PlatformUtils.isTate() ||
               PlatformUtils.isJem() ||
               PlatformUtils.isOtter2();
    }

    /**
     * @return true if Whisperplay library is available, false otherwise.
     */
    public static boolean isWhisperPlayLibraryAvailable() {
        return !isGen5();
    }


    /**
     * Use initialization on demand holder idiom to lazily load the {@link SecondScreenConfig} instance.
     */
    private static final class ConfigHolder {
        /**
         * Initialized when ConfigHolder is first accessed, which is the first predicate apply. JVM
         * class initialization runs this exactly once across threads.
         */
        private static final SecondScreenConfig SECOND_SCREEN_CONFIG = SecondScreenConfig.getInstance();
    }
}
