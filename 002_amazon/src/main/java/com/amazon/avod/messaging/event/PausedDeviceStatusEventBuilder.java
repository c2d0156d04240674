/*
 * Builds paused status events, creating each event already named with the paused status; setters
 * and build() validation come from the shared base builder.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;

public class PausedDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<PausedDeviceStatusEvent> {

    @Override
    protected PausedDeviceStatusEvent constructEvent() {
        mEvent = new PausedDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.PAUSED.toString());

        return mEvent;
    }
}
