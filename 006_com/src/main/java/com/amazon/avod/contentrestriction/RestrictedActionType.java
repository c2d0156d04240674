package com.amazon.avod.contentrestriction;

/**
 * The actions that parental controls and FSK 18 checks can restrict.
 */
public enum RestrictedActionType {
    /** Starting the application at all. */
    APPLICATION_LOCK,
    /** Starting playback of a title. */
    PLAYBACK,
    /** Buying or renting a title. */
    PURCHASE,
    /** Downloading a title. */
    DOWNLOAD
}
