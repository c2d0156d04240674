/*
 * Holds the constants shared with the Otter system UI. OtterSoftkeysBuilder and
 * OtterSoftkeysReceiver use the broadcast action and extra keys to configure soft keys and receive
 * presses. DefaultAmazonDeviceCapability puts the CS-app action and extras on its help and
 * feedback intent. Window-flag bit values sit alongside them.
 */
package com.amazon.avod.device.util;

/**
 * Provides common constants and functionality required to integrate with Otter's special system
 * UI-specific features.
 */
public class OtterSystemUi {
    
    /**
     * The mask is the bitwise OR of LAB126_FLAG_NOSOFTKEYS, LAB126_FLAG_EXPANDED_SOFTKEYS and
     * 0x00000400: 0x80000000 | 0x01000000 | 0x00000400 = 0x81000400.
     */
    public static final int LAB126_FLAG_MASK                    = 0x81000400;
    public static final int LAB126_FLAG_NOSOFTKEYS              = 0x80000000;    
    public static final int LAB126_FLAG_EXPANDED_SOFTKEYS      = 0x01000000; 

    public static final int ICS_NOSOFTKEYS                      = 0x00000008;
    public static final int ICS_SYSTEM_UI_FLAG_VISIBLE          = 0x00000000;
  
    /**
     * Equals LAB126_FLAG_NOSOFTKEYS plus the 0x00000400 bit, so it lies wholly inside
     * LAB126_FLAG_MASK but leaves out the expanded-softkeys bit.
     */
    public static final int SUPER_FULLSCREEN_FLAGS              = 0x80000400;
    
    // Otter intent actions and extra elements
    public static final String ACTION_CONFIG_SOFTKEYS           = "com.lab126.intent.ACTION_CONFIG_SOFTKEYS";
    /**
     * OtterSoftkeysBuilder registers its receiver for this action, and the pressed key arrives in
     * EXTRA_SOFTKEY_ID.
     */
    public static final String ACTION_APP_SOFTKEY               = "com.lab126.intent.ACTION_APP_SOFTKEY";
    /**
     * In the ACTION_CONFIG_SOFTKEYS broadcast, EXTRA_WINDOW_KEY carries the activity's flattened
     * component name and EXTRA_CONFIG_ID its OtterSoftkeysConfig id.
     */
    public static final String EXTRA_WINDOW_KEY                 = "window_key";
    public static final String EXTRA_CONFIG_ID                  = "config_id";
    public static final String EXTRA_SOFTKEY_ID                 = "softkey_id";

    // IDs for interpreting the EXTRA_SOFTKEY_ID value
    public static final int ID_SOFTKEY_INVALID = 0;
    public static final int ID_SOFTKEY_A = 1;
    public static final int ID_SOFTKEY_B = 2;
    public static final int ID_SOFTKEY_C = 3;
    public static final int ID_SOFTKEY_D = 4;
    public static final int ID_SOFTKEY_E = 5;
    
    // Constants for launching the CS app
    public static final String CS_APP_NAME_KEY                  = "ApplicationName";
    public static final String CS_APP_VERSION_KEY               = "ApplicationVersion";
    /**
     * The CS-app intent is built from this action plus name, version, help-context and mode
     * extras, each keyed by the constants here.
     */
    public static final String ACTION_LAUNCH_CS_APP             = "com.amazon.kindle.otter.csapp.ACTION_LAUNCH_CS_APP";
    public static final String CS_APP_NAME                      = "Amazon Video";
    public static final String CS_APP_VERSION                   = "1.1";

    public static final String CS_APP_MODE_KEY                  = "Mode";
    public static final String CS_APP_MODE_ONLINE               = "online";
    public static final String CS_APP_MODE_OFFLINE              = "offline";

    public static final String CS_APP_HELP_CONTEXT_KEY          = "ApplicationHelpContext";
    public static final String CS_APP_HELP_CONTEXT              = "AmazonVideo";
}
