package com.amazon.avod.ads.parser.vmap;

/**
 * The VMAP tracking events. The names are the values of the Tracking element's event attribute.
 */
public enum VmapTrackingEventType {
    breakStart,
    breakEnd,
    error
}
