package com.amazon.avod.secondscreen.internal.debug;

/**
 * A facility to toggle debug-related config for second screen.
 */
public class SecondScreenDebugConfig {
    //Show the local proxy device in DSS responses
    private static final boolean SHOULD_SHOW_LOCAL_PROXY_DEVICE = false;
    //Cause all devices to be decorated with debug route information
    private static final boolean SHOULD_SHOW_DEBUG_ROUTE_INFO = false;

    /**
     * Both flags are constant false, so these getters always return false until a constant is
     * changed.
     */
    public boolean shouldShowLocalProxyDevice() {
        return SHOULD_SHOW_LOCAL_PROXY_DEVICE;
    }

    public boolean shouldShowDebugRouteInformation() {
        return SHOULD_SHOW_DEBUG_ROUTE_INFO;
    }
}
