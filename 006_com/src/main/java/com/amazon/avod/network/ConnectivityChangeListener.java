package com.amazon.avod.network;

/**
 * Told when the device gains or loses its data connection.
 */
public interface ConnectivityChangeListener {
    /**
     * @param isConnected true if the device now has full network access
     */
    void onConnectivityChange(boolean isConnected);
}
