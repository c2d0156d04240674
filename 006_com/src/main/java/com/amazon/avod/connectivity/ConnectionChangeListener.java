package com.amazon.avod.connectivity;

import javax.annotation.Nonnull;

/**
 * Registered with {@link NetworkConnectionManager} to hear about network changes. Called on the
 * main thread.
 */
public interface ConnectionChangeListener {
    /**
     * @param from the network info before the change
     * @param to the network info after the change
     */
    void onConnectionChange(@Nonnull DetailedNetworkInfo from, @Nonnull DetailedNetworkInfo to);
}
