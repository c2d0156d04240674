package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A {@link SpeedChangeFunction} given by its samples, one per tick. Past the last sample the last
 * speed is kept.
 */
class ArrayBasedSpeedChangeFunction implements SpeedChangeFunction {
    private final int[] mSpeeds;

    ArrayBasedSpeedChangeFunction(@Nonnull final int[] speeds) {
        Preconditions.checkNotNull(speeds, "speeds");
        Preconditions.checkArgument(speeds.length > 0, "at least one speed is required");
        mSpeeds = speeds.clone();
    }

    @Override
    public int getSpeedAt(final int tickIndex) {
        Preconditions.checkArgument(tickIndex >= 0, "tickIndex must not be negative");
        return mSpeeds[Math.min(tickIndex, mSpeeds.length - 1)];
    }

    @Override
    public String toString() {
        return Arrays.toString(mSpeeds);
    }
}
