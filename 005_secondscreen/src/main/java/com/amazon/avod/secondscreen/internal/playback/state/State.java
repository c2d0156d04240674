/*
 * Describes a playback state by its type, which is one of five phases, and by its device status
 * metadata.
 */
package com.amazon.avod.secondscreen.internal.playback.state;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;

public interface State {
    com.amazon.avod.secondscreen.internal.playback.state.State.StateType getType();

    ATVDeviceStatusEvent getMetadata();

    enum StateType {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSED,
        STOPPED
    }
}
