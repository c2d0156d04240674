package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data structure for the result of loading a single subtitle file,
 * whether the load for the file is a success or a failure.
 */
class SubtitleLanguageLog {
    /**
     * Zero for time or size also means "not set": the serializer leaves out time and size fields
     * that are 0.
     */
    private final String mLanguageCode;
    private final Source mSource;
    private final long mDownloadTime;
    private final long mFileSize;
    private final String mErrorReason;

    /**
     * This constructor is intentionally made private so that the only way of instantiation
     * is via newBuilder(). The url is accepted but not kept.
     */
    private SubtitleLanguageLog(@Nonnull final String languageCode,
                                @Nonnull final Source source,
                                @Nonnegative final long downloadTime,
                                @Nonnegative final long fileSize,
                                @Nullable final String errorReason,
                                @Nullable final String url) {

        // The builder leaves the source null until withSubtitleFileSource is called, so a build
        // without a source fails here with NullPointerException.
        mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode cannot be null");
        mSource = Preconditions.checkNotNull(source, "Source cannot be null");
        // Zero passes, so callers may skip setting time and size and still build.
        Preconditions.checkArgument(downloadTime >= 0, "downloadTime cannot be negative");
        Preconditions.checkArgument(fileSize >= 0, "fileSize cannot be negative");
        mDownloadTime = downloadTime;
        mFileSize = fileSize;
        mErrorReason = errorReason;
    }

    /**
     * Creates a builder for the log of one subtitle file.
     * @param languageCode The language code of the concerned subtitle file
     */
    @Nonnull
    public static SubtitleLanguageLogBuilder newBuilder(@Nonnull final String languageCode) {
        return new SubtitleLanguageLogBuilder(languageCode);
    }

    /**
     * @return getter for a subtitle file's language code
     */
    public @Nonnull String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * @return getter for the source the subtitle file was loaded from
     */
    public @Nonnull Source getSource() {
        return mSource;
    }

    /**
     * Returns the failure reason for a subtitle file, if any.
     */
    public @Nullable String getErrorReason() {
        return mErrorReason;
    }

    /**
     * Returns the file size of the downloaded file (in bytes).
     * If no size was set, this will be 0.
     */
    public @Nonnegative long getFileSize() {
        return mFileSize;
    }

    /**
     * Returns the time to download this file in milliseconds.
     * If no download time was set, this will be 0.
     */
    public @Nonnegative long getDownloadTime() {
        return mDownloadTime;
    }

    /**
     * Builder for the SubtitleLanguageLog.
     */
    static final class SubtitleLanguageLogBuilder {
        private final String mLanguageCode;

        /**
         * Stays null until withSubtitleFileSource is called; build() then fails in the
         * constructor, which requires a source.
         */
        private Source mSource;
        private String mURL;
        /**
         * The defaults of 0 pass the constructor checks, so size and time are optional.
         */
        private long mFileSize = 0;
        private long mDownloadTime = 0;
        private String mErrorReason = null;
        /**
         * Passed to the built log as its error reason when no download error is set. build() also
         * refuses a log that carries both an exception and a download error.
         */
        private String mExceptionReason = null;

        /**
         * The language code for the subtitle file; this field is a must
         */
        private SubtitleLanguageLogBuilder(@Nonnull final String languageCode) {
            mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode cannot be null");
        }

        /**
         * Sets the source the subtitle file was loaded from.
         */
        public SubtitleLanguageLogBuilder withSubtitleFileSource(@Nonnull final Source fileSource) {
            mSource = Preconditions.checkNotNull(fileSource, "fileSource cannot be null");
            return this;
        }

        /**
         * Sets the size of the downloaded subtitle file in bytes.
         */
        public SubtitleLanguageLogBuilder withSubtitleFileSize(@Nonnegative final long fileSize) {
            Preconditions.checkArgument(fileSize >= 0, "fileSize cannot be negative");
            mFileSize = fileSize;
            return this;
        }

        /**
         * Logs the URL used to download the subtitle file
         * @deprecated the URL is not kept in the built log
         */
        @Deprecated
        public SubtitleLanguageLogBuilder logSubtitleFileURL(@Nonnull final String url) {
            mURL = Preconditions.checkNotNull(url, "URL cannot be null");
            return this;
        }

        /**
         * Sets the total download time of the subtitle file in ms.
         */
        public SubtitleLanguageLogBuilder withSubtitleFileDownloadTime(@Nonnegative final long totalDownloadTime) {
            Preconditions.checkArgument(totalDownloadTime >= 0, "totalDownloadTime cannot be negative");
            mDownloadTime = totalDownloadTime;
            return this;
        }

        /**
         * Sets the error reason for a failed subtitle file download.
         */
        public SubtitleLanguageLogBuilder withSubtitleFileDownloadError(@Nonnull final PluginLogConstants.DownloadError subtitleDownloadError) {
            Preconditions.checkNotNull(subtitleDownloadError, "DownloadError cannot be null");
            // Only the string from getError() is kept, not the DownloadError itself. A later call
            // overwrites an earlier one.
            mErrorReason = subtitleDownloadError.getError();
            return this;
        }

        /**
         * Records the exception that was the result of the subtitle file download.
         */
        public SubtitleLanguageLogBuilder withSubtitleFileDownloadException(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            // The class simple name and the message, joined by a space. A null message appears as
            // the text "null", e.g. "IOException null".
            mExceptionReason = exception.getClass().getSimpleName() + " " + exception.getMessage();
            return this;
        }

        /**
         * Instantiates the subtitle language log
         * Checks the following invariants:
         * - language code and file source are not null
         * - download time and file size are non-negative numbers
         * - both exception reason and error reason are not set at the same time
         * If any of the above is violated, an exception will be thrown
         */
        public SubtitleLanguageLog build() {
            // Either reason may be set alone. Setting both throws IllegalStateException before the
            // constructor runs.
            Preconditions.checkState((this.mExceptionReason == null || this.mErrorReason == null),
                                      "Cannot have both exception reason and error reason");
            return new SubtitleLanguageLog(mLanguageCode, mSource, mDownloadTime, mFileSize,
                                           mErrorReason != null ? mErrorReason : mExceptionReason, mURL);
        }
    }
}
