/*
 * Builds buffering status events, already named with the buffering status, and adds a setter for
 * the playback buffer type.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;

public class BufferingDeviceStatusEventBuilder
        extends DefaultATVDeviceStatusEventBuilder<BufferingDeviceStatusEvent> {

    @Override
    protected BufferingDeviceStatusEvent constructEvent() {
        mEvent = new BufferingDeviceStatusEvent();
        mEvent.setEventName(StatusEventName.BUFFERING.toString());

        return mEvent;
    }

    /**
     * Returns the base builder type, so in a call chain this must come before the shared setters,
     * which cannot lead back to it.
     */
    public DefaultATVDeviceStatusEventBuilder<BufferingDeviceStatusEvent> setPlaybackBufferEventType(final int playbackBufferEventType) {
        mEvent.setPlaybackBufferEventType(playbackBufferEventType);
        return this;
    }
}
