package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Timestamped playback performance data: severity level, reason and details.
 */
public class PlaybackPerformanceReport {
    /**
     * All four fields are required and final, so a report never changes after it is built.
     */
    private final TimeSpan mTimeStamp;
    private final PlaybackPerformanceSeverity mSeverity;
    private final String mReason;
    private final String mDetails;

    /**
     * Declared from least to most severe, so ordinal() and compareTo follow severity. Reordering
     * the constants would change every comparison.
     */
    public enum PlaybackPerformanceSeverity {
        /** No performance issues. */
        NONE("No performance problems."),

        /**
         * Minor performance problems. Few dropped frame and/or
         * small intra-frame delays. None of these would cause
         * a visible/hearable impact on the playback.
         */
        MINOR("Minor performance problems - few dropped frame or small intra-frame delays. " +
                "These are usually not noticeable by the user."),

        /**
         * Major performance  problems. Longer dropped frame sequences,
         * large intra-frame delays. These impact the video/audio experience.
         */
        MAJOR("Major performance problems - a number of dropped frames, intra-frame delays, " +
                "minor audio distortions, clicks and possible audio and video synchronization issues. " +
                "These are clearly noticeable by the user."),

        /**
         * Critical performance problems. Constant, long dropped frames,
         * extra long intra-frame delays, audio and video sync issue,
         * impacting the user playback experience significantly.
         */
        CRITICAL("Critical performance problems - the content has constant dropped frames, " +
                "large intra-frame delays, audio and video synchronization issues. " +
                "The playback is not watchable.");

        private final String mDescription;

        PlaybackPerformanceSeverity(final String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    public PlaybackPerformanceReport(@Nonnull final TimeSpan timeStamp,
            @Nonnull final PlaybackPerformanceSeverity severity, @Nonnull final String reason,
            @Nonnull final String details) {
        // Fail fast with NullPointerException on any missing value, so the getters can keep their
        // @Nonnull promise.
        Preconditions.checkNotNull(timeStamp);
        Preconditions.checkNotNull(severity);
        Preconditions.checkNotNull(reason);
        Preconditions.checkNotNull(details);

        mTimeStamp = timeStamp;
        mSeverity = severity;
        mReason = reason;
        mDetails = details;
    }

    @Nonnull
    public String getDetails() {
        return mDetails;
    }

    @Nonnull
    public String getReason() {
        return mReason;
    }

    @Nonnull
    public PlaybackPerformanceSeverity getSeverity() {
        return mSeverity;
    }

    @Nonnull
    public TimeSpan getTimeStamp() {
        // Returns the stored TimeSpan reference, not a copy.
        return mTimeStamp;
    }
}
