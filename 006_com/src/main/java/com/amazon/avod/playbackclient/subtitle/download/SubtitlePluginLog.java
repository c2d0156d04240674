/*
 * Gathers the outcome of one subtitle load for a title: its ASIN, the source, error and duration
 * of the preset step and of the URL step, the language counts, the rejected languages and one log
 * per subtitle file. Callers fill the mutable Builder step by step, as the response holder hands
 * it out. build() first checks that the counts add up, then the private constructor validates the
 * remaining values and freezes them. Each build() call makes a new log from the builder's current
 * state, so it can run while loading is still in progress and again at the end.
 * SubtitlePluginLogSerializer reads the getters to produce JSON.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Struct which holds all the subtitle-specific details found in a PluginLoadStatus
 */
class SubtitlePluginLog {
    /**
     * Per-file logs in the order they were added, since Guava's ImmutableSet keeps insertion
     * order; the serializer writes the "Subtitle Files" entries in this same order.
     */
    private final ImmutableSet<SubtitleLanguageLog> mDownloadedLanguageLogs;
    private final String mAsin;
    private final Source mPresetSource;
    private final String mPresetError;
    private final String mPresetErrorReason;
    private final long mPresetActionDuration;
    private final Source mUrlSource;
    private final String mUrlError;
    private final String mUrlErrorReason;
    private final long mUrlActionDuration;
    /**
     * The four counts are non-negative, and build() guarantees that rejected plus accepted plus
     * malformed equals available.
     */
    private final int mNumAvailable;
    private final int mNumMalformed;
    private final int mNumAccepted;
    private final int mNumRejected;
    /**
     * Null when withRejectedLanguages was never called; the serializer checks for null before
     * reading it.
     */
    private final ImmutableSet<SubtitleLanguage> mRejectedLanguageCodes;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Reached only through Builder.build(). It throws NullPointerException for a missing asin,
     * presetSource, urlSource or log set. It throws IllegalArgumentException for any negative
     * duration or count.
     */
    private SubtitlePluginLog(@Nonnull final String asin,
                 @Nonnull final Source presetSource,
                 @Nullable final String presetError,
                 @Nullable final String presetErrorReason,
                 @Nonnegative final long presetActionDuration,
                 @Nonnull final Source urlSource,
                 @Nullable final String urlError,
                 @Nullable final String urlErrorReason,
                 @Nonnegative final long urlActionDuration,
                 @Nonnegative final int numAvailable,
                 @Nonnegative final int numMalformed,
                 @Nonnegative final int numAccepted,
                 @Nonnegative final int numRejected,
                 @Nullable final ImmutableSet<SubtitleLanguage> rejectedLanguageCodes,
                 @Nonnull final ImmutableSet<SubtitleLanguageLog> downloadedLanguageLogs) {
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        // The builder starts both durations at -1, so these checks reject a log whose
        // withUrlActionStatus or withPresetActionStatus was never called.
        Preconditions.checkArgument(urlActionDuration >= 0, "Failed to set the duration of the url action");
        Preconditions.checkArgument(presetActionDuration >= 0, "Failed to set the duration of the presets action");
        Preconditions.checkArgument(urlActionDuration >= 0, "Cannot have negative url action duration");
        Preconditions.checkArgument(numAvailable >= 0, "Cannot have negative numAvailable");
        Preconditions.checkArgument(numMalformed >= 0, "Cannot have negative numMalformed");
        Preconditions.checkArgument(numAccepted >= 0, "Cannot have negative numAccepted");
        Preconditions.checkArgument(numRejected >= 0, "Cannot have negative numRejected");
        mPresetSource = Preconditions.checkNotNull(presetSource, "presetSource cannot be null");
        mPresetError = presetError;
        mPresetErrorReason = presetErrorReason;
        mPresetActionDuration = presetActionDuration;
        mUrlSource = Preconditions.checkNotNull(urlSource, "urlSource cannot be null");
        mUrlError = urlError;
        mUrlErrorReason = urlErrorReason;
        mUrlActionDuration = urlActionDuration;
        mNumAvailable = numAvailable;
        mNumMalformed = numMalformed;
        mNumAccepted = numAccepted;
        mNumRejected = numRejected;
        // Kept as given, so it may be null while mNumRejected is 0.
        mRejectedLanguageCodes = rejectedLanguageCodes;
        mDownloadedLanguageLogs = Preconditions.checkNotNull(downloadedLanguageLogs,
                "ImmutableSet<SubtitleLanguageLog> downloadedLanguageLogs cannot be null");
    }

    /**
     * @return Set of the log for each of the subtitle files;
     * refer to the source field of the log object for how the file was loaded
     */
    public @Nonnull ImmutableSet<SubtitleLanguageLog> getDownloadedLanguageLogs() {
        return mDownloadedLanguageLogs;
    }

    /**
     * @return The ASIN of the title for subtitle/caption
     */
    public @Nonnull String getAsin() {
        return mAsin;
    }

    public @Nonnull Source getPresetSource() {
        return mPresetSource;
    }

    /**
     * Error of the preset action, if any
     */
    public @Nullable String getPresetError() {
        return mPresetError;
    }

    public @Nullable String getPresetErrorReason() {
        return mPresetErrorReason;
    }

    public @Nonnegative long getPresetActionDuration() {
        return mPresetActionDuration;
    }

    public @Nonnull Source getUrlSource() {
        return mUrlSource;
    }

    /**
     * Error of the url action, if any
     */
    public @Nullable String getUrlError() {
        return mUrlError;
    }

    public @Nullable String getUrlErrorReason() {
        return mUrlErrorReason;
    }

    public @Nullable long getUrlActionDuration() {
        return mUrlActionDuration;
    }

    public int getNumAvailable() {
        return mNumAvailable;
    }

    public int getNumMalformed() {
        return mNumMalformed;
    }

    public int getNumAccepted() {
        return mNumAccepted;
    }

    public int getNumRejected() {
        return mNumRejected;
    }

    public @Nullable ImmutableSet<SubtitleLanguage> getRejectedLanguageCodes() {
        return mRejectedLanguageCodes;
    }

    /**
     * Builder for the SubtitlePluginLog.
     */
    static class Builder {
        /**
         * Accumulates the per-file logs; build() makes a new set from it each time, so logs added
         * later never change a log that was already built.
         */
        private final ImmutableSet.Builder<SubtitleLanguageLog> mDownloadedLanguageLogs;

        /**
         * Must be set through withAsin before build(), or the constructor throws.
         */
        private String mAsin;
        private Source mPresetSource;
        private String mPresetError = null;
        private String mPresetErrorReason = null;
        /**
         * -1 marks the step as not reported: until withPresetActionStatus sets a non-negative
         * time, build() fails in the constructor.
         */
        private long mPresetActionDuration = -1;
        private Source mUrlSource;
        private String mUrlError = null;
        private String mUrlErrorReason = null;
        /**
         * Same -1 marker for the URL step, cleared only by withUrlActionStatus.
         */
        private long mUrlActionDuration = -1;
        /**
         * Counts default to 0, so a builder that never sets any count still passes the sum check
         * in build() (0 + 0 + 0 == 0).
         */
        private int mNumAvailable = 0;
        private int mNumMalformed = 0;
        private int mNumAccepted = 0;
        private int mNumRejected = 0;
        private ImmutableSet<SubtitleLanguage> mRejectedLanguageCodes = null;

        private Builder() {
            mDownloadedLanguageLogs = ImmutableSet.builder();
        }

        public Builder withAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
            return this;
        }

        /**
         * Source and duration are set together, which also clears the -1 marker; a later call
         * overwrites both.
         */
        public Builder withPresetActionStatus(@Nonnull final Source presetSource, @Nonnegative final long totalActionTime) {
            mPresetSource = Preconditions.checkNotNull(presetSource, "PresetSource cannot be null");
            Preconditions.checkArgument(totalActionTime >= 0, "Total preset action time cannot be negative");
            mPresetActionDuration = totalActionTime;
            return this;
        }

        /**
         * Sets the error and error reason of the preset action from the given exception.
         */
        public Builder withPresetActionError(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            // The exception's simple class name becomes the error and its message the reason. A
            // null message leaves the reason null, and the serializer then omits "Error Reason".
            mPresetError = exception.getClass().getSimpleName();
            mPresetErrorReason = exception.getMessage();
            return this;
        }

        public Builder withUrlActionStatus(@Nonnull final Source urlSource, @Nonnegative final long totalActionTime) {
            mUrlSource = Preconditions.checkNotNull(urlSource, "UrlSource cannot be null");
            Preconditions.checkArgument(totalActionTime >= 0, "Total url action time cannot be negative");
            mUrlActionDuration = totalActionTime;
            return this;
        }

        /**
         * Sets the error and error reason of the url action from the given exception.
         */
        public Builder withUrlActionError(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            // Same split as the preset error, for the URL step; a second call replaces the earlier
            // values.
            mUrlError = exception.getClass().getSimpleName();
            mUrlErrorReason = exception.getMessage();
            return this;
        }

        /**
         * Sets the number of languages available
         */
        public Builder withAvailableLanguageCount(@Nonnegative final int numAvailable) {
            Preconditions.checkArgument(numAvailable >= 0, "numAvailablecannot be negative");
            mNumAvailable = numAvailable;
            return this;
        }

        /**
         * Sets the number of languages for this asset which were malformed
         */
        public Builder withMalformedLanguageCount(@Nonnegative final int numMalformed) {
            Preconditions.checkArgument(numMalformed >= 0, "numMalformed be negative");
            mNumMalformed = numMalformed;
            return this;
        }

        /**
         * Sets the number of languages for this asset which were accepted
         */
        public Builder withAcceptedLanguageCount(@Nonnegative final int numAccepted) {
            Preconditions.checkArgument(numAccepted >= 0, "numAccepted be negative");
            mNumAccepted = numAccepted;
            return this;
        }

        public Builder withRejectedLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> rejectedLanguages) {
            Preconditions.checkNotNull(rejectedLanguages, "Immutable set of SubtitleLanguages cannot be null");

            // The rejected count is taken from the set size, so it always matches the set. For
            // example, a set of two languages gives numRejected 2. No separate setter exists for
            // this count.
            mNumRejected = rejectedLanguages.size();
            mRejectedLanguageCodes = rejectedLanguages;

            return this;
        }

        /**
         * Adds the log of a single subtitle file.
         */
        public Builder withIndividualSubtitleLanguageLog(@Nonnull final SubtitleLanguageLog subtitleLanguageLog) {
            Preconditions.checkNotNull(subtitleLanguageLog, "subtitleLanguageLog cannot be null");

            // ImmutableSet.Builder drops an element equal to one already added.
            // SubtitleLanguageLog does not override equals, so only adding the very same instance
            // twice is collapsed; two logs for the same language are both kept.
            mDownloadedLanguageLogs.add(subtitleLanguageLog);
            return this;
        }

        /**
         * Builds the log; the rejected, accepted and malformed counts must add up to the available count.
         */
        public SubtitlePluginLog build() {
            // Example: available 5, accepted 3, malformed 1 and a rejected set of 1 gives 5, so
            // the log builds. A rejected set of 2 gives 6 and throws IllegalStateException.
            // Because the check runs before the constructor, a count mismatch is reported ahead of
            // any missing ASIN or action status.
            Preconditions.checkState(mNumRejected + mNumAccepted + mNumMalformed == mNumAvailable,
                    "number of rejected + malformed + accepted must equal the number of total available languages");
            // mDownloadedLanguageLogs.build() takes a snapshot of the logs collected so far, so
            // the builder can keep collecting afterwards.
            return new SubtitlePluginLog(mAsin, mPresetSource, mPresetError, mPresetErrorReason, mPresetActionDuration,
                                         mUrlSource, mUrlError, mUrlErrorReason, mUrlActionDuration, mNumAvailable,
                                         mNumMalformed, mNumAccepted, mNumRejected, mRejectedLanguageCodes,
                                         mDownloadedLanguageLogs.build());
        }
    }
}
