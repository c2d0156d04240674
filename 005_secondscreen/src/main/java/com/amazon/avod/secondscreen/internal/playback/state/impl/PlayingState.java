package com.amazon.avod.secondscreen.internal.playback.state.impl;

import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The remote device is playing the title.
 */
public class PlayingState implements State {
    private final PlayingDeviceStatusEvent mMetadata;

    /**
     * @param metadata the status event the remote device reported for this state
     */
    public PlayingState(@Nonnull final PlayingDeviceStatusEvent metadata) {
        mMetadata = Preconditions.checkNotNull(metadata, "metadata");
    }

    @Override
    public StateType getType() {
        return StateType.PLAYING;
    }

    @Override
    @Nonnull
    public PlayingDeviceStatusEvent getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("metadata", mMetadata).toString();
    }
}
