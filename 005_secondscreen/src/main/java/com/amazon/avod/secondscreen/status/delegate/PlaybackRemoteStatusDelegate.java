/*
 * Callback interface for remote playback state, with one method per state: idle, paused, playing,
 * stopped, unknown and buffering, each receiving that state's own device-status event type.
 */
package com.amazon.avod.secondscreen.status.delegate;

import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;

/**
 * A delegate that gets notified when an event that informs playback state is fired.
 */
public interface PlaybackRemoteStatusDelegate {

    /**
     * Each callback declares a distinct event subtype, so an implementation receives the concrete
     * status without casting.
     */
    void onRemoteIdle(IdleDeviceStatusEvent status);

    void onRemotePaused(PausedDeviceStatusEvent status);

    void onRemotePlaying(PlayingDeviceStatusEvent status);

    void onRemoteStopped(StoppedDeviceStatusEvent status);

    void onRemoteUnknown(UnknownDeviceStatusEvent status);

    void onRemoteBuffering(BufferingDeviceStatusEvent status);

}
