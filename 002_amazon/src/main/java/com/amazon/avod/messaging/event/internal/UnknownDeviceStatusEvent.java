package com.amazon.avod.messaging.event.internal;

/**
 * Specific Unknown event subclass, the status of a device whose state is not known (not yet heard
 * from, or not reachable).  It does not differ from the {@link DefaultATVDeviceStatusEvent} type.
 */
public class UnknownDeviceStatusEvent extends DefaultATVDeviceStatusEvent {
    // There are no custom fields for this class
}
