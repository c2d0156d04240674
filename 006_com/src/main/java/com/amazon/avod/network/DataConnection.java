package com.amazon.avod.network;

/**
 * Tells whether the device can reach the network, and over which kind of connection.
 */
public interface DataConnection {
    /**
     * @return true if there is a connection with full network access
     */
    boolean hasDataConnection();

    /**
     * @return true if the full-access connection is a WAN (mobile) one
     */
    @Deprecated
    boolean hasWANConnection();

    /**
     * @return true if the full-access connection is a Wi-Fi one
     */
    @Deprecated
    boolean hasWifiConnection();

    /**
     * @return true if the full-access connection is an Ethernet one
     */
    @Deprecated
    boolean hasEthernetConnection();

    /**
     * @return the Wi-Fi signal level (0 to 4), or -1 when there is no Wi-Fi connection
     */
    int getSignalStrength();

    /**
     * @return whether the user allows background data
     */
    @Deprecated
    boolean isBackgroundSyncEnabled();
}
