package com.amazon.avod.secondscreen.listener;

/**
 * <p>Interface for listening to primary screen availability.
 */
public interface PrimaryScreenAvailabilityListener {
    /**
     * Invoked when a primary screen is available.
     */
    void onPrimaryScreenAvailable();

    /**
     * Invoked when a primary screen becomes unavailable.
     */
    void onPrimaryScreenUnavailable();
}
