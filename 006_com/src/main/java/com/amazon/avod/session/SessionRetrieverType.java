package com.amazon.avod.session;

/**
 * How the app gets its session from the server.
 */
public enum SessionRetrieverType {
    /** No session is retrieved. */
    NONE,
    /** The session comes from the device's configuration service (DCM). */
    DCM,
    /** The session comes from the session cookies. */
    COOKIE;
}
