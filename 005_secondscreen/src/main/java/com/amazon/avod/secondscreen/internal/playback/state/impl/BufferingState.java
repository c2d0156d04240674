package com.amazon.avod.secondscreen.internal.playback.state.impl;

import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The remote device is loading the title (before it starts, after a seek, or because it ran out of data).
 */
public class BufferingState implements State {
    private final BufferingDeviceStatusEvent mMetadata;

    /**
     * @param metadata the status event the remote device reported for this state
     */
    public BufferingState(@Nonnull final BufferingDeviceStatusEvent metadata) {
        mMetadata = Preconditions.checkNotNull(metadata, "metadata");
    }

    @Override
    public StateType getType() {
        return StateType.BUFFERING;
    }

    @Override
    @Nonnull
    public BufferingDeviceStatusEvent getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("metadata", mMetadata).toString();
    }
}
