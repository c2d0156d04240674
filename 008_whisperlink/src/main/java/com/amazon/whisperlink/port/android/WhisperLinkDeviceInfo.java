package com.amazon.whisperlink.port.android;

import android.net.Uri;

/**
 * Where the WhisperLink core publishes the information of the own device, and its columns.
 */
public final class WhisperLinkDeviceInfo {

    public static final String AUTHORITY = "com.amazon.whisperlink.deviceinfo";

    private WhisperLinkDeviceInfo() {
    }

    /**
     * The single row describing the own device.
     */
    public static final class Device {
        public static final Uri DEVICE_URI = Uri.parse("content://" + AUTHORITY + "/device");

        public static final String CLASS_MAJOR = "classMajor";
        public static final String CLASS_MINOR = "classMinor";
        public static final String MANUFACTURER = "manufacturer";
        public static final String MODEL = "model";
        public static final String TYPE = "type";
        public static final String UUID = "uuid";
        public static final String FRIENDLY_NAME = "friendlyName";
        public static final String ACCOUNT = "account";
        public static final String SSO_TYPE = "sso_type";
        public static final String CAPABILITIES = "capabilities";
        public static final String CDS_ID = "cdsId";

        private Device() {
        }
    }
}
