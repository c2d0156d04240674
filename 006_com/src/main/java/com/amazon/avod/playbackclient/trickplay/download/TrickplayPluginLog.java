/*
 * Holds one record of how the trickplay plugin handled an asin: availability flags, where the
 * manifest and the BIF file came from, errors, file size, timings and how many images were parsed.
 * Callers get a Builder from newBuilder() and call its with methods as each step happens. Then
 * build() checks the required fields and copies every value into the immutable record. Numeric
 * fields left unset stay at -1 and object fields stay null, which lets
 * TrickplayPluginLogSerializer skip them when writing JSON.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Package-private, so only code in this package can build or read these records.
 */
class TrickplayPluginLog {
    private final String mAsin;
    private final boolean mIsTrailer;
    /**
     * Boxed so that null can mean neither withTrickplayServerEnabled nor
     * withTrickplayServerDisabled was called, which is distinct from true and false.
     */
    private final Boolean mIsServerEnabled;
    private final PluginLoadStatus.Source mManifestSource;
    private final String mManifestDiskPath;
    private final long mValidManifestTime;
    private final PluginLoadStatus.Source mBifSource;
    private final String mBifUrlPath;
    private final String mBifError;
    /**
     * Stored in kilobytes rather than bytes, because the builder converts on the way in. It is -1
     * when never set.
     */
    private final long mBifFileSize;
    private final long mBifFileTime;
    /**
     * Null when neither withManifestPersisted nor withManifestNotPersisted was called.
     */
    private final Boolean mCreateManifestPersisted;
    private final String mCreateManifestError;
    private final long mCreateManifestTime;
    /**
     * Count of parsed images, or -1 when withNewParsedImage was never called.
     */
    private final int mNumParsedImages;
    private final long mParseImageTime;

    /**
     * Private, so records come only from Builder.build(). Only asin is checked here; every other
     * value is taken as given, including the -1 and null markers.
     */
    private TrickplayPluginLog(@Nonnull final String asin,
                              final boolean isTrailer,
                              final Boolean isServerEnabled,
                              @Nullable final PluginLoadStatus.Source manifestSource,
                              @Nullable final String manifestDiskPath,
                              final long validManifestTime,
                              @Nullable final PluginLoadStatus.Source bifSource,
                              @Nullable final String bifUrl,
                              @Nullable final String bifError,
                              final long bifFileSize,
                              final long bifFileTime,
                              @Nullable final Boolean createManifestPersisted,
                              @Nullable final String createManifestError,
                              final long createManifestTime,
                              final int numParsedImages,
                              final long parseImageTime) {
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        mIsTrailer = isTrailer;
        mIsServerEnabled = isServerEnabled;
        mManifestSource = manifestSource;
        mManifestDiskPath = manifestDiskPath;
        mValidManifestTime = validManifestTime;
        mBifSource = bifSource;
        mBifUrlPath = bifUrl;
        mBifError = bifError;
        mBifFileSize = bifFileSize;
        mBifFileTime = bifFileTime;
        mCreateManifestPersisted = createManifestPersisted;
        mCreateManifestError = createManifestError;
        mCreateManifestTime = createManifestTime;
        mNumParsedImages = numParsedImages;
        mParseImageTime = parseImageTime;
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    /**
     * Unlike the other flags this one is never unset, because build() refuses a null trailer flag
     * before it reaches this primitive field.
     */
    public boolean isTrailer() {
        return mIsTrailer;
    }

    /**
     * Null when the server state was never recorded.
     */
    @Nullable
    public Boolean isServerEnabled() {
        return mIsServerEnabled;
    }

    @Nullable
    public PluginLoadStatus.Source getManifestSource() {
        return mManifestSource;
    }

    @Nullable
    public String getManifestDiskPath() {
        return mManifestDiskPath;
    }

    /**
     * Holds the value passed to withManifestValidationTime, or -1 when it was never set. The
     * serializer labels it as milliseconds.
     */
    public long getValidManifestTime() {
        return mValidManifestTime;
    }

    @Nullable
    public PluginLoadStatus.Source getBifSource() {
        return mBifSource;
    }

    @Nullable
    public String getBifUrlPath() {
        return mBifUrlPath;
    }

    @Nullable
    public String getBifError() {
        return mBifError;
    }

    /**
     * Kilobytes after the builder's conversion, or -1 when never set.
     */
    public long getBifFileSize() {
        return mBifFileSize;
    }

    public long getBifFileTime() {
        return mBifFileTime;
    }

    /**
     * Three states: true, false, or null when persistence was never recorded.
     */
    @Nullable
    public Boolean createManifestPersisted() {
        return mCreateManifestPersisted;
    }

    @Nullable
    public String getCreateManifestError() {
        return mCreateManifestError;
    }

    public long getCreateManifestTime() {
        return mCreateManifestTime;
    }

    /**
     * Zero never occurs here: the value is either -1 or a count of at least one.
     */
    public int getNumParsedImages() {
        return mNumParsedImages;
    }

    public long getParseImageTime() {
        return mParseImageTime;
    }

    /**
     * Each call returns a new, independent builder.
     */
    @Nonnull
    public static TrickplayPluginLog.Builder newBuilder() {
        return new TrickplayPluginLog.Builder();
    }

    /**
     * Collects values one step at a time. Each setter returns the builder so calls can be chained,
     * and a later call to the same setter overwrites the earlier value.
     */
    static class Builder {
        /**
         * These markers denote numbers that were never set. Real values are checked to be
         * non-negative, so -1 cannot be mistaken for a measurement.
         */
        private static final int INT_UNSET_VALUE = -1;
        private static final long LONG_UNSET_VALUE = -1;

        private String mAsin;
        /**
         * Boxed, unlike the record's field, so that build() can tell isTrailer(...) was never
         * called.
         */
        private Boolean mIsTrailer;
        private Boolean mIsServerEnabled;
        private PluginLoadStatus.Source mManifestSource;
        private String mManifestDiskPath;
        private long mValidManifestTime = LONG_UNSET_VALUE;
        private PluginLoadStatus.Source mBifSource;
        private String mBifUrlPath;
        private String mBifError;
        private long mBifFileSize = LONG_UNSET_VALUE;
        private long mBifFileTime = LONG_UNSET_VALUE;
        private Boolean mCreateManifestPersisted;
        private String mCreateManifestError;
        private long mCreateManifestTime = LONG_UNSET_VALUE;
        private int mNumParsedImages = INT_UNSET_VALUE;
        private long mParseImageTime = LONG_UNSET_VALUE;

        /**
         * Rejects null at once, so the error points at the caller. build() repeats the check for
         * builders where withAsin was never called.
         */
        public TrickplayPluginLog.Builder withAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
            return this;
        }

        public TrickplayPluginLog.Builder isTrailer(final boolean isTrailer) {
            mIsTrailer = isTrailer;
            return this;
        }

        /**
         * This and withTrickplayServerDisabled are the only ways to set the flag, and the later of
         * the two calls wins.
         */
        public TrickplayPluginLog.Builder withTrickplayServerEnabled() {
            mIsServerEnabled = true;
            return this;
        }

        public TrickplayPluginLog.Builder withTrickplayServerDisabled() {
            mIsServerEnabled = false;
            return this;
        }

        public TrickplayPluginLog.Builder withManifestSource(@Nonnull final PluginLoadStatus.Source source) {
            mManifestSource = Preconditions.checkNotNull(source, "PluginDataSource cannot be null");
            return this;
        }

        /**
         * Supplies the path that build() requires whenever the manifest source is DISK.
         */
        public TrickplayPluginLog.Builder withManifestDiskUrl(@Nonnull final String diskUrl) {
            mManifestDiskPath = Preconditions.checkNotNull(diskUrl, "diskUrl cannot be null");
            return this;
        }

        /**
         * Zero is allowed and stored, though the serializer writes the time only when it is above
         * zero.
         */
        public TrickplayPluginLog.Builder withManifestValidationTime(@Nonnegative final long timeElapsed) {
            Preconditions.checkArgument(timeElapsed >= 0, "valid manifest check time cannot be negative");
            mValidManifestTime = timeElapsed;
            return this;
        }

        public TrickplayPluginLog.Builder withBifFileSource(@Nonnull final PluginLoadStatus.Source source) {
            mBifSource = Preconditions.checkNotNull(source, "PluginDataSource cannot be null");
            return this;
        }

        /**
         * Required by build() when the BIF source is DISK.
         */
        public TrickplayPluginLog.Builder withBifFromUrl(@Nonnull final String url) {
            mBifUrlPath = Preconditions.checkNotNull(url, "url cannot be null");
            return this;
        }

        /**
         * Shares mBifError with withBifDownloadException, so whichever of the two runs last
         * decides the logged error.
         */
        public TrickplayPluginLog.Builder withBifDownloadError(@Nonnull final PluginLogConstants.DownloadError subtitleDownloadError) {
            Preconditions.checkNotNull(subtitleDownloadError, "DownloadError cannot be null");
            mBifError = subtitleDownloadError.getError();
            return this;
        }

        public TrickplayPluginLog.Builder withBifDownloadException(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            // Formats the error as the simple class name, a space, then the message. For example,
            // an IOException with message timeout gives IOException timeout, and a null message
            // gives IOException null.
            mBifError = exception.getClass().getSimpleName() + " " + exception.getMessage();
            return this;
        }

        public TrickplayPluginLog.Builder withBifFileSize(@Nonnegative final long fileSize) {
            Preconditions.checkArgument(fileSize >= 0, "bif file size cannot be negative");
            // Converts the byte count to kilobytes through DataUnit and casts the result to long.
            mBifFileSize = (long) DataUnit.BYTES.toKiloBytes(fileSize);
            return this;
        }

        public TrickplayPluginLog.Builder withBifFileLoadTime(@Nonnegative final long timeElapsed) {
            Preconditions.checkArgument(timeElapsed >= 0, "bif file time cannot be negative");
            mBifFileTime = timeElapsed;
            return this;
        }

        /**
         * Shares mCreateManifestError with withCreateManifestException, so the last of the two
         * calls decides the recorded error.
         */
        public TrickplayPluginLog.Builder withCreateManifestError(@Nonnull final PluginLogConstants.DownloadError subtitleDownloadError) {
            Preconditions.checkNotNull(subtitleDownloadError, "DownloadError cannot be null");
            mCreateManifestError = subtitleDownloadError.getError();
            return this;
        }

        /**
         * Uses the same class name, space and message format as withBifDownloadException.
         */
        public TrickplayPluginLog.Builder withCreateManifestException(@Nonnull final Exception exception) {
            Preconditions.checkNotNull(exception, "Exception cannot be null");
            mCreateManifestError = exception.getClass().getSimpleName() + " " + exception.getMessage();
            return this;
        }

        /**
         * This and withManifestNotPersisted set the same boxed flag, and the later call wins.
         */
        public TrickplayPluginLog.Builder withManifestPersisted() {
            mCreateManifestPersisted = true;
            return this;
        }

        public TrickplayPluginLog.Builder withManifestNotPersisted() {
            mCreateManifestPersisted = false;
            return this;
        }

        /**
         * As with the other timings, zero passes the check but is not written by the serializer.
         */
        public TrickplayPluginLog.Builder withCreateManifestTime(@Nonnegative final long timeElapsed) {
            Preconditions.checkArgument(timeElapsed >= 0, "Create manifest time cannot be negative");
            mCreateManifestTime = timeElapsed;
            return this;
        }

        /**
         * Counts through repeated calls rather than taking a total. After three calls the count is
         * 3, and with no calls it stays -1 and is left out of the JSON.
         */
        public TrickplayPluginLog.Builder withNewParsedImage() {
            // The first parsed image replaces the unset marker with a count of one.
            mNumParsedImages = (mNumParsedImages == INT_UNSET_VALUE) ? 1 : mNumParsedImages + 1;
            return this;
        }

        /**
         * Records the total parse time in one call, unlike the image count, which grows per call.
         */
        public TrickplayPluginLog.Builder withParseImagesTime(@Nonnegative final long timeElapsed) {
            Preconditions.checkArgument(timeElapsed >= 0, "parse image time cannot be negative");
            mParseImageTime = timeElapsed;
            return this;
        }

        /**
         * Fails with NullPointerException when asin or the trailer flag was never set. It fails
         * with IllegalStateException when a source is DISK but its path is missing; other sources,
         * or a null source, need no path. The builder is not reset, so calling build() again
         * yields another record with the same values.
         */
        @Nonnull
        public TrickplayPluginLog build() {
            Preconditions.checkNotNull(mAsin, "Asin cannot be null");
            // Needed before mIsTrailer is unboxed into the constructor's boolean, which would
            // otherwise throw a NullPointerException without this message.
            Preconditions.checkNotNull(mIsTrailer, "mIsTrailer cannot be null");

            // Reads as: if the source is DISK, then the path must be set.
            Preconditions.checkState(mManifestSource != PluginLoadStatus.Source.DISK || mManifestDiskPath != null, "manifestDiskPath cannot be null if source is from disk");
            Preconditions.checkState(mBifSource != PluginLoadStatus.Source.DISK || mBifUrlPath != null, "manifestDiskPath cannot be null if source is from disk");

            return new TrickplayPluginLog(mAsin,
                                         mIsTrailer,
                                         mIsServerEnabled,
                                         mManifestSource,
                                         mManifestDiskPath,
                                         mValidManifestTime,
                                         mBifSource,
                                         mBifUrlPath,
                                         mBifError,
                                         mBifFileSize,
                                         mBifFileTime,
                                         mCreateManifestPersisted,
                                         mCreateManifestError,
                                         mCreateManifestTime,
                                         mNumParsedImages,
                                         mParseImageTime);
        }
    }
}
