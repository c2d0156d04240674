package com.amazon.avod.playbackclient.control.states.speeding.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * One seek speed offered to the user: either a fixed multiplier or a speed that crosses the whole
 * video in a given time.
 */
@Immutable
public final class SeekSpeed {

    /**
     * How the multiplier of a seek speed is found.
     */
    public enum Type {
        /**
         * The multiplier is given.
         */
        FIXED,
        /**
         * The multiplier is the video length divided by the total traversal time.
         */
        CONTENT_LENGTH_BASED
    }

    private final Type mType;
    private final int mMultiplier;
    private final int mTotalTraversalTime;
    private final int mReactionTimeAdjustment;

    private SeekSpeed(final Type type, final int multiplier, final int totalTraversalTime,
            final int reactionTimeAdjustment) {
        mType = type;
        mMultiplier = multiplier;
        mTotalTraversalTime = totalTraversalTime;
        mReactionTimeAdjustment = reactionTimeAdjustment;
    }

    @Nonnull
    public Type getType() {
        return mType;
    }

    /**
     * @return The multiplier of a {@link Type#FIXED} speed.
     */
    public int getMultiplier() {
        return mMultiplier;
    }

    /**
     * @return The time in milliseconds a {@link Type#CONTENT_LENGTH_BASED} speed takes to cross
     * the whole video.
     */
    public int getTotalTraversalTime() {
        return mTotalTraversalTime;
    }

    /**
     * @return The user's reaction time in milliseconds, taken off the seek position when seeking.
     */
    public int getReactionTimeAdjustment() {
        return mReactionTimeAdjustment;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder of {@link SeekSpeed}.
     */
    public static final class Builder {
        private Type mType;
        private int mMultiplier;
        private int mTotalTraversalTime;
        private int mReactionTimeAdjustment;

        private Builder() {
        }

        public Builder setSpeedType(@Nonnull final Type type) {
            mType = type;
            return this;
        }

        public Builder setMultiplier(final int multiplier) {
            mMultiplier = multiplier;
            return this;
        }

        public Builder setTotalTraversalTime(final int totalTraversalTime) {
            mTotalTraversalTime = totalTraversalTime;
            return this;
        }

        public Builder setReactionTimeAdjustment(final int reactionTimeAdjustment) {
            mReactionTimeAdjustment = reactionTimeAdjustment;
            return this;
        }

        /**
         * A fixed speed needs a positive multiplier, a content length based one a positive
         * traversal time.
         */
        public SeekSpeed build() {
            Preconditions.checkState(mType != null, "missing speed type");
            if (mType == Type.FIXED) {
                Preconditions.checkState(mMultiplier > 0, "fixed speed needs a positive multiplier");
            } else {
                Preconditions.checkState(mTotalTraversalTime > 0,
                        "content length based speed needs a positive traversal time");
            }
            Preconditions.checkState(mReactionTimeAdjustment >= 0, "reaction time must not be negative");
            return new SeekSpeed(mType, mMultiplier, mTotalTraversalTime, mReactionTimeAdjustment);
        }
    }
}
