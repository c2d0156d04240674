package com.amazon.avod.ads.api;

/**
 * How a companion, non-linear or icon resource is to be shown.
 */
public enum ResourceType {
    /** A URI to an image or other static file. */
    STATIC_URL,
    /** A URI to be loaded in an iframe. */
    IFRAME_URL,
    /** A block of HTML. */
    HTML
}
