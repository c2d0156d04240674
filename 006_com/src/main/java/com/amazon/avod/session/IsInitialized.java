package com.amazon.avod.session;

/**
 * The initialization stage of a component that may be initialized only once.
 */
public enum IsInitialized {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED;
}
