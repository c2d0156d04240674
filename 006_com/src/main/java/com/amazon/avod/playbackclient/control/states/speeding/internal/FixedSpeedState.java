package com.amazon.avod.playbackclient.control.states.speeding.internal;

/**
 * A speed with a constant multiplier, whatever the speed before it was.
 */
class FixedSpeedState extends InternalSpeedingStateBase {
    private final int mFixedSpeedMultiplier;

    FixedSpeedState(final int speedMultiplier) {
        mFixedSpeedMultiplier = speedMultiplier;
        mSpeedMultiplier = speedMultiplier;
    }

    @Override
    public void onEnter(final int playbackSpeed, final boolean isForwardDirection) {
        super.onEnter(mFixedSpeedMultiplier, isForwardDirection);
    }
}
