/*
 * Holds an immutable snapshot of one title's display data: identifiers, text, image URL, offer
 * flags, ratings and optional credits. It is built field by field through Builder or in one step
 * from an Item through buildFromItem. Every construction path (Builder, a Parcel via CREATOR, and
 * Java deserialization via SerializationProxy.readResolve) ends in one of the two private
 * constructors. Both run validateInput, so the same required-field checks apply to every instance.
 * writeToParcel and the Parcel constructor must keep identical field order and encodings. Java
 * serialization writes only the proxy, and readObject refuses streams that carry this class
 * directly.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class CoverArtTitleModel implements Parcelable, Serializable {
    /**
     * Sentinel meaning "not set" rather than a real value. Builder uses it as the default for
     * mAmazonAverageRating, mAmazonRatingsCount and mImdbRating, and buildFromItem stores it in
     * mPrimeOfferEnd when there is no qualifying offer.
     */
    public static final int UNKNOWN_RATING = -1;

    @Nonnull
    private final String mAsin;
    @Nonnull
    private final String mTitle;
    @Nonnull
    private final String mDescription;
    @Nonnull
    private final ContentType mContentType;
    @Nullable
    private final String mRawImageUrl;
    private final boolean mIsAdultContent;

    // Prime fields
    private final boolean mIsPrimeDownload;
    @Nullable
    private final String  mPrimeOfferAsin;
    /**
     * Taken from the download offer's getOfferEnd when mIsPrimeDownload is true. Otherwise
     * buildFromItem stores UNKNOWN_RATING (-1), while a bare Builder leaves it at 0.
     */
    private final long mPrimeOfferEnd;

    // Rating
    private final double mAmazonAverageRating;
    /**
     * Paired with mAmazonAverageRating; setAmazonRatings always sets the two together.
     * buildFromItem stores an average already rescaled by
     * GeneralUtils.convertAmazonRatingToRatingBarScale.
     */
    private final int mAmazonRatingsCount;
    /**
     * Only set through Builder.setImdbRating; buildFromItem never touches it, so models built that
     * way keep UNKNOWN_RATING unless the setter was called first.
     */
    private final double mImdbRating;

    // Emblem flags
    private final boolean mShowHdEmblem;
    private final boolean mShowPrimeEmblem;

    /**
     * buildFromItem does not set this, so it is false unless setHasServerSideDescription was
     * called on the builder.
     */
    private final boolean mHasServerSideDescription;

    // Optional fields
    @Nullable
    private final String mRefMarker;

    // Additional details (where available)
    @Nullable
    private List<String> mDirectors = Lists.newArrayList();
    @Nullable
    private final String mStarringCast;
    private final long mReleaseDateMillis;
    @Nullable
    private final String mSynopsis;
    @Nullable
    private final String mMpaaRating;

    /**
     * Lazily filled cache for hashCode, where 0 means not yet computed. It takes no part in
     * equals, parceling or the serialization proxy.
     */
    private int mHashCode;

    /**
     * Stores each argument as given, keeping the caller's directors list reference rather than
     * copying it, then validates. The validation throws IllegalArgumentException or
     * NullPointerException if a required field is missing.
     */
    private CoverArtTitleModel(final String asin,
                              final String title,
                              final String description,
                              final ContentType contentType,
                              final String rawImageUrl,
                              final boolean isAdultContent,

                              final boolean isPrimeDownload,
                              @Nullable final String primeOfferAsin,
                              final long primeOfferEnd,

                              final double amazonAverageRating,
                              final int amazonRatingsCount,

                              final double imdbRating,

                              final boolean showHdEmblem,
                              final boolean showPrimeEmblem,
                              final boolean hasServerSideDescription,

                              @Nullable final String refMarker,

                              @Nullable final List<String> directors,
                              @Nullable final String starringCast,
                              final long releaseDateMillis,
                              @Nullable final String synopsis,
                              @Nullable final String mpaaRating)
    {
        mDirectors = Lists.newArrayList();

        mAsin = asin;
        mTitle = title;
        mDescription = description;
        mContentType = contentType;
        mRawImageUrl = rawImageUrl;
        mIsAdultContent = isAdultContent;

        mIsPrimeDownload = isPrimeDownload;
        mPrimeOfferAsin = primeOfferAsin;
        mPrimeOfferEnd = primeOfferEnd;

        mAmazonAverageRating = amazonAverageRating;
        mAmazonRatingsCount = amazonRatingsCount;

        mImdbRating = imdbRating;

        mShowHdEmblem = showHdEmblem;
        mShowPrimeEmblem = showPrimeEmblem;

        mHasServerSideDescription = hasServerSideDescription;
        mRefMarker = refMarker;
        mDirectors = directors;
        mStarringCast = starringCast;
        mReleaseDateMillis = releaseDateMillis;
        mSynopsis = synopsis;
        mMpaaRating = mpaaRating;

        // Runs after every assignment so the checks see the final field values.
        validateInput();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * mirrored in the other, or later values will be read from the wrong positions.
     */
    private CoverArtTitleModel(final Parcel p) {
        mDirectors = Lists.newArrayList();

        mAsin = p.readString();
        mTitle = p.readString();
        mDescription = p.readString();

        // The content type travels as its enum name and is mapped back with ContentType.lookup; a
        // null result would fail the non-null check in validateInput.
        mContentType = ContentType.lookup(p.readString());
        mRawImageUrl = p.readString();

        // Booleans travel as ints; any value other than 1 reads back as false.
        mIsAdultContent = p.readInt() == 1;

        mIsPrimeDownload = p.readInt() == 1;
        mPrimeOfferAsin = p.readString();
        mPrimeOfferEnd = p.readLong();

        mAmazonAverageRating = p.readDouble();
        mAmazonRatingsCount = p.readInt();

        mImdbRating = p.readDouble();

        mShowHdEmblem = p.readInt() == 1;
        mShowPrimeEmblem = p.readInt() == 1;

        mHasServerSideDescription = p.readInt() == 1;

        mRefMarker = p.readString();

        // readList appends into an existing list, which is why a fresh list is created at the top
        // of this constructor before the other reads.
        p.readList(mDirectors, null);
        mStarringCast = p.readString();
        mReleaseDateMillis = p.readLong();
        mSynopsis = p.readString();
        mMpaaRating = p.readString();

        // Applies the same checks as the builder path, so a parcel lacking required fields fails
        // here instead of yielding an invalid model.
        validateInput();
    }

    /**
     * The only way to obtain a Builder from outside, since the Builder constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * mAsin must be non-empty, and mTitle, mDescription and mContentType must be non-null, though
     * an empty title or description passes. mRawImageUrl may be null but not empty. A null image
     * URL only logs a warning through DLog and does not reject the model.
     */
    private void validateInput() {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(mAsin), "Asin cannot be null or empty");
        Preconditions.checkNotNull(mTitle, "Title cannot be null");
        Preconditions.checkArgument(mDescription != null, "Description cannot be null");
        Preconditions.checkNotNull(mContentType, "ContentType cannot be null");

        Preconditions.checkArgument(mRawImageUrl == null || !mRawImageUrl.isEmpty(), "RawImageUrl cannot be an empty string");
        if (mRawImageUrl == null) {
             DLog.warnf("Unexpected null raw image URL");
        }
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    @Nonnull
    public String getDescription() {
        return mDescription;
    }

    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    @Nullable
    public String getRawImageUrl() {
        return mRawImageUrl;
    }

    @Nonnull
    public boolean isAdultContent() {
        return mIsAdultContent;
    }

    @Nonnull
    public boolean  isPrimeDownload() {
        return mIsPrimeDownload;
    }

    @Nullable
    public String getPrimeOfferAsin() {
        return mPrimeOfferAsin;
    }

    @Nonnull
    public long getPrimeOfferEnd() {
        return mPrimeOfferEnd;
    }

    public double getAmazonAverageRating() {
        return mAmazonAverageRating;
    }

    public int getAmazonRatingsCount() {
        return mAmazonRatingsCount;
    }


    public double getImdbRating() {
        return mImdbRating;
    }

    public boolean showHdEmblem() {
        return mShowHdEmblem;
    }

    public boolean showPrimeEmblem() {
        return mShowPrimeEmblem;
    }

    public boolean hasServerSideDescription() {
        return mHasServerSideDescription;
    }

    @Nullable
    public String getRefMarker() {
        return mRefMarker;
    }

    /**
     * Returns the stored list itself, not a copy. It is null when the model was built through
     * Builder without setDirectors.
     */
    @Nullable
    public List<String> getDirectors() {
        return mDirectors;
    }

    @Nullable
    public String getStarringCast() {
        return mStarringCast;
    }

    public long getReleaseDateMillis() {
        return mReleaseDateMillis;
    }

    @Nullable
    public String getSynopsis() {
        return mSynopsis;
    }

    @Nullable
    public String getMpaaRating() {
        return mMpaaRating;
    }

    /**
     * Compares all twenty-one data fields through the getters. Objects.equal tolerates null on
     * either side and boxes primitives, so doubles compare with Double.equals, where NaN equals
     * NaN but 0.0 differs from -0.0. Directors compare element by element through List.equals.
     */
    @Override
    @SuppressWarnings({"PMD.ExcessiveMethodLength", "PMD.NPathComplexity", "PMD.CyclomaticComplexity" })
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CoverArtTitleModel)) {
            return false;
        }
        final CoverArtTitleModel other = (CoverArtTitleModel) obj;

        return Objects.equal(other.getAsin(), getAsin())
            && Objects.equal(other.getRawImageUrl(), getRawImageUrl())

            && Objects.equal(other.getTitle(), getTitle())
            && Objects.equal(other.getDescription(), getDescription())
            && Objects.equal(other.getContentType(), getContentType())
            && Objects.equal(other.isAdultContent(), isAdultContent())

            && Objects.equal(other.isPrimeDownload(), isPrimeDownload())
            && Objects.equal(other.getPrimeOfferAsin(), getPrimeOfferAsin())
            && Objects.equal(other.getPrimeOfferEnd(), getPrimeOfferEnd())

            && Objects.equal(other.getAmazonAverageRating(), getAmazonAverageRating())
            && Objects.equal(other.getAmazonRatingsCount(), getAmazonRatingsCount())

            && Objects.equal(other.getImdbRating(), getImdbRating())

            && Objects.equal(other.showHdEmblem(), showHdEmblem())
            && Objects.equal(other.showPrimeEmblem(), showPrimeEmblem())
            && Objects.equal(other.hasServerSideDescription(), hasServerSideDescription())

            && Objects.equal(other.getRefMarker(), getRefMarker())

            && Objects.equal(other.getDirectors(), getDirectors())
            && Objects.equal(other.getStarringCast(), getStarringCast())
            && Objects.equal(other.getReleaseDateMillis(), getReleaseDateMillis())
            && Objects.equal(other.getSynopsis(), getSynopsis())
            && Objects.equal(other.getMpaaRating(), getMpaaRating());
    }

    /**
     * Hashes the same twenty-one fields that equals compares, keeping the two consistent, and
     * caches the result in mHashCode. If the combined hash happens to be 0, it is recomputed on
     * every call; that only costs time, because the result never changes.
     */
    @Override
    @SuppressWarnings({"PMD.ExcessiveMethodLength" })
    public int hashCode() {
        if (mHashCode == 0) {
            mHashCode =
                Objects.hashCode(getAsin(),
                        getRawImageUrl(),

                        getTitle(),
                        getDescription(),
                        getContentType(),
                        isAdultContent(),

                        isPrimeDownload(),
                        getPrimeOfferAsin(),
                        getPrimeOfferEnd(),

                        getAmazonAverageRating(),
                        getAmazonRatingsCount(),

                        getImdbRating(),
                        showHdEmblem(),
                        showPrimeEmblem(),
                        hasServerSideDescription(),

                        getRefMarker(),

                        getDirectors(),
                        getStarringCast(),
                        getReleaseDateMillis(),
                        getSynopsis(),
                        getMpaaRating());
        }
        return mHashCode;
    }

    @Override
    public String toString() {
        // Shows only mAsin and mTitle, so other fields never appear in logged output.
        return String.format("CoverArtTitleModel[asin=%s, title=%s]", mAsin, mTitle);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them; the flags argument is
     * not used.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mAsin);
        out.writeString(mTitle);
        out.writeString(mDescription);

        // mContentType is non-null by validateInput, so name() cannot throw here.
        out.writeString(mContentType.name());
        out.writeString(mRawImageUrl);

        // Booleans are encoded as 1 or 0 to match the == 1 checks on the read side.
        out.writeInt(mIsAdultContent ? 1 : 0);

        out.writeInt(mIsPrimeDownload ? 1 : 0);
        out.writeString(mPrimeOfferAsin);
        out.writeLong(mPrimeOfferEnd);

        out.writeDouble(mAmazonAverageRating);
        out.writeInt(mAmazonRatingsCount);

        out.writeDouble(mImdbRating);

        out.writeInt(mShowHdEmblem ? 1 : 0);
        out.writeInt(mShowPrimeEmblem ? 1 : 0);

        out.writeInt(mHasServerSideDescription ? 1 : 0);

        out.writeString(mRefMarker);

        // writeList accepts both a populated list and a null mDirectors.
        out.writeList(mDirectors);
        out.writeString(mStarringCast);
        out.writeLong(mReleaseDateMillis);
        out.writeString(mSynopsis);
        out.writeString(mMpaaRating);
    }

    /**
     * Java serialization calls this and writes a SerializationProxy in place of this object.
     * Deserialization then returns through readResolve and the validating constructor.
     */
    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    /**
     * Rejects any stream that contains this class directly rather than the proxy, so an instance
     * cannot be deserialized without passing validateInput.
     */
    private void readObject(final ObjectInputStream stream) throws InvalidObjectException {
        throw new InvalidObjectException("Proxy required");
    }

    /**
     * Recreates {@link CoverArtTitleModel} instances from a {@link Parcel}.
     */
    public static final Parcelable.Creator<CoverArtTitleModel> CREATOR = new Parcelable.Creator<CoverArtTitleModel>() {
        // Android calls this to rebuild a model; it delegates to the Parcel constructor and so
        // inherits its validation.
        @Override
        public CoverArtTitleModel createFromParcel(final Parcel p) {
            return new CoverArtTitleModel(p);
        }

        @Override
        public CoverArtTitleModel[] newArray(final int size) {
            // Supplies typed arrays for parcel array reading; the elements start as null.
            return new CoverArtTitleModel[size];
        }
    };

    /**
     * Builder that is available for use to construct {@link CoverArtTitleModel} objects.
     */
    public static class Builder {
        /**
         * Must be set to a non-empty string before build(), or validateInput throws.
         */
        private String mAsin;
        private String mTitle;
        private String mDescription;
        private ContentType mContentType;
        private String mRawImageUrl;
        private boolean mIsAdultContent;

        private boolean mIsPrimeDownload;
        private String  mPrimeOfferAsin;
        private long mPrimeOfferEnd;

        /**
         * Ratings start at UNKNOWN_RATING so that an unset rating can be told apart from a real 0.
         */
        private double mAmazonAverageRating = UNKNOWN_RATING;
        private int mAmazonRatingsCount = UNKNOWN_RATING;

        private double mImdbRating = UNKNOWN_RATING;

        private boolean mShowHdEmblem;
        private boolean mShowPrimeEmblem;

        private boolean mHasServerSideDescription;

        private String mRefMarker;

        /**
         * Left null unless setDirectors is called, and then passed to the model as null.
         */
        private List<String> mDirectors;
        private String mStarringCast;
        private long mReleaseDateMillis;
        private String mSynopsis;
        private String mMpaaRating;

        /**
         * Reached only through CoverArtTitleModel.newBuilder.
         */
        private Builder() { }

        public Builder setAsin(final String asin) {
            mAsin = asin;
            return this;
        }

        public Builder setTitle(final String title) {
            mTitle = title;
            return this;
        }

        public Builder setDescription(final String description) {
            mDescription = description;
            return this;
        }

        public Builder setContentType(final ContentType contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setRawImageUrl(final String rawImageUrl) {
            mRawImageUrl = rawImageUrl;
            return this;
        }

        public Builder setIsAdultContent(final boolean isAdultContent) {
            mIsAdultContent = isAdultContent;
            return this;
        }

        public Builder setIsPrimeDownload(final boolean isPrimeDownload) {
            mIsPrimeDownload = isPrimeDownload;
            return this;
        }

        public Builder setPrimeOfferAsin(final String primeAsin) {
            mPrimeOfferAsin = primeAsin;
            return this;
        }

        public Builder setPrimeOfferEnd(final long primeEnd) {
            mPrimeOfferEnd = primeEnd;
            return this;
        }

        /**
         * Sets the average and the count together. buildFromItem passes an average already
         * rescaled to the rating-bar scale.
         */
        public Builder setAmazonRatings(final double amazonRating, final int amazonRatingCount) {
            mAmazonAverageRating = amazonRating;
            mAmazonRatingsCount = amazonRatingCount;
            return this;
        }

        public Builder setImdbRating(final double imdbRating) {
            mImdbRating = imdbRating;
            return this;
        }

        public Builder setShowHdEmblem(final boolean showHdEmblem) {
            mShowHdEmblem = showHdEmblem;
            return this;
        }

        public Builder setShowPrimeEmblem(final boolean showPrimeEmblem) {
            mShowPrimeEmblem = showPrimeEmblem;
            return this;
        }

        public Builder setHasServerSideDescription(final boolean hasServerSideDescription) {
            mHasServerSideDescription = hasServerSideDescription;
            return this;
        }

        public Builder setRefMarker(final String refMarker) {
            mRefMarker = refMarker;
            return this;
        }

        /**
         * Keeps the caller's list reference as is, and build passes that same reference to the
         * model.
         */
        public Builder setDirectors(final List<String> directors) {
            mDirectors = directors;
            return this;
        }

        public Builder setStarringCast(final String starringCast) {
            mStarringCast = starringCast;
            return this;
        }

        public Builder setReleaseDateMillis(final long releaseDateMillis) {
            mReleaseDateMillis = releaseDateMillis;
            return this;
        }

        public Builder setSynopsis(final String synopsis) {
            mSynopsis = synopsis;
            return this;
        }

        public Builder setMpaaRating(final String mpaaRating) {
            mMpaaRating = mpaaRating;
            return this;
        }

        /**
         * Each call creates a new model from the current builder values. It throws if mAsin is
         * null or empty, or if mTitle, mDescription or mContentType is null.
         */
        public CoverArtTitleModel build() {
            return new CoverArtTitleModel(mAsin, mTitle, mDescription,  mContentType, mRawImageUrl,  mIsAdultContent,
                                          mIsPrimeDownload, mPrimeOfferAsin, mPrimeOfferEnd,
                                          mAmazonAverageRating, mAmazonRatingsCount,
                                          mImdbRating,
                                          mShowHdEmblem, mShowPrimeEmblem,  mHasServerSideDescription, mRefMarker,
                                          mDirectors, mStarringCast, mReleaseDateMillis, mSynopsis, mMpaaRating);
        }

        /**
         * Overwrites every builder field it can derive from item, then calls build. mImdbRating,
         * mHasServerSideDescription and mRefMarker are not touched, so they keep any earlier
         * setter values or their defaults.
         */
        public CoverArtTitleModel buildFromItem(@Nonnull final Item item) {
            // The identifier comes from TitleOwnershipModel.getDownloadAsinToUse(item) rather than
            // from a plain item getter.
            setAsin(TitleOwnershipModel.getDownloadAsinToUse(item));

            final ContentType contentType = item.getContentType();

            // Episodes use the season title as the title, and the season title plus the item title
            // as the description. For example, season title "S" and title "E" give title "S" and
            // description "S. E". Other content types use the item title for both.
            if (ContentType.isEpisode(contentType)) {
                setTitle(item.getSeasonTitle());
                setDescription(item.getSeasonTitle() + ". " + item.getTitle());
            } else {
                setTitle(item.getTitle());
                setDescription(item.getTitle());
            }

            setContentType(contentType);
            setRawImageUrl(item.getImageUrl());

            setIsAdultContent(item.isAdultContent());

            final TitleOffer titleOffer = item.getTitleOffers().getContentDownloadOffer();
            // Only an existing download offer whose isPrimeSubscription() is true counts. The null
            // check comes first, so a missing offer yields false instead of a
            // NullPointerException.
            final boolean isPrimeDownload = titleOffer != null && titleOffer.isPrimeSubscription();
            setIsPrimeDownload(isPrimeDownload);
            // When the flag is false, both offer fields fall back: the offer identifier to null
            // and the end to UNKNOWN_RATING (-1). titleOffer is only dereferenced when
            // isPrimeDownload is true, which implies it is non-null.
            setPrimeOfferAsin(isPrimeDownload ? titleOffer.getItemOwnership().getAsin() : null);
            setPrimeOfferEnd(isPrimeDownload ? titleOffer.getOfferEnd() : UNKNOWN_RATING);

            // The float result widens to double when stored in mAmazonAverageRating.
            final float convertedRating = GeneralUtils.convertAmazonRatingToRatingBarScale(item.getAmazonRatings());
            setAmazonRatings(convertedRating, item.getAmazonRatingsCount());

            setShowHdEmblem(item.showHdEmblem());
            setShowPrimeEmblem(item.showPrimeEmblem());

            setDirectors(item.getDirectors());
            setStarringCast(item.getStarringCast());
            setReleaseDateMillis(item.getReleaseDate());
            setSynopsis(item.getSynopsis());
            setMpaaRating(item.getMPAARating());

            return build();
        }


    }

    /**
     * Carries a field-for-field copy of the model through Java serialization. mHasPrimeOwnership,
     * mHasHdOffer and mHasPrimeOffer map one to one onto mIsPrimeDownload, mShowHdEmblem and
     * mShowPrimeEmblem. mHashCode is not carried and is recomputed on demand.
     */
    @Immutable
    private static class SerializationProxy implements Serializable {
        private final String mAsin;
        private final String mTitle;
        private final String mDescription;
        private final ContentType mContentType;
        private final String mRawImageUrl;
        private final boolean mIsAdultContent;
        private final boolean mHasPrimeOwnership;
        private final String mPrimeOfferAsin;
        private final long mPrimeOfferEnd;
        private final double mAmazonAverageRating;
        private final int mAmazonRatingsCount;
        private final double mImdbRating;
        private final boolean mHasHdOffer;
        private final boolean mHasPrimeOffer;
        private final boolean mHasServerSideDescription;
        private final String mRefMarker;
        /**
         * Holds the model's own list reference; the list object must itself be serializable for
         * the stream to be written.
         */
        private final List<String> mDirectors;
        private final String mStarringCast;
        private final long mReleaseDateMillis;
        private final String mSynopsis;
        private final String mMpaaRating;

        private SerializationProxy(final CoverArtTitleModel model) {
            mAsin = model.mAsin;
            mTitle = model.mTitle;
            mDescription = model.mDescription;
            mContentType = model.mContentType;
            mRawImageUrl = model.mRawImageUrl;
            mIsAdultContent = model.mIsAdultContent;
            mHasPrimeOwnership = model.mIsPrimeDownload;
            mPrimeOfferAsin = model.mPrimeOfferAsin;
            mPrimeOfferEnd  = model.mPrimeOfferEnd;
            mAmazonAverageRating = model.mAmazonAverageRating;
            mAmazonRatingsCount = model.mAmazonRatingsCount;
            mImdbRating = model.mImdbRating;
            mHasHdOffer = model.mShowHdEmblem;
            mHasPrimeOffer = model.mShowPrimeEmblem;
            mHasServerSideDescription = model.mHasServerSideDescription;
            mRefMarker = model.mRefMarker;
            mDirectors = model.mDirectors;
            mStarringCast = model.mStarringCast;
            mReleaseDateMillis = model.mReleaseDateMillis;
            mSynopsis = model.mSynopsis;
            mMpaaRating = model.mMpaaRating;
        }

        /**
         * Rebuilds the model through the validating constructor, so a stream with a missing or
         * empty required field throws instead of producing an invalid instance.
         */
        private Object readResolve() {
            return new CoverArtTitleModel(mAsin, mTitle, mDescription, mContentType, mRawImageUrl,  mIsAdultContent,
                                          mHasPrimeOwnership, mPrimeOfferAsin, mPrimeOfferEnd, mAmazonAverageRating, mAmazonRatingsCount,
                                          mImdbRating,
                                          mHasHdOffer, mHasPrimeOffer, mHasServerSideDescription,  mRefMarker,
                                          mDirectors,  mStarringCast, mReleaseDateMillis, mSynopsis, mMpaaRating);
        }

        /**
         * Changing this value makes previously serialized proxies fail to deserialize with
         * InvalidClassException.
         */
        private static final long serialVersionUID = -4325772489162598906L;
    }
}
