/*
 * Builds stopped status events, creating each event already named with the stopped status; setters
 * and build() validation come from the shared base builder.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;

public class StoppedDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<StoppedDeviceStatusEvent> {

    @Override
    protected StoppedDeviceStatusEvent constructEvent() {
        mEvent = new StoppedDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.STOPPED.toString());

        return mEvent;
    }
}
