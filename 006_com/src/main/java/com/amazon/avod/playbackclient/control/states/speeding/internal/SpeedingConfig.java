package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Describes the configuration for various states involved in the <code>SpeedState.SPEEDING</code>.
 *
 * The speed at which the users intends to being fast-forward or rewind at is usually discretized to
 * certain set predefined speeds.  This class describes the configuration of how these speeds are laid out.
 * It also defines how speed (especially at the ends of the video content) is dealt with.
 * The seeking position is recalculated periodically at <code>mRefreshRateMillis</code>. The speed changes based on
 * the relative location to the <code>mBeginningSpeedBumpLocationMillis</code> and
 * <code>mEndingSpeedBumpLocationMillis</code>.
 */
public class SpeedingConfig {
    /**
     * Always the first appended state.
     */
    private final InternalSpeedingState mEntrySpeed;
    private final int mBeginningSpeedBumpLocationMillis;
    private final int mEndingSpeedBumpLocationMillis;
    private final int mRefreshRateMillis;

    private SpeedingConfig(@Nonnull final InternalSpeedingState entrySpeed,
                           final int refreshRateMillis,
                           final int beginningSpeedBumpLocationMillis,
                           final int endingSpeedBumpLocationMillis) {
        this.mEntrySpeed = entrySpeed;
        this.mRefreshRateMillis = refreshRateMillis;
        this.mBeginningSpeedBumpLocationMillis = beginningSpeedBumpLocationMillis;
        this.mEndingSpeedBumpLocationMillis = endingSpeedBumpLocationMillis;
    }

    @Nonnull
    public InternalSpeedingState getEntrySpeed() {
        return mEntrySpeed;
    }

    public int getLeftSpeedbumpLocationMillis() {
        return mBeginningSpeedBumpLocationMillis;
    }

    public int getRightSpeedbumpLocationMillis() {
        return mEndingSpeedBumpLocationMillis;
    }

    public int getRefreshRateMillis() {
        return mRefreshRateMillis;
    }

    /**
     * A builder helping to establish relationship between pairs of speeding states.
     *
     * The builder accepts a list of speed states <code>appendState</code>, which is used to create a graph describing
     * the relation between various speeding states.  Reversing direction returns to the entry speed; moving past the
     * last speed cycles back to the first one when speed cycling is enabled, otherwise it stays at the last speed.
     */
    static class Builder {
        /**
         * Append order defines the levels, the forward chain and the entry speed.
         */
        private final List<InternalSpeedingStateBase> mStates = Lists.newLinkedList();
        /**
         * Always true, so reversing from any state returns to the first state.
         */
        private final boolean mReverseToEntrySpeed = true;

        private boolean mEnableSpeedCycling = true;
        /**
         * Without setSpeedBumpLocations the bumps sit at the int extremes, outside any position.
         */
        private int mBeginningSpeedBumpLocationMillis = Integer.MIN_VALUE;
        private int mEndingSpeedBumpLocationMillis = Integer.MAX_VALUE;

        /**
         * Append a new state to the list of <code>mStates</code>.
         *
         * @param speedState An instance of <code>InternalSpeedingStateBase</code>.
         * @return A builder object for method chaining.
         */
        public Builder appendState(final InternalSpeedingStateBase speedState) {
            mStates.add(speedState);
            return this;
        }

        /**
         * Set the location in milliseconds where speed bumps are at the two ends of the video content.
         *
         * @param beginningSpeedBumpLocationMillis Location of the beginning speed bump.
         * @param endingSpeedBumpLocationMillis Location of the ending speed bump.
         * @return A builder object for method chaining.
         */
        public Builder setSpeedBumpLocations(final int beginningSpeedBumpLocationMillis,
                                             final int endingSpeedBumpLocationMillis) {
            mBeginningSpeedBumpLocationMillis = beginningSpeedBumpLocationMillis;
            mEndingSpeedBumpLocationMillis = endingSpeedBumpLocationMillis;
            return this;
        }

        Builder enableSpeedCycling(final boolean enable) {
            mEnableSpeedCycling = enable;
            return this;
        }

        /**
         * Method for constructing an instance of <code>SpeedingConfig</code> with
         * the speeding states and the seeking position refresh rate.
         *
         * @param refreshRateMillis How frequently in milliseconds should the seeking position be refreshed.
         * @return A new instance of the immutable <code>SpeedingConfig</code>.
         */
        public SpeedingConfig build(final int refreshRateMillis) {
            // Both rules fail fast before any state is linked.
            Preconditions.checkArgument(refreshRateMillis > 0, "Refresh rate must be greater than zero.");
            Preconditions.checkState(mStates.size() > 0);

            final InternalSpeedingState entrySpeed = mStates.get(0);

            // Link up the states based on their order in the list
            for (int stateIndex = 0; stateIndex < mStates.size(); stateIndex++) {
                final InternalSpeedingStateBase speedToLinkUp = mStates.get(stateIndex);
                final InternalSpeedingState reverseSpeed = findPreviousSpeedFor(stateIndex);
                final InternalSpeedingState nextSpeed = findNextSpeedFor(stateIndex);
                speedToLinkUp.link(reverseSpeed, nextSpeed);
            }

            return new SpeedingConfig(
                    entrySpeed,
                    refreshRateMillis,
                    mBeginningSpeedBumpLocationMillis,
                    mEndingSpeedBumpLocationMillis);
        }

        /**
         * With reverse-to-entry always set, this always returns the first state.
         */
        private InternalSpeedingState findPreviousSpeedFor(final int stateIndex) {
            return mReverseToEntrySpeed
                    ? mStates.get(0)
                    : mStates.get(Math.max(stateIndex - 1, 0));
        }

        private InternalSpeedingState findNextSpeedFor(final int stateIndex) {
            int nextStateIndex;
            // The last state wraps to the first when cycling is on, and otherwise links to itself.
            // With three states the forward links are 0→1, 1→2, then 2→0 or 2→2.
            if (stateIndex == mStates.size() - 1) { // last speed
                nextStateIndex = mEnableSpeedCycling ? 0 : stateIndex;
            } else {
                nextStateIndex = stateIndex + 1;
            }
            return mStates.get(nextStateIndex);
        }
    }
}
