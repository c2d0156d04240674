package com.amazon.whisperlink.service.dial;

/**
 * Service identifiers for registration, with the current and minimum supported versions both 1.
 */
public class DialConstants {
    public static final String DIAL_SERVICE_FRIENDLY_IDENTIFIER = "DialControl";
    public static final String DIAL_SERVICE_IDENTIFIER = "amzn.dial";
    public static final short DIAL_SERVICE_MIN_SUPPORTED_VERSION = (short) 1;
    public static final short DIAL_SERVICE_VERSION = (short) 1;
}
