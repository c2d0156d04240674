package com.amazon.avod.secondscreen.internal.playback.state.impl;

import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The remote device has stopped playing the title.
 */
public class StoppedState implements State {
    private final StoppedDeviceStatusEvent mMetadata;

    /**
     * @param metadata the status event the remote device reported for this state
     */
    public StoppedState(@Nonnull final StoppedDeviceStatusEvent metadata) {
        mMetadata = Preconditions.checkNotNull(metadata, "metadata");
    }

    @Override
    public StateType getType() {
        return StateType.STOPPED;
    }

    @Override
    @Nonnull
    public StoppedDeviceStatusEvent getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("metadata", mMetadata).toString();
    }
}
