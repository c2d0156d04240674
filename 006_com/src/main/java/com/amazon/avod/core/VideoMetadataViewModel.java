/*
 * An immutable value object for a title's details metadata, created only through Builder.
 * newBuilder fixes the ASIN, chained setters fill the rest, and build passes every field to the
 * private constructor; fields never set stay null, 0 or false. equals and a lazily cached hashCode
 * compare the same thirteen values and leave content type out.
 */
package com.amazon.avod.core;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Holds the metadata fields of a title that the details metadata view displays.
 */
@Immutable
public final class VideoMetadataViewModel {

    private final String mAsin;
    private final int mSeasonNumber;
    /**
     * An ImmutableList, so callers of getDirector cannot change the model; it is null if
     * setDirector was never called.
     */
    private final ImmutableList<String> mDirectorList;
    private final String mNetworkOrStudio;
    private final String mRuntime;
    private final String mRentalViewingPeriod;
    private final String mRentalPeriodFromPurchase;
    private final String mAvailableIn;
    private final String mSubtitles;
    private final String mAvailableAudioLanguages;
    private final String mOriginalAudioLanguage;
    private final boolean mIsChosenAudioLanguageAvailable;
    private final String mReleaseDate;
    private final ContentType mContentType;

    /**
     * The lazily computed hash and the only non-final field; 0 means it has not been computed yet.
     */
    private int mHashCode;

    public static Builder newBuilder(final String asin) {
        return new Builder(asin);
    }

    /**
     * The parameter order differs from the field order: rental period from purchase comes before
     * viewing period, and availableIn comes after the audio flag. build must match this order,
     * because swapped String arguments still compile.
     */
    private VideoMetadataViewModel(final String asin, final int season, final ImmutableList<String> director, final String networkOrStudio,
            final String runtime, final String rentalPeriodFromPurchase, final String rentalViewingPeriod, final String subtitles,
            final String availableAudioLanguages, final String originalAudioLanguage, final boolean isChosenAudioLanguageAvailable, final String availableIn, final String release,
            final ContentType contentType) {
        mAsin = asin;
        mSeasonNumber = season;
        mDirectorList = director;
        mNetworkOrStudio = networkOrStudio;
        mRuntime = runtime;
        mRentalViewingPeriod = rentalViewingPeriod;
        mRentalPeriodFromPurchase = rentalPeriodFromPurchase;
        mAvailableIn = availableIn;
        mSubtitles = subtitles;
        mAvailableAudioLanguages = availableAudioLanguages;
        mOriginalAudioLanguage = originalAudioLanguage;
        mIsChosenAudioLanguageAvailable = isChosenAudioLanguageAvailable;
        mReleaseDate = release;
        mContentType = contentType;
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Nullable
    public String getReleaseDate() {
        return mReleaseDate;
    }

    @Nullable public int getSeason() {
        return mSeasonNumber;
    }

    @Nullable public List<String> getDirector() {
        return mDirectorList;
    }

    @Nullable public String getNetworkOrStudio() {
        return mNetworkOrStudio;
    }

    @Nullable public String getRuntime() {
        return mRuntime;
    }

    @Nullable public String getRentalViewingPeriod() {
        return mRentalViewingPeriod;
    }

    @Nullable public String getRentalPeriodFromPurchase() {
        return mRentalPeriodFromPurchase;
    }

    @Nullable public String getAvailableInString() {
        return mAvailableIn;
    }

    @Nullable public String getSubtitles() {
        return mSubtitles;
    }

    @Nullable public String getAvailableAudioLanguages() {
        return mAvailableAudioLanguages;
    }

    @Nullable public String getOriginalAudioLanguage() {
        return mOriginalAudioLanguage;
    }

    public boolean isChosenAudioLanguageAvailable() {
        return mIsChosenAudioLanguageAvailable;
    }

    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Uses the same thirteen values as hashCode, so equal models hash equally; content type is
     * ignored, so models that differ only in type are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof VideoMetadataViewModel)) {
            return false;
        }

        final VideoMetadataViewModel other = (VideoMetadataViewModel)obj;
        // The int season is autoboxed for Objects.equal.
        return Objects.equal(other.getSeason(), getSeason())
               && Objects.equal(other.getAsin(), getAsin())
               && Objects.equal(other.getAvailableInString(), getAvailableInString())
               && Objects.equal(other.getNetworkOrStudio(), getNetworkOrStudio())
               && Objects.equal(other.getSubtitles(), getSubtitles())
               && Objects.equal(other.getAvailableAudioLanguages(), getAvailableAudioLanguages())
               && Objects.equal(other.getDirector(), getDirector())
               && Objects.equal(other.getRuntime(), getRuntime())
               && Objects.equal(other.getRentalPeriodFromPurchase(), getRentalPeriodFromPurchase())
               && Objects.equal(other.getReleaseDate(), getReleaseDate())
               && Objects.equal(other.getRentalViewingPeriod(), getRentalViewingPeriod())
               && Objects.equal(other.getOriginalAudioLanguage(), getOriginalAudioLanguage())
               && Objects.equal(other.isChosenAudioLanguageAvailable(), isChosenAudioLanguageAvailable());
    }

    @Override
    public int hashCode() {
        // Threads racing here only recompute the same value, since every input is final; a
        // combined hash of exactly 0 is recomputed on every call.
        if (mHashCode == 0) {
            mHashCode = Objects.hashCode(getSeason(), getAsin(), getAvailableInString(), getNetworkOrStudio(), getSubtitles(),
                    getAvailableAudioLanguages(), getDirector(), getRuntime(), getRentalPeriodFromPurchase(), getReleaseDate(), getRentalViewingPeriod(),
                    getOriginalAudioLanguage(), isChosenAudioLanguageAvailable());
        }
        return mHashCode;
    }

    @Override
    public String toString() {
        // Leaves out content type, original audio language and the chosen-language flag.
        return String.format("MetadataModel[asin=%s, season=%s director=%s studio=%s release=%s runtime=%s "
                + "subtitles=%s availableAudioLanguages=%s availableIn=%s RentalPeriod=%s ViewingPeriod=%s]",
                mAsin, mSeasonNumber, mDirectorList, mNetworkOrStudio, mReleaseDate,
                mRuntime, mSubtitles, mAvailableAudioLanguages, mAvailableIn, mRentalPeriodFromPurchase, 
                mRentalViewingPeriod);
    }

    /**
     * Each setter returns the builder for chaining. build can be called more than once, and each
     * model keeps the values set up to that call, so later setter calls do not change models
     * already built.
     */
    public static class Builder {
        private int mSeasonNumber;
        private ImmutableList<String> mDirectors;
        private String mNetworkOrStudio;
        private String mRuntime;
        private String mRentalViewingPeriod;
        private String mRentalPeriodFromPurchase;
        private String mAvailableIn;
        private String mSubtitles;
        private String mAvailableAudioLanguages;
        private String mOriginalAudioLanguage;
        private boolean mIsChosenAudioLanguageAvailable;
        private String mReleaseDate;
        private String mAsin;
        private ContentType mContentType;

        /**
         * Reachable only through newBuilder, so every model starts from the ASIN given there.
         */
        private Builder(final String asin) {
            mAsin = asin;
        }

        public Builder setAvailableIn(final String availableIn) {
            mAvailableIn = availableIn;
            return this;
        }

        public Builder setContentType(final ContentType contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setDirector(final ImmutableList<String> director) {
            mDirectors = director;
            return this;
        }

        public Builder setNetworkOrStudio(final String network) {
            mNetworkOrStudio = network;
            return this;
        }

        public Builder setRentalPeriodFromPurchase(final String rentalPeriodFromPurchase) {
            mRentalPeriodFromPurchase = rentalPeriodFromPurchase;
            return this;
        }

        public Builder setRentalViewingPeriod(final String rentalViewingPeriod) {
            mRentalViewingPeriod = rentalViewingPeriod;
            return this;
        }

        public Builder setRuntime(final String runtime) {
            mRuntime = runtime;
            return this;
        }

        public Builder setSeason(final int season) {
            mSeasonNumber = season;
            return this;
        }

        public Builder setSubtitles(final String subtitles) {
            mSubtitles = subtitles;
            return this;
        }

        /**
         * Sets the value later returned by getAvailableAudioLanguages.
         */
        public Builder setAudioDescription(final String audio) {
            mAvailableAudioLanguages = audio;
            return this;
        }

        public Builder setOriginalAudioLanguage(final String originalAudioLanguage) {
            mOriginalAudioLanguage = originalAudioLanguage;
            return this;
        }

        public Builder setIsChosenAudioLanguageAvailable(final boolean isChosenAudioLanguageAvailable) {
            mIsChosenAudioLanguageAvailable = isChosenAudioLanguageAvailable;
            return this;
        }

        public Builder setReleaseDate(final String release) {
            mReleaseDate = release;
            return this;
        }

        /**
         * Passes the rental periods and availableIn in the constructor's order, not the field
         * order above.
         */
        public VideoMetadataViewModel build() {
            return new VideoMetadataViewModel(mAsin, mSeasonNumber, mDirectors, mNetworkOrStudio,
                mRuntime, mRentalPeriodFromPurchase, mRentalViewingPeriod, mSubtitles,
                mAvailableAudioLanguages, mOriginalAudioLanguage, mIsChosenAudioLanguageAvailable,
                mAvailableIn, mReleaseDate, mContentType);
        }
    }
}
