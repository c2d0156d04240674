package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Speed bump defines how the speed of seeking changes once the playhead reaches the bump location
 * (including reaching the beginning and ending of the playback).
 */
/*package*/ final class SpeedBump {

    /**
     * Named so the sentinels below can skip validation with !PERFORM_VALIDATION.
     */
    private static final boolean PERFORM_VALIDATION = true;

    enum DecelerationType {
        IMMEDIATE,
        DECAYING
    }

    /**
     * -1% falls before the start of any video, so this position is never reached. Factor 1 leaves
     * the speed unchanged. Validation is skipped because -1 is outside (0, 100).
     */
    public static final SpeedBump NO_BEGINNING_SPEED_BUMP = 
            newBuilder()
                    .setLocationPercent(-1.0f)
                    .setDecelerationFactor(1.0f)
                    .setDecelerationType(DecelerationType.IMMEDIATE)
                    .build(!PERFORM_VALIDATION);

    /**
     * 101% falls past the end of any video. It is built unvalidated for the same reason.
     */
    public static final SpeedBump NO_ENDING_SPEED_BUMP = 
            newBuilder()
                    .setLocationPercent(101.0f)
                    .setDecelerationFactor(1.0f)
                    .setDecelerationType(DecelerationType.IMMEDIATE)
                    .build(!PERFORM_VALIDATION);

    private final float mLocationPercent;
    private final DecelerationType mDecelerationType;
    private final float mDecelerationFactor;
    private final int mDecelerationDurationMillis;

    protected static final class Builder {
        /**
         * Where the speed bump occurs in the video in percent terms. It must be > 0 and < 100.
         */
        private float mLocationPercent;

        private DecelerationType mDecelerationType;

        /**
         * The factor by which to change the speed during the bump. With IMMEDIATE deceleration the speed is
         * multiplied by the factor (e.g. speed of 6x and factor 8 becomes 48x); with DECAYING deceleration the
         * speed decays by the factor over the deceleration duration.
         */
        private float mDecelerationFactor;

        /**
         * The duration how long it'll take to get to the new deceleration speed. It is only applicable when
         * decelerationType is not IMMEDIATE.
         */
        private int mDecelerationDurationMillis;

        /**
         * Instances come only from newBuilder.
         */
        private Builder() {
            // nothing
        }

        Builder setLocationPercent(final float locationPercent) {
            this.mLocationPercent = locationPercent;
            return this;
        }

        Builder setDecelerationType(final DecelerationType decelerationType) {
            this.mDecelerationType = decelerationType;
            return this;
        }

        Builder setDecelerationFactor(final float decelerationFactor) {
            this.mDecelerationFactor = decelerationFactor;
            return this;
        }

        Builder setDecelerationDurationMillis(final int decelerationDurationMillis) {
            this.mDecelerationDurationMillis = decelerationDurationMillis;
            return this;
        }

        SpeedBump build() {
            return build(PERFORM_VALIDATION);
        }

        /**
         * Validated rules: location strictly between 0 and 100, a type is given, factor positive,
         * and duration positive unless IMMEDIATE. Duration is ignored for IMMEDIATE.
         */
        private SpeedBump build(final boolean performValidation) {
            if (performValidation) {
                Preconditions.checkState(mLocationPercent > 0 && mLocationPercent < 100,
                        "invalid locationPercent");
                Preconditions.checkState(mDecelerationType != null,
                        "missing decelerationType");
                // DECAYING takes the logarithm of the factor, so it must be positive. A factor
                // below 1 makes the DECAYING speed rise rather than fall.
                Preconditions.checkState(mDecelerationFactor > 0,
                        "invalid decelerationFactor");
                Preconditions.checkState(mDecelerationType == DecelerationType.IMMEDIATE ||
                        mDecelerationDurationMillis > 0,
                        "Deceleration duration is required for non-immediate deceleration type");
            }
            return new SpeedBump(mLocationPercent, mDecelerationType, mDecelerationFactor,
                    mDecelerationDurationMillis);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private SpeedBump(final float locationPercent,
                      final DecelerationType decelerationType,
                      final float decelerationFactor,
                      final int decelerationDurationMillis) {
        this.mLocationPercent = locationPercent;
        this.mDecelerationType = decelerationType;
        this.mDecelerationFactor = decelerationFactor;
        this.mDecelerationDurationMillis = decelerationDurationMillis;
    }

    public float getLocationPercent() {
        return mLocationPercent;
    }

    public float getDecelerationFactor() {
        return mDecelerationFactor;
    }

    /**
     * Validated bumps and both sentinels always carry a type.
     */
    @Nonnull
    public DecelerationType getDecelerationType() {
        return mDecelerationType;
    }

    public int getDecelerationDurationMillis() {
        return mDecelerationDurationMillis;
    }
}
