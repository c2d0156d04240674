package com.amazon.avod.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Utility to detect the platform the app is running on.
 */
public class PlatformUtils {

    /**
     * Returned when the serial characters cannot be parsed as hex.
     */
    private static final int NON_AMAZON_ID = -1;
    
    private static final String CANARY_PACKAGE = "com.amazon.canary";
    
    /**
     * Method to determine if you are running on an Otter.
     */
    public static boolean isOtter() {
        // Matches either on the model name alone, or on model, device and manufacturer together.
        // All comparisons ignore case.
        return "Otter".equalsIgnoreCase(Build.MODEL)
                || ("Kindle Fire".equalsIgnoreCase(Build.MODEL)
                        && "D01E".equalsIgnoreCase(Build.DEVICE)
                        && "Amazon".equalsIgnoreCase(Build.MANUFACTURER));
    }

    public static boolean isCanary(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // The package counts as present unless getPackageInfo throws NameNotFoundException. Flags
        // 0 request no extra package details.
        boolean canaryPackage = true;
        try {
            packageManager.getPackageInfo(CANARY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            canaryPackage = false;
        }

        return canaryPackage;
    }
    
    /**
     * Method to determine if you are running on a Tate.
     */
    public static boolean isTate() {
        final int dmsId = getDMSDeviceId();
        // The device checks compare the id from getDMSDeviceId. The -1 returned on a parse failure
        // matches none of them.
        return dmsId == 37 || dmsId == 89;
    }

    /**
     * Method to determine if you are running on a Otter2.
     */
    public static boolean isOtter2() {
        return getDMSDeviceId() == 38;
    }

    public static boolean isJem() {
        final int dmsId = getDMSDeviceId();
        return dmsId >= 201 && dmsId <= 206;
    }

    public static boolean isSoho() {
        final int dmsId = getDMSDeviceId();
        return dmsId == 210 || dmsId == 211 || dmsId == 255;
    }

    public static boolean isThor() {
        final int dmsId = getDMSDeviceId();
        return (dmsId >= 108 && dmsId <= 115) || (dmsId >= 251 && dmsId <= 254);
    }

    public static boolean isApollo() {
        final int dmsId = getDMSDeviceId();
        return dmsId == 24 || dmsId == 25 || dmsId == 87 || dmsId == 88 || dmsId == 94 ||
                (dmsId >= 122 && dmsId <= 127) || dmsId == 243;
    }

    public static boolean isDuke() {
        final int dmsId = getDMSDeviceId();
        return dmsId == 241 || dmsId == 149 || ((dmsId >= 160) && (dmsId <= 163));
    }

    /**
     * Get the device Id from the Build serial number.
     * 3rd and 4th hex characters in the serial number.
     * @return the device id, or -1 if it could not be parsed
     */
    public static int getDMSDeviceId() {
        try {
            // Parses the characters at indexes 2 and 3 as base 16, so two hex digits give 0 to
            // 255. For example, a serial starting "ab3F" gives 0x3F = 63. A serial shorter than 4
            // characters throws StringIndexOutOfBoundsException, which is not caught here.
            return Integer.valueOf(Build.SERIAL.substring(2, 4), 16);
        } catch (final NumberFormatException e) {
            return NON_AMAZON_ID;
        }
    }
}
