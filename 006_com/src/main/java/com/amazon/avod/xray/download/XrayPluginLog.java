package com.amazon.avod.xray.download;

import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates details about the X-Ray Plugin. Immutable once built.
 */
class XrayPluginLog {
    /**
     * Times here and counts below hold -1 when the step was not recorded; the builder rejects
     * negative inputs, so a negative value only ever means unset.
     */
    private final String mAsin;
    private final boolean mServerEnabled;
    /**
     * Boxed so that null can mean no WAN state was recorded; the builder can only ever set true.
     */
    private final Boolean mOnWanAndServerDisabled;
    private final String mCheckAvailabilityError;
    private final long mCheckAvailabityTime;

    private final String mDocumentUrlError;
    private final long mDocumentUrlTime;

    /**
     * Null when no validity was recorded; build() rejects any validity once X-Ray was found
     * unavailable.
     */
    private final Boolean mIsIndexValid;
    private final long mIndexDownloadTime;

    /**
     * Null when no missing set was recorded, which differs from an empty set: the serializer
     * writes a count of 0 for an empty set and nothing for null.
     */
    private final ImmutableSet<IFileIdentifier> mMissingImages;
    private final int mTotalNumImages;
    private final int mNumTries;
    private final long mDownloadImageTime;

    private XrayPluginLog(@Nonnull final String asin,
                          final boolean serverEnabled,
                          @Nullable final Boolean wanDisabled,
                          @Nullable final String checkAvailabilityError,
                          final long checkAvailabityTime,
                          @Nullable final String documentUrlError,
                          final long documentUrlTime,
                          @Nullable final Boolean indexValid,
                          final long indexDownloadTime,
                          @Nullable final ImmutableSet<IFileIdentifier> missingImages,
                          final int totalNumImages,
                          final int numTries,
                          final long downloadImageTime) {
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        mServerEnabled = serverEnabled;
        mOnWanAndServerDisabled = wanDisabled;

        mCheckAvailabilityError = checkAvailabilityError;
        mCheckAvailabityTime = checkAvailabityTime;

        mDocumentUrlError = documentUrlError;
        mDocumentUrlTime = documentUrlTime;

        mIsIndexValid = indexValid;
        mIndexDownloadTime = indexDownloadTime;

        mMissingImages = missingImages;
        mTotalNumImages = totalNumImages;
        mNumTries = numTries;
        mDownloadImageTime = downloadImageTime;
    }

    /**
     * Gets the asin for which this plugin was constructed.
     */
    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    /**
     * @return True if X-Ray index server is enabled in the configuration.
     */
    public boolean isServerEnabled() {
        return mServerEnabled;
    }

    /**
     * @return True if the device is on the WAN and the server is disabled there, null if not set.
     */
    @Nullable
    public Boolean isWanDisabled() {
        return mOnWanAndServerDisabled;
    }

    /**
     * @return Error message if X-Ray was found unavailable. Otherwise null.
     */
    @Nullable
    public String getCheckAvailabilityError() {
        return mCheckAvailabilityError;
    }

    /**
     * @return The time it took to check the availability.
     */
    public long getCheckAvailabityTime() {
        return mCheckAvailabityTime;
    }

    /**
     * @return Error message if the URL could not be found (will be null if it was found).
     */
    @Nullable
    public String getDocumentUrlError() {
        return mDocumentUrlError;
    }

    /**
     * @return Time it took to get the document URL.
     */
    public long getDocumentUrlTime() {
        return mDocumentUrlTime;
    }

    /**
     * @return Whether the X-Ray index file is valid. Will be null if the index file was not downloaded
     *         from the server
     */
    @Nullable
    public Boolean isIndexValid() {
        return mIsIndexValid;
    }

    /**
     * @return The time it took to download the index from the server to disk.
     */
    public long getIndexDownloadTime() {
        return mIndexDownloadTime;
    }

    /**
     * @return The set of thumbnails which were not able to be downloaded. This will be null if the thumbnails were not
     * attempted to be downloaded (if the index file was invalid)
     */
    @Nullable
    public ImmutableSet<IFileIdentifier> getMissingImages() {
        return mMissingImages;
    }

    /**
     * @return The total number of thumbnails that should have been downloaded. Will be -1 if
     * thumbnails were not downloaded (if the index file was invalid)
     */
    public int getTotalNumImages() {
        return mTotalNumImages;
    }

    /**
     * @return The total number of tries needed to download the thumbnails. Will be -1 if
     * thumbnails were not downloaded (if the index file was invalid)
     */
    public int getNumTries() {
        return mNumTries;
    }

    /**
     * @return The amount of time it took to download the entire batch of thumbnails. Will be
     * -1 if thumbnails were not downloaded (if the index file was invalid).
     */
    public long getDownloadImageTime() {
        return mDownloadImageTime;
    }

    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mutable and not synchronized. Each setter overwrites the earlier value, so the last call
     * wins, and rules between steps are only checked in build(), not in the setters.
     */
    static class Builder {
        private static final int INT_UNSET_VALUE = -1;

        private String mAsin;

        private String mXrayUnavailableError;
        private Boolean mServerEnabled;
        private Boolean mServerWanDisabled;
        /**
         * -1 is the unset marker; build() compares against exactly -1 to detect steps recorded
         * after X-Ray was found unavailable.
         */
        private long mCheckAvailabilityTime = -1;

        /**
         * Only used by build() to reject a log with both a URL and a URL error; it is not copied
         * into the built log.
         */
        private String mDocumentUrl;
        private String mDocumentUrlError;
        private long mDocumentUrlTime = -1;

        private Boolean mIndexValid;
        private long mIndexDownloadTime = -1;

        private ImmutableSet<IFileIdentifier> mMissingImages;
        private int mTotalNumImages = -1;
        private int mNumTries = -1;
        private long mDownloadImageTime = -1;

        public Builder withAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
            return this;
        }

        public Builder withXrayUnavailable(@Nonnull final PluginLogConstants.DownloadError xrayCheckAvailabilityError) {
            Preconditions.checkNotNull(xrayCheckAvailabilityError, "DownloadError cannot be null");
            // Only the error text is kept. Recording it makes build() reject any index or image
            // data.
            mXrayUnavailableError = xrayCheckAvailabilityError.getError();
            return this;
        }

        /**
         * There is no way to record false; leaving this unset keeps null, and the serializer then
         * omits the field.
         */
        public Builder withXrayWanDisabled() {
            mServerWanDisabled = true;
            return this;
        }

        public Builder withXrayServerConfiguration(final boolean enabled) {
            mServerEnabled = enabled;
            return this;
        }

        public Builder withCheckAvailabilityTime(@Nonnegative final long elapsedTime) {
            // checkState is used, so a negative value throws IllegalStateException rather than
            // IllegalArgumentException; 0 is accepted.
            Preconditions.checkState(elapsedTime >= 0, "Elapsed time for checking the availability cannot be negative");
            mCheckAvailabilityTime = elapsedTime;
            return this;
        }

        public Builder withDocumentUrlError(@Nonnull final PluginLogConstants.DownloadError xrayDocumentUrlError) {
            Preconditions.checkNotNull(xrayDocumentUrlError, "DownloadError cannot be null");
            mDocumentUrlError = xrayDocumentUrlError.getError();
            return this;
        }

        public Builder withDocumentURL(@Nonnull final String url) {
            mDocumentUrl = Preconditions.checkNotNull(url, "Xray url cannot be null");
            return this;
        }

        public Builder withDocumentUrlTime(@Nonnegative final long elapsedTime) {
            Preconditions.checkState(elapsedTime >= 0, "Elapsed time for getting Xray URL cannot be negative");
            mDocumentUrlTime = elapsedTime;
            return this;
        }

        public Builder withValidIndex() {
            mIndexValid = true;
            return this;
        }

        public Builder withInvalidIndex() {
            mIndexValid = false;
            return this;
        }

        public Builder withIndexDownloadTime(@Nonnegative final long elapsedTime) {
            Preconditions.checkState(elapsedTime >= 0, "Elapsed time for downloading the xray index cannot be negative");
            mIndexDownloadTime = elapsedTime;
            return this;
        }

        public Builder withTotalImages(@Nonnegative final int numImages) {
            Preconditions.checkState(numImages >= 0, "numImages cannot be negative");
            mTotalNumImages = numImages;
            return this;
        }

        public Builder withTries(@Nonnegative final int numTries) {
            Preconditions.checkState(numTries >= 0, "numTries cannot be negative");
            mNumTries = numTries;
            return this;
        }

        public Builder withFailedToDownloadImages(@Nonnull final ImmutableSet<IFileIdentifier> missingImages) {
            mMissingImages = Preconditions.checkNotNull(missingImages, "ImmutableSet<IFileIdentifier> missingImage cannot be null");
            return this;
        }

        public Builder withImageDownloadTime(@Nonnegative final long elapsedTime) {
            Preconditions.checkState(elapsedTime >= 0, "Elapsed time for downloading images cannot be negative");
            mDownloadImageTime = elapsedTime;
            return this;
        }

        @Nonnull
        public XrayPluginLog build() {
            //ASIN is the only required field
            Preconditions.checkNotNull(mAsin, "ASIN was not set");

            //Cannot have both a URL and a URL error
            Preconditions.checkState(mDocumentUrl == null || mDocumentUrlError == null,
                    "Cannot have both an valid url and a url error");

            //If the Xray was unavailable none of the later steps may have been recorded
            if (mXrayUnavailableError != null) {
                // Each field is compared with its builder default. Because setters reject
                // negatives, no recorded time or count can equal -1.
                Preconditions.checkState(mIndexValid == null, "Cannot have set index validity after Xray was found unavailable");
                Preconditions.checkState(mIndexDownloadTime == -1, "Cannot have set index download time after Xray"
                        + " was found unavailable");
                Preconditions.checkState(mMissingImages == null, "Cannot have set missing Images after Xray was "
                        + "found unavailable");
                Preconditions.checkState(mTotalNumImages == -1, "Cannot have set total number of images after "
                        + "Xray was found unavailable");
                Preconditions.checkState(mNumTries == -1, "Cannot have set number of tries after Xray was found"
                        + " unavailable");
                Preconditions.checkState(mDownloadImageTime == -1, "Cannot have set download image time after Xray"
                        + " was found unavailable");
            }

            //If the index was invalid the total number of images must not be set
            if (mIndexValid != null) {
                // Only the total image count is checked against an invalid index; missing images,
                // tries and image time may still be recorded with it.
                Preconditions.checkState(Boolean.TRUE.equals(mIndexValid) || mTotalNumImages == -1, "Cannot have gotten images with an invalid index");
            }

            return new XrayPluginLog(mAsin, Boolean.TRUE.equals(mServerEnabled), mServerWanDisabled,
                    mXrayUnavailableError, mCheckAvailabilityTime,
                    mDocumentUrlError, mDocumentUrlTime,
                    mIndexValid, mIndexDownloadTime,
                    mMissingImages, mTotalNumImages, mNumTries, mDownloadImageTime);
        }
    }
}
