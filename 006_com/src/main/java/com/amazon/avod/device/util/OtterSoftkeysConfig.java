package com.amazon.avod.device.util;

import com.amazon.avod.settings.page.MainSettings;

/**
 * Provides common constants and functionality for navigating Otter soft keys.
 */
public class OtterSoftkeysConfig {
    
    /**
     * These values are sent to the system as EXTRA_CONFIG_ID.
     */
    public static final int None = 2;                   // No soft keys defined (default).
    public static final int VideoLibrary = 3;           // Video library
    public static final int Browse = 4;                 // Browse / home screen
    public static final int Settings = 21;              // System settings
    /**
     * Same value as Settings (21), so the receiver cannot tell the two apart.
     */
    public static final int MediaPlayer = Settings;     // Media player
    
    /**
     * Matches the exact class only. A subclass of MainSettings, and every other activity, gets
     * None.
     */
    public static int getID(Class<?> activityClass) {
        if (activityClass == MainSettings.class) {
            return Settings;
        }

        // TODO: Add mappings as needed for all of the new Activities.
        return None;
    }
}
