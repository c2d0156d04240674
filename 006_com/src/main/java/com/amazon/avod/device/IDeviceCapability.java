package com.amazon.avod.device;

import android.content.Context;
import android.content.Intent;

/**
 * Provides an API for the values that may vary between the Kindle Fire and standard Android
 * devices.  Specific implementations of this interface should therefore indicate their current
 * device values in their implementation.
 */
public interface IDeviceCapability {
    /**
     * Whether it is possible for the current device to play out only on the WiFi network or
     * whether it can also play on mobile networks.
     * 
     * return {@code true} if only playback over the WiFi network is allowed.
     */
    public abstract Boolean isWifiOnly();

    /**
     * Whether the current device should show the sign in within the application.
     * 
     * @return {@code true} if sign in is shown within the application, {@code false} otherwise.
     */
    boolean showSignInWithinApp();

    /**
     * Whether the current device supports X-Ray.
     * 
     * @return {@code true} if X-Ray is supported, {code false} otherwise
     */
    boolean isXRaySupported();
    
    /**
     * Handles the click on the feedback link
     */
    public abstract Intent onFeedbackLinkClick(Context context);

    /**
     * Handles the click on the help link on a particular device
     */
    public abstract Intent onHelpLinkClick(Context context);
    
    /**
     * Whether the current device can count dropped frames or not.
     * 
     * @return {@code true} is dropped frames can be counted, {@code false} otherwise.
     */
    public Boolean canCountDroppedFrames();

    /**
     * Return the resource id string for toast that needs to be shown when device is connected to wifi but has no internet connectivity. 
     * @return resource int for no_wifi_internet_toast or no_internet_toast
     */
	public int getInternetToastResourceID();
}
