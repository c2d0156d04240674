package com.amazon.avod.playbackclient.licensing;

/**
 * Whether, and how, watching a title starts a clock on its license.
 */
public enum LicenseClockType {
    /**
     * The license's clock could not be told (the title's offer is not the one played).
     */
    UNKNOWN,
    /**
     * The license has no clock (a purchase).
     */
    NOT_CLOCKED,
    /**
     * A rental: the viewing period starts with the first playback.
     */
    RENTAL_CLOCK,
    /**
     * A Prime title whose offline license period starts with the first playback.
     */
    PRIME_SUBSCRIPTION_CLOCK
}
