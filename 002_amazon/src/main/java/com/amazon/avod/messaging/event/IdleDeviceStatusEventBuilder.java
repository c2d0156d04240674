/*
 * Builds idle status events, creating each event already named with the idle status; setters and
 * build() validation come from the shared base builder.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;

public class IdleDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<IdleDeviceStatusEvent> {

    @Override
    protected IdleDeviceStatusEvent constructEvent() {
        mEvent = new IdleDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.IDLE.toString());

        return mEvent;
    }
}
