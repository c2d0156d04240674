package com.amazon.avod.device;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Interface for objects that configure the Kindle Fire Android "soft keys" for an activity.
 */
public interface ISoftkeysBuilder {

    /**
     * Called by an activity to configure its Android "soft keys" if the OS uses them.  For
     * example, on Android devices with a soft trigger like the original Kindle Fire the application
     * will need to configure the soft key options for each of its activities so the OS can route
     * events to the correct activity even when our application is in the background.
     * 
     * @param activity The activity whose Android softkeys are being configured.
     */
    void configureSoftkeys(Activity activity);
    
    /**
     * Returns the Android menu resource (id) to be attached to an activity.
     * @param activity Activity that will hold the menu
     * @return int ID of the menu resource
     */
    int getActivityOptionsMenuXML(Activity activity);
    
    /**
     * Called by an activity whenever the user selects a menu item
     * @param item MenuItem selected
     * @param activity The {@link Activity} whose menu item is being selected.
     * @return {@code true} if the event is handled and normal softkey behaviour is to be suppressed
     */
    boolean onMenuItemSelected(MenuItem item, Activity activity);
}
