/*
 * Holds shared constants for service-client networking: the standard HTTPS and HTTP ports, Intent
 * action strings for service calls, network changes, network-access levels and offline playback,
 * an extra key for detailed network info, and a Version string.
 */
package com.amazon.avod.util;

public final class ServiceClientConstants {

    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;

    public static final String INTENT_ACTION_SERVICE_CLIENT_CALL = "com.amazon.avod.action.SERVICE_CLIENT";
    public static final String INTENT_ACTION_NETWORK_CHANGE = "com.amazon.avod.action.networkChange";
    public static final String INTENT_ACTION_FULL_NETWORK_ACCESS = "com.amazon.avod.action.FULL_NETWORK_ACCESS";
    public static final String INTENT_ACTION_LIMITED_NETWORK_ACCESS = "com.amazon.avod.action.LIMITED_NETWORK_ACCESS";

    public static final String INTENT_ACTION_OFFLINE_PLAYBACK = "com.amazon.avod.action.offlinePlayback";

    public static final String EXTRA_DETAILED_NETWORK_INFO = "com.amazon.avod.EXTRA_DETAILED_NETWORK_INFO";
    public static final String VERSION = "Version";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ServiceClientConstants() {
    }
}
