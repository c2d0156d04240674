/*
 * Builds playing status events, creating each event already named with the playing status; setters
 * and build() validation come from the shared base builder.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;

public class PlayingDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<PlayingDeviceStatusEvent> {

    @Override
    protected PlayingDeviceStatusEvent constructEvent() {
        mEvent = new PlayingDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.PLAYING.toString());

        return mEvent;
    }
}
