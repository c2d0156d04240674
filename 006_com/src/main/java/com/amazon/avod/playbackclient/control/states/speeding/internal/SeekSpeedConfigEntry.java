/*
 * Immutable set of seek settings: the position refresh interval, the ordered list of seek speeds,
 * an optional bump at each end and whether speed cycling is enabled. Instances come only from the
 * nested Builder, whose build checks the values before calling the private constructor. A bump
 * that was never set, or was set to null, is held as absent. The interpreter reads one entry per
 * call and turns the speed list into linked speeding states.
 */
package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Entry describing the seek speed config shared with the service.
 *
 * The beginning/ending speed bumps are optional and the default value is 'absent'. That means no speed bump.
 */
@Immutable 
public final class SeekSpeedConfigEntry {
    
    /**
     * Must be positive. The interpreter uses it as the refresh rate of the built SpeedingConfig
     * and as the time step between samples of a decaying bump curve.
     */
    private final int mSeekPositionRefreshRateMillis;
    /**
     * Order matters: the interpreter makes index 0 the entry speed at level 1, and only the last
     * speed gets the bump states.
     */
    private final ImmutableList<SeekSpeed> mAvailableSpeeds;
    private final Optional<SpeedBump> mBeginningSpeedBump;
    private final Optional<SpeedBump> mEndingSpeedBump;
    /**
     * Passed on to SpeedingConfig, where it decides whether moving past the last speed wraps to
     * the first or stays on the last.
     */
    private final boolean mEnableSpeedCycling;

    protected static final class Builder {
        private int mSeekPositionRefreshRateMillis;
        private ImmutableList<SeekSpeed> mAvailableSpeeds;
        /**
         * Starting both bumps as absent lets build pass its null checks when no bump was ever set.
         */
        private Optional<SpeedBump> mBeginningSpeedBump = Optional.absent();
        private Optional<SpeedBump> mEndingSpeedBump = Optional.absent();
        private boolean mEnableSpeedCycling = true;

        Builder setSeekPositionRefreshRateMillis(final int refreshRateMillis) {
            this.mSeekPositionRefreshRateMillis = refreshRateMillis;
            return this;
        }

        Builder setAvailableSpeeds(final ImmutableList<SeekSpeed> availableSpeeds) {
            this.mAvailableSpeeds = availableSpeeds;
            return this;
        }

        Builder setBeginningSpeedBump(@Nullable final SpeedBump beginningSpeedBump) {
            // fromNullable turns null into absent, so passing null removes a bump that was set
            // before.
            this.mBeginningSpeedBump = Optional.fromNullable(beginningSpeedBump);
            return this;
        }

        Builder setEndingSpeedBump(@Nullable final SpeedBump endingSpeedBump) {
            this.mEndingSpeedBump = Optional.fromNullable(endingSpeedBump);
            return this;
        }

        /**
         * Defaults to true, so cycling stays on unless it is turned off here.
         */
        Builder enableSpeedCycling(final boolean enableSpeedCycling) {
            this.mEnableSpeedCycling = enableSpeedCycling;
            return this;
        }

        /**
         * Throws IllegalStateException for a refresh rate of zero or less or an empty speed list,
         * and NullPointerException if setAvailableSpeeds was never called.
         */
        SeekSpeedConfigEntry build() {
            Preconditions.checkState(mSeekPositionRefreshRateMillis > 0,
                    "seek position refresh rate must be > 0");
            Preconditions.checkNotNull(mAvailableSpeeds);
            Preconditions.checkState(mAvailableSpeeds.size() > 0,
                    "at least one seek speed must be specified");
            Preconditions.checkNotNull(mBeginningSpeedBump);
            Preconditions.checkNotNull(mEndingSpeedBump);
            return new SeekSpeedConfigEntry(mSeekPositionRefreshRateMillis, mAvailableSpeeds, mBeginningSpeedBump,
                    mEndingSpeedBump, mEnableSpeedCycling);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private SeekSpeedConfigEntry(final int seekPositionRefreshRateMillis,
                                 final ImmutableList<SeekSpeed> availableSpeeds,
                                 final Optional<SpeedBump> beginningSpeedBump,
                                 final Optional<SpeedBump> endingSpeedBump,
                                 final boolean enableSpeedCycling) {
        this.mSeekPositionRefreshRateMillis = seekPositionRefreshRateMillis;
        this.mAvailableSpeeds = availableSpeeds;
        this.mBeginningSpeedBump = Preconditions.checkNotNull(beginningSpeedBump);
        this.mEndingSpeedBump = Preconditions.checkNotNull(endingSpeedBump);
        this.mEnableSpeedCycling = enableSpeedCycling;
    }

    @Nonnull
    public ImmutableList<SeekSpeed> getAvailableSpeeds() {
        return mAvailableSpeeds;
    }

    public int getSeekPositionRefreshRateMillis() {
        return mSeekPositionRefreshRateMillis;
    }

    @Nonnull
    public Optional<SpeedBump> getBeginningSpeedBump() {
        return mBeginningSpeedBump;
    }

    @Nonnull
    public Optional<SpeedBump> getEndingSpeedBump() {
        return mEndingSpeedBump;
    }

    public boolean isSpeedCyclingEnabled() {
        return mEnableSpeedCycling;
    }
}
