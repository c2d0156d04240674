/*
 * Holds what one seek speed needs while it is active: the multiplier and direction captured in
 * onEnter, the states reached by pressing the same or the opposite direction, optional speed-bump
 * states at either end, a level number and a reaction-time adjustment. A builder sets the bumps
 * first and then calls link, which hands the same neighbours on to the bumps, so leaving a bump
 * leads where leaving this speed would. getPlaybackSpeed signs the multiplier by direction, and
 * getAdjustedThumbPosition uses that signed speed to move the reported position back along the
 * direction of travel.
 */
package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class InternalSpeedingStateBase implements InternalSpeedingState {

    /**
     * Zero (the default) or a negative value turns the adjustment in getAdjustedThumbPosition off.
     */
    private int mReactionTimeMillis = 0;
    /**
     * Returned by getNextState when the requested direction differs from the one captured at
     * entry; null until link runs.
     */
    private InternalSpeedingState mBackPedaling;

    private InternalSpeedingState mForwardPedaling;

    /** Current speed multiplier. Cached at entry using {@link #onEnter} and held constant while the state is active. */
    protected int mSpeedMultiplier;

    /** Current direction of speeding. Cached at entry using {@link #onEnter} and held constant while the state is active. */
    protected boolean mIsForwardDirection;

    /**
     * Stays 0 until setSpeedLevel is called; speed-bump states are given the level of the speed
     * that owns them.
     */
    private int mSpeedLevel = 0;

    /**
     * Null means no bump on that side, and link then skips it.
     */
    private InternalSpeedingStateBase mRewindingSpeedBump;

    private InternalSpeedingStateBase mFastForwardingSpeedBump;

    @Override
    public void onEnter(final int playbackSpeed, final boolean isForwardDirection) {
        mSpeedMultiplier = playbackSpeed;
        mIsForwardDirection = isForwardDirection;
    }

    /**
     * Both neighbours must be non-null. Bumps are only linked if setSpeedbumpStates ran earlier,
     * so calling it after link leaves the bumps without neighbours.
     */
    public void link(@Nonnull final InternalSpeedingState backPedaling,
                     @Nonnull final InternalSpeedingState forwardPedaling) {
        mBackPedaling = Preconditions.checkNotNull(backPedaling);
        mForwardPedaling = Preconditions.checkNotNull(forwardPedaling);

        if (mRewindingSpeedBump != null) {
            mRewindingSpeedBump.link(backPedaling, forwardPedaling);
        }
        if (mFastForwardingSpeedBump != null) {
            mFastForwardingSpeedBump.link(backPedaling, forwardPedaling);
        }
    }

    public void setSpeedLevel(final int speedLevel) {
        mSpeedLevel = speedLevel;
    }

    public void setSpeedbumpStates(@Nullable final InternalSpeedingStateBase rewinding,
                                   @Nullable final InternalSpeedingStateBase fastForwarding) {
        mRewindingSpeedBump = rewinding;
        mFastForwardingSpeedBump = fastForwarding;
    }

    public void setReactionTimeMillis(final int millis) {
        mReactionTimeMillis = millis;
    }

    @Override
    public InternalSpeedingState getNextState(final boolean isForwardDirection) {
        // For example, if this state was entered going forward and backward is requested, the
        // result is the back-pedaling state; a request in the same direction moves to the
        // forward-pedaling one.
        return isForwardDirection != mIsForwardDirection ? mBackPedaling : mForwardPedaling;
    }

    @Override
    public InternalSpeedingState getSpeedbumpOnTheLeft() {
        return mRewindingSpeedBump;
    }

    @Override
    public InternalSpeedingState getSpeedbumpOnTheRight() {
        return mFastForwardingSpeedBump;
    }

    @Override
    public void onTick() {
        // No-op
    }

    @Override
    public int getSpeedLevel() {
        return mSpeedLevel;
    }

    @Override
    public int getPlaybackSpeed() {
        // A 10x state entered going backward reports -10.
        return mIsForwardDirection ? mSpeedMultiplier : -mSpeedMultiplier;
    }

    @Override
    public boolean isForwardDirection() {
        return mIsForwardDirection;
    }

    @Override
    public int getSpeedingMultiplier() {
        return mSpeedMultiplier;
    }

    @Override
    public int getAdjustedThumbPosition(final int currentPosition) {
        // The offset is the reaction time multiplied by the signed speed: at 100 ms and 10x
        // forward, 60000 becomes 59000; at 10x backward it becomes 61000.
        return mReactionTimeMillis > 0 ? currentPosition - (mReactionTimeMillis * getPlaybackSpeed()) : currentPosition;
    }

    @Override
    public String toString() {
        return String.format("Speeding %s at %dx",
                mIsForwardDirection ? "forward" : "backward",
                mSpeedMultiplier);
    }
}
