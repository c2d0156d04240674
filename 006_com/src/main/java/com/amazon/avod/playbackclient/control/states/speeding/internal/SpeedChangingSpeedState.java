package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A speed whose multiplier follows a {@link SpeedChangeFunction} from the moment it is entered,
 * moving one sample on each tick. Used for speed bumps.
 */
class SpeedChangingSpeedState extends InternalSpeedingStateBase {
    private final SpeedChangeFunction mSpeedChangeFunction;
    private int mTickIndex = 0;

    SpeedChangingSpeedState(@Nonnull final SpeedChangeFunction speedChangeFunction) {
        mSpeedChangeFunction = Preconditions.checkNotNull(speedChangeFunction, "speedChangeFunction");
        mSpeedMultiplier = mSpeedChangeFunction.getSpeedAt(0);
    }

    @Override
    public void onEnter(final int playbackSpeed, final boolean isForwardDirection) {
        mTickIndex = 0;
        super.onEnter(mSpeedChangeFunction.getSpeedAt(mTickIndex), isForwardDirection);
    }

    @Override
    public void onTick() {
        mTickIndex++;
        mSpeedMultiplier = mSpeedChangeFunction.getSpeedAt(mTickIndex);
    }
}
