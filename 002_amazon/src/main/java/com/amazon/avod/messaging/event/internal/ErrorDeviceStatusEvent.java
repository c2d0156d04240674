package com.amazon.avod.messaging.event.internal;

/**
 * Specific Error event subclass that we can construct and serialize individually.  It
 * does not differ from the {@link DefaultATVDeviceStatusEvent} type.
 */
public class ErrorDeviceStatusEvent extends DefaultATVDeviceStatusEvent {
    // There are no custom fields for this class
}
