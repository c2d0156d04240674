package com.amazon.avod.secondscreen.remote.subevent;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;

import javax.annotation.Nonnull;

/**
 * An interface for a processor that preprocesses the internal playback sub events based on a remote player state.
 */
public interface PlaybackSubEventProcessor {


    /**
     * Adds a sub playback event listener.
     */
    public void addPlaybackSubEventListener(@Nonnull final PlaybackSubEventListener listener);

    /**
     * Removes a sub playback event listener.
     */
    public void removePlaybackSubEventListener(@Nonnull final PlaybackSubEventListener listener);
    
    /**
     * Processes an updated remote device status.
     */
    public void processRemoteStatus(@Nonnull final ATVDeviceStatusEvent deviceStatus);

}
