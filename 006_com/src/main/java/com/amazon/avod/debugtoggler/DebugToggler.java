package com.amazon.avod.debugtoggler;

import android.content.Context;

import com.amazon.avod.debugtoggler.internal.DebugTogglerNotificationController;
import com.amazon.avod.debugtoggler.internal.DebugTogglerPrefsController;
import com.amazon.avod.util.DLog;
import com.amazon.cloud9.android.knobs.Knobs;

/**
 * This is main interface class for DebugToggler. Other classes like DebugTogglerController or
 * DebugTogglerPrefsController should not be directly used by the  client. This class should be used
 * to initialize the DebugToggler.
 */
public class DebugToggler {
    /**
     * Becomes true only when the knob enabled the toggler and setup finished.
     */
    private boolean isInitialized = false;

    /**
     * Gets the singleton instance of DebugToggler
     * @return instance of DebugToggler
     */
    public static DebugToggler getInstance(){
        return SingletonHolder.INSTANCE;
    }

    // singleton - prevent instantiation.
    private DebugToggler(){ }

    /**
     * Call this function to initialize DebugToggler. This function should be called from
     * application class on the startup.
     * @param context application context
     */
    public void initialize(final Context context) {
         // A repeated call only logs. It does not re-read the knob or re-create the notification.
         if(isInitialized()) {
            DLog.error("DebugToggler already initialized");
        } else {
            // creating instance of preference controller will initialize the toggles, which can be
            // then used by core components.
            boolean debugTogglerEnabled = Knobs.get("aiv_debug_toggler_enabled", false);
            // When the knob is off, the flag stays false, so a later call reads the knob again.
            if (debugTogglerEnabled) {
                // Must come first, because DebugTogglerController refuses to build unless the
                // prefs controller is initialized.
                DebugTogglerPrefsController.getInstance().initialize(context);
                //create debug toggler notification
                DebugTogglerNotificationController.showDTNotification(context);
                isInitialized = true;
            } else {
                DLog.dev("DebugToggler won't be enabled as aiv_debug_toggler_enabled is false");
            }
        }
    }

    /**
     * Method to find out the initialization status of DebugToggler.
     * Other modules can take decision based on the return value.
     * @return true - if debug toggler is initialized; false if not
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     *  Singleton holder to be used to make this class singleton.
     */
    private static class SingletonHolder {
        /**
         * Created on first getInstance call. The JVM's class initialization makes creation happen
         * once, even across threads.
         */
        public static final DebugToggler INSTANCE = new DebugToggler();
    }
}
