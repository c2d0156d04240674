package com.amazon.avod.secondscreen.internal.playback.state.impl;

import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The remote device has paused the title.
 */
public class PausedState implements State {
    private final PausedDeviceStatusEvent mMetadata;

    /**
     * @param metadata the status event the remote device reported for this state
     */
    public PausedState(@Nonnull final PausedDeviceStatusEvent metadata) {
        mMetadata = Preconditions.checkNotNull(metadata, "metadata");
    }

    @Override
    public StateType getType() {
        return StateType.PAUSED;
    }

    @Override
    @Nonnull
    public PausedDeviceStatusEvent getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("metadata", mMetadata).toString();
    }
}
