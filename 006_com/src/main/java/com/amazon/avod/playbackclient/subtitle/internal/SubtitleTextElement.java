/*
 * Holds one timed piece of subtitle text and lets it be compared against a playback time.
 * Instances come only from the nested builder, which checks that text, begin time and end time are
 * all set, that neither time is negative, and that begin is strictly before end. Once built, an
 * element's fields never change. compareTo takes a raw timecode instead of another element, so it
 * reports where a time falls relative to the element's span. Equality and hashing use the times
 * and text but not the region id.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * This class contains all the information about a subtitle text element.
 */
@Immutable
public class SubtitleTextElement implements Comparable<Long> {
    private final String mSubtitleText;
    private final long mBeginTimeMillis;
    private final long mEndTimeMillis;
    private final String mRegionId;

    private SubtitleTextElement(@Nonnull final String subtitleText, final long beginTimeMillis, final long endTimeMillis,
                                @Nullable final String regionId) {
        // Throws NullPointerException on null text, so getSubtitleText can promise a non-null
        // result.
        mSubtitleText = Preconditions.checkNotNull(subtitleText);
        mBeginTimeMillis = beginTimeMillis;
        mEndTimeMillis = endTimeMillis;
        // The region id may stay null when none was set on the builder.
        mRegionId = regionId;
    }

    @Nonnull
    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the beginning time stamp for this subtitle text element, in milliseconds.
     */
    public long getBeginTimeStamp() {
        return mBeginTimeMillis;
    }

    /**
     * Returns the ending time stamp for this subtitle text element, in milliseconds.
     */
    public long getEndTimeStamp() {
        return mEndTimeMillis;
    }

    /**
     * Returns the subtitle text to be displayed.
     */
    @Nonnull
    public String getSubtitleText() {
        return mSubtitleText;
    }

    /**
     * The id of the region this subtitle should be shown in.
     * {@code null} if no region was specified.
     */
    @Nullable
    public String getRegionId() {
        return mRegionId;
    }

    /**
     * Answers where the element sits relative to the timecode: 1 when the time is before begin, -1
     * when it is after end, and 0 when it falls within the span, both ends included. For an
     * element spanning 1000 to 3000, timecode 500 gives 1, 3500 gives -1, and 1000 or 3000 gives
     * 0.
     */
    @Override
    public int compareTo(@Nonnull final Long timecode) {
        // Auto-unboxing throws NullPointerException if the timecode is null.
        final long longTimeCode = timecode;
        return
                  (longTimeCode < mBeginTimeMillis) ? 1
                : (longTimeCode > mEndTimeMillis)   ? -1
                : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this != obj) {
            if (!(obj instanceof SubtitleTextElement)) {
                return false;
            } else {
                final SubtitleTextElement other = (SubtitleTextElement)obj;
                // The region id is left out, so two elements differing only in region are equal;
                // hashCode uses the same three fields to stay consistent.
                return Objects.equal(mBeginTimeMillis, other.mBeginTimeMillis) &&
                       Objects.equal(mEndTimeMillis, other.mEndTimeMillis) &&
                       Objects.equal(mSubtitleText, other.mSubtitleText);
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mBeginTimeMillis, mEndTimeMillis, mSubtitleText);
    }

    /**
     * Builder for {@link SubtitleTextElement}s.
     * All properties are required, except {@code regionId}
     */
    static class Builder {
        /**
         * Both setters reject negative values, so -1 can only mean the time was never set.
         */
        private static final long UNINITIALIZED = -1L;
        private long mBeginTime = UNINITIALIZED;
        private long mEndTime = UNINITIALIZED;
        private String mSubtitleText;

        private String mRegionId;

        Builder setBeginTime(final long beginTime) {
            Preconditions.checkArgument(beginTime >= 0, "Cannot set a negative begin time");
            mBeginTime = beginTime;
            return this;
        }

        Builder setEndTime(final long endTime) {
            Preconditions.checkArgument(endTime >= 0, "Cannot set a negative end time");
            mEndTime = endTime;
            return this;
        }

        Builder setSubtitleText(@Nonnull final String text) {
            mSubtitleText = Preconditions.checkNotNull(text);
            return this;
        }

        Builder setRegionId(@Nullable final String regionId) {
            mRegionId = regionId;
            return this;
        }

        SubtitleTextElement build() {
            Preconditions.checkState(mSubtitleText != null, "Subtitle text is required");
            Preconditions.checkState(mBeginTime != UNINITIALIZED, "Begin time is required");
            Preconditions.checkState(mEndTime != UNINITIALIZED, "End time is required");
            // The comparison is strict, so a zero-length element, such as begin 2000 and end 2000,
            // fails with IllegalStateException.
            Preconditions.checkState(mBeginTime < mEndTime, "Begin time %d must be less than end time %d",
                    mBeginTime, mEndTime);

            return new SubtitleTextElement(mSubtitleText, mBeginTime, mEndTime, mRegionId);
        }
    }
}
