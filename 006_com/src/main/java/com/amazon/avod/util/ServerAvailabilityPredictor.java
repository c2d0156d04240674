package com.amazon.avod.util;

/**
 * Predicts whether a server is currently available.
 */
public interface ServerAvailabilityPredictor {
    /**
     * Indicate that a certain network operation has succeeded.
     */
    void markAsSuccessful();
    
    /**
     * Indicate that a certain network operation did not succeed.
     */
    void markAsFailure();
    
    /**
     * Determines whether pinging mode is currently active.
     * 
     * @return true if pinging mode is active
     */
    boolean isPingingActive();
}
