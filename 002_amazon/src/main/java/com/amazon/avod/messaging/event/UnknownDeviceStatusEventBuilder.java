/*
 * Builds unknown-status events and overrides build() to return the event without the base checks,
 * so neither a sequence number nor a resolution pairing is required.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;

public class UnknownDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<UnknownDeviceStatusEvent> {

    @Override
    protected UnknownDeviceStatusEvent constructEvent() {
        mEvent = new UnknownDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.UNKNOWN.toString());

        return mEvent;
    }

    @Override
    public UnknownDeviceStatusEvent build() {

        return mEvent;
    }
}
