/*
 * Builds error status events, creating each event already named with the error status; setters and
 * build() validation come from the shared base builder.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.ErrorDeviceStatusEvent;

public class ErrorDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<ErrorDeviceStatusEvent> {

    @Override
    protected ErrorDeviceStatusEvent constructEvent() {
        mEvent = new ErrorDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.ERROR.toString());

        return mEvent;
    }
}
