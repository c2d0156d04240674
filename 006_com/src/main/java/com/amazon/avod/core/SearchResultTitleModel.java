/*
 * Holds one search-result title as a fixed set of values that are checked once and never change
 * afterwards. Callers get a Builder from newBuilder(), set values through chained setters, and
 * call build(). build() passes every value to the private constructor, which rejects bad input
 * with IllegalArgumentException or NullPointerException. The constructor also copies the directors
 * list and splits the comma-separated cast string into a list. equals and hashCode compare the
 * identity, descriptive, rating and price fields but not the six boolean flags, and the hash is
 * computed lazily on first use.
 */
package com.amazon.avod.core;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.SubscriptionInfo;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable model of a title and some additional information found in a search result.
 */
@Immutable
public class SearchResultTitleModel {
    /**
     * Guaranteed non-null and non-empty by the constructor check.
     */
    private final String mAsin;
    private final String mTitle;
    /**
     * Not validated, so any int is kept; the Builder supplies -1 when no season number is set.
     */
    private final int mSeasonNumber;
    private final String mSynopsis;
    /**
     * Never null: a null directors list becomes an empty list.
     */
    private final ImmutableList<String> mDirectors;
    /**
     * Built from one comma-separated string; empty when that string is null or empty.
     */
    private final ImmutableList<String> mStarringCast;
    private final ContentType mContentType;
    /**
     * Not validated; the Builder supplies 0 when no date is set.
     */
    private final long mReleaseDateInMicros;
    /**
     * Either null or a non-empty string, never "".
     */
    private final String mRawImageUrl;
    private final SubscriptionInfo mSubscription;
    private final String mMPAARating;
    /**
     * Kept within 0 to 50 inclusive by the constructor.
     */
    private final int mAmazonRating;
    private final int mAmazonRatingCount;
    /**
     * The six boolean flags from here down are left out of equals and hashCode, so two models
     * differing only in a flag compare equal.
     */
    private final boolean mHasSubtitles;
    private final boolean mHasXray;
    private final boolean mIsAdultContent;
    private final boolean mHasAvodOffer;
    private final boolean mShowHdEmblem;
    private final boolean mShowPrimeEmblem;
    /**
     * Both price fields are required and never null.
     */
    private final PriceAndFormat mLowestPurchasePriceAndFormat;
    private final PriceAndFormat mLowestRentalPriceAndFormat;
    /**
     * Lazily filled by hashCode(); 0 means the hash has not been computed yet.
     */
    private int mHashCode;

    /**
     * The only way to create a model, since the constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Called only from Builder.build(); this is where every rule on the fields is enforced.
     */
    private SearchResultTitleModel(final String asin,
                                  final String title,
                                  final int seasonNumber,
                                  final String synopsis,
                                  final List<String> directors,
                                  final String starringCast,
                                  final ContentType contentType,
                                  final long releaseDateInMicros,
                                  final String rawImageUrl,
                                  final SubscriptionInfo subscription,
                                  final String mpaaRating,
                                  final int amazonRating,
                                  final int amazonRatingCount,
                                  final boolean hasSubtitles,
                                  final boolean hasXray,
                                  final boolean isAdultContent,
                                  final boolean hasAvodOffer,
                                  final boolean showHdEmblem,
                                  final boolean showPrimeEmblem,
                                  final PriceAndFormat lowestPurchasePriceAndFormat,
                                  final PriceAndFormat lowestRentalPriceAndFormat) {

        // A null or empty ASIN fails here with IllegalArgumentException.
        checkArgument(!Strings.isNullOrEmpty(asin),
                "Asin cannot be null or empty [%s]", toString());
        // Null is allowed and skips the check; only an empty string fails.
        checkArgument(rawImageUrl != null ? !rawImageUrl.isEmpty() : true,
                "RawImageUrl cannot be an empty string [%s]", toString());
        // Inclusive range: 0 and 50 pass, but 51 fails, and so does the Builder's default of -1
        // when setAmazonRating was never called.
        checkArgument(amazonRating >= 0 && amazonRating <= 50,
                "AmazonRating is out of bounds %s [%s]",
                amazonRating, toString());
        // The Builder's default of -1 fails here, so setAmazonRatingCount must be called before
        // build().
        checkArgument(amazonRatingCount >= 0,
                "AmazonRatingCount cannot be negative %s [%s]",
                amazonRatingCount, toString());

        mAsin = asin;
        // checkNotNull returns its argument, so validation and assignment happen in one step; a
        // null title throws NullPointerException.
        mTitle = checkNotNull(title, "Title cannot be null [%s]", toString());
        mSeasonNumber = seasonNumber;
        mSynopsis = synopsis;
        // A null list is turned into an empty list so that getDirectors() never returns null.
        if (directors == null) {
            mDirectors = ImmutableList.of();
        } else {
            // copyOf takes a snapshot, so later changes to the caller's list do not reach the
            // model; a null element inside the list throws NullPointerException.
            mDirectors = ImmutableList.copyOf(directors);
        }

        // Null and "" both give an empty cast list rather than a list holding one empty name.
        if (Strings.isNullOrEmpty(starringCast)) {
            mStarringCast = ImmutableList.of();
        } else {
            // The split does not trim or drop empties: "A, B" gives ["A", " B"] and "A,,B" gives
            // ["A", "", "B"].
            mStarringCast = ImmutableList.copyOf(Splitter.on(",").split(starringCast));
        }

        // Content type, subscription and MPAA rating are all required and throw
        // NullPointerException when missing.
        mContentType = checkNotNull(contentType, "ContentType cannot be null [%s]", toString());
        mReleaseDateInMicros = releaseDateInMicros;
        mRawImageUrl = rawImageUrl;
        mSubscription = checkNotNull(subscription, "Subscription cannot be null [%s]", toString());
        mMPAARating = checkNotNull(mpaaRating, "MPAARating cannot be null [%s]", toString());
        mAmazonRating = amazonRating;
        mAmazonRatingCount = amazonRatingCount;
        mHasSubtitles = hasSubtitles;
        mHasXray = hasXray;
        mIsAdultContent = isAdultContent;
        mHasAvodOffer = hasAvodOffer;
        mShowHdEmblem = showHdEmblem;
        mShowPrimeEmblem = showPrimeEmblem;
        // Both price-and-format values must be set on the Builder, or build() throws
        // NullPointerException.
        mLowestPurchasePriceAndFormat = checkNotNull(lowestPurchasePriceAndFormat, "Lowest purchase price and format cannot be null", toString());
        mLowestRentalPriceAndFormat = checkNotNull(lowestRentalPriceAndFormat, "Lowest rental price and format cannot be null", toString());
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Nullable
    public String getSynopsis() {
        return mSynopsis;
    }

    @Nonnull
    public ImmutableList<String> getDirectors() {
        // The returned list is immutable, so callers cannot change the model through it.
        return mDirectors;
    }

    /**
     * @return The starring cast, split from a comma separated list.
     */
    @Nonnull
    public ImmutableList<String> getStarringCast() {
        return mStarringCast;
    }

    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * @return The date of release provided in micro seconds.
     */
    public long getReleaseDateInMicros() {
        return mReleaseDateInMicros;
    }

    /**
     * @return may be null.
     */
    @Nullable
    public String getRawImageUrl() {
        return mRawImageUrl;
    }

    @Nonnull
    public SubscriptionInfo getSubscription() {
        return mSubscription;
    }

    @Nonnull
    public String getMPAARating() {
        return mMPAARating;
    }

    /**
     * @return The Amazon star rating out of 50.
     */
    public int getAmazonRating() {
        return mAmazonRating;
    }

    /**
     * @return The Amazon feedback count.
     */
    public int getAmazonRatingCount() {
        return mAmazonRatingCount;
    }

    /**
     * @return Whether the content has subtitles.
     */
    public boolean hasSubtitles() {
        return mHasSubtitles;
    }

    /**
     * @return Whether the content has X-ray.
     */
    public boolean hasXray() {
        return mHasXray;
    }

    /**
     * @return Whether the content is adult.
     */
    public boolean isAdultContent() {
        return mIsAdultContent;
    }

    /**
     * @return Whether it has AVOD offer.
     */
    public boolean hasAvodOffer() {
        return mHasAvodOffer;
    }

    public boolean showHdEmblem() {
        return mShowHdEmblem;
    }

    public boolean showPrimeEmblem() {
        return mShowPrimeEmblem;
    }

    @Nonnull
    public PriceAndFormat getLowestRentalPriceAndFormat() {
        return mLowestRentalPriceAndFormat;
    }

    @Nonnull
    public PriceAndFormat getLowestPurchasePriceAndFormat() {
        return mLowestPurchasePriceAndFormat;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SearchResultTitleModel)) {
            return false;
        }

        SearchResultTitleModel searchResultTitleViewModel = (SearchResultTitleModel) obj;
        // Compares the same fields that hashCode uses, which keeps equal objects with equal
        // hashes; primitive values are boxed for Objects.equal.
        return Objects.equal(searchResultTitleViewModel.getAsin(), getAsin())
                && Objects.equal(searchResultTitleViewModel.getRawImageUrl(), getRawImageUrl())
                && Objects.equal(searchResultTitleViewModel.getTitle(), getTitle())
                && Objects.equal(searchResultTitleViewModel.getSeasonNumber(), getSeasonNumber())
                && Objects.equal(searchResultTitleViewModel.getSynopsis(), getSynopsis())
                && Objects.equal(searchResultTitleViewModel.getDirectors(), getDirectors())
                && Objects.equal(searchResultTitleViewModel.getStarringCast(), getStarringCast())
                && Objects.equal(searchResultTitleViewModel.getContentType(), getContentType())
                && Objects.equal(searchResultTitleViewModel.getReleaseDateInMicros(), getReleaseDateInMicros())
                && Objects.equal(searchResultTitleViewModel.getSubscription(), getSubscription())
                && Objects.equal(searchResultTitleViewModel.getMPAARating(), getMPAARating())
                && Objects.equal(searchResultTitleViewModel.getAmazonRating(), getAmazonRating())
                && Objects.equal(searchResultTitleViewModel.getAmazonRatingCount(), getAmazonRatingCount())
                && Objects.equal(searchResultTitleViewModel.getLowestPurchasePriceAndFormat(), getLowestPurchasePriceAndFormat())
                && Objects.equal(searchResultTitleViewModel.getLowestRentalPriceAndFormat(), getLowestRentalPriceAndFormat());
    }

    @Override
    public int hashCode() {
        // If the computed hash happens to be 0, it is recomputed on every call; the result is the
        // same each time because the fields never change.
        if (mHashCode == 0) {
            mHashCode = Objects.hashCode(
                    getAsin(),
                    getRawImageUrl(),
                    getTitle(),
                    getSeasonNumber(),
                    getSynopsis(),
                    getDirectors(),
                    getStarringCast(),
                    getContentType(),
                    getReleaseDateInMicros(),
                    getSubscription(),
                    getMPAARating(),
                    getAmazonRating(),
                    getAmazonRatingCount(),
                    getLowestPurchasePriceAndFormat(),
                    getLowestRentalPriceAndFormat());
        }

        return mHashCode;
    }

    @Override
    public String toString() {
        // Shows only the ASIN and title, enough to identify a model in logs and in the
        // constructor's failure messages.
        return String.format("SearchResultTitleModel[asin=%s, title=%s]", mAsin, mTitle);
    }

    /**
     * Builds a {@link com.amazon.avod.core.SearchResultTitleModel}.
     */
    public static class Builder {
        private String mAsin;
        private String mTitle;
        /**
         * Default season number when none is set; it passes through to the model unchecked.
         */
        private int mSeasonNumber = -1;
        private String mSynopsis;
        /**
         * Holds the caller's list reference until build() copies it.
         */
        private List<String> mDirectors;
        private String mStarringCast;
        private ContentType mContentType;
        /**
         * Defaults to 0 when never set.
         */
        private long mReleaseDateInMicros;
        private String mRawImageUrl;
        private SubscriptionInfo mSubscription;
        private String mMPAARating;
        /**
         * A default of -1 is outside the allowed 0 to 50 range, so build() throws unless a rating
         * is set.
         */
        private int mAmazonRating = -1;
        /**
         * A default of -1 fails the non-negative check, so a count must be set before build().
         */
        private int mAmazonRatingCount = -1;
        private boolean mHasSubtitles;
        private boolean mHasXray;
        private boolean mIsAdultContent;
        private boolean mHasAvodOffer;
        private boolean mShowHdEmblem;
        private boolean mShowPrimeEmblem;
        private PriceAndFormat mLowestPurchasePriceAndFormat;
        private PriceAndFormat mLowestRentalPriceAndFormat;

        /**
         * Private, so builders come only from SearchResultTitleModel.newBuilder().
         */
        private Builder() {}

        /**
         * @see SearchResultTitleModel#getAsin()
         */
        public Builder setAsin(final String asin) {
            mAsin = asin;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getTitle()
         */
        public Builder setTitle(final String title) {
            mTitle = title;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getSeasonNumber()
         */
        public Builder setSeasonNumber(final int seasonNumber) {
            mSeasonNumber = seasonNumber;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getSynopsis()
         */
        public Builder setSynopsis(final String synopsis) {
            mSynopsis = synopsis;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getDirectors()
         */
        public Builder setDirectors(final List<String> directors) {
            // No copy is made here; the copy happens at build(), so changes to the list before
            // build() are included.
            mDirectors = directors;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getStarringCast()
         */
        public Builder setStarringCast(final String starringCast) {
            // Takes the raw comma-separated string; splitting happens only in the constructor.
            mStarringCast = starringCast;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getContentType()
         */
        public Builder setContentType(final ContentType contentType) {
            mContentType = contentType;
            return this;
        }

        /**
         * @param releaseDateInMicros The release date in micro seconds.
         * @see SearchResultTitleModel#getReleaseDateInMicros()
         */
        public Builder setReleaseDateInMicros(final long releaseDateInMicros) {
            mReleaseDateInMicros = releaseDateInMicros;
            return this;
        }

        /**
         * @param rawImageUrl may be null.
         * @see SearchResultTitleModel#getRawImageUrl()
         */
        public Builder setRawImageUrl(final String rawImageUrl) {
            mRawImageUrl = rawImageUrl;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getSubscription()
         */
        public Builder setSubscription(final SubscriptionInfo subscription) {
            mSubscription = subscription;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getMPAARating()
         */
        public Builder setMPAARating(final String mpaaRating) {
            mMPAARating = mpaaRating;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getAmazonRating()
         */
        public Builder setAmazonRating(final int amazonRating) {
            // Not checked here; a value outside 0 to 50 is rejected only when build() runs.
            mAmazonRating = amazonRating;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getAmazonRatingCount()
         */
        public Builder setAmazonRatingCount(final int amazonRatingCount) {
            mAmazonRatingCount = amazonRatingCount;
            return this;
        }

        /**
         * @see SearchResultTitleModel#hasSubtitles()
         */
        public Builder setHasSubtitles(final boolean hasSubtitles) {
            mHasSubtitles = hasSubtitles;
            return this;
        }

        /**
         * @see SearchResultTitleModel#hasXray()
         */
        public Builder setHasXray(final boolean hasXray) {
            mHasXray = hasXray;
            return this;
        }

        /**
         * @see SearchResultTitleModel#isAdultContent()
         */
        public Builder setIsAdultContent(final boolean isAdultContent) {
            mIsAdultContent = isAdultContent;
            return this;
        }

        /**
         * @see SearchResultTitleModel#hasAvodOffer()
         */
        public Builder setHasAvodOffer(final boolean hasAvodOffer) {
            this.mHasAvodOffer = hasAvodOffer;
            return this;
        }

        /**
         * @see SearchResultTitleModel#showHdEmblem()
         */
        public Builder setShowHdEmblem(final boolean showHdEmblem) {
            mShowHdEmblem = showHdEmblem;
            return this;
        }

        /**
         * @see SearchResultTitleModel#showPrimeEmblem()
         */
        public Builder setShowPrimeEmblem(final boolean hasPrimeOffer) {
            mShowPrimeEmblem = hasPrimeOffer;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getLowestPurchasePriceAndFormat()
         */
        public Builder setLowestPurchasePriceAndFormat(final PriceAndFormat lowestPurchasePriceAndFormat) {
            this.mLowestPurchasePriceAndFormat = lowestPurchasePriceAndFormat;
            return this;
        }

        /**
         * @see SearchResultTitleModel#getLowestRentalPriceAndFormat()
         */
        public Builder setLowestRentalPriceAndFormat(final PriceAndFormat lowestRentalPriceAndFormat) {
            this.mLowestRentalPriceAndFormat = lowestRentalPriceAndFormat;
            return this;
        }

        /**
         * @return An immutable model.
         */
        public SearchResultTitleModel build() {
            // Each call makes a new model from the builder's current values, so one builder can
            // build several models; every check runs here and may throw.
            return new SearchResultTitleModel(mAsin,
                                              mTitle,
                                              mSeasonNumber,
                                              mSynopsis,
                                              mDirectors,
                                              mStarringCast,
                                              mContentType,
                                              mReleaseDateInMicros,
                                              mRawImageUrl,
                                              mSubscription,
                                              mMPAARating,
                                              mAmazonRating,
                                              mAmazonRatingCount,
                                              mHasSubtitles,
                                              mHasXray,
                                              mIsAdultContent,
                                              mHasAvodOffer,
                                              mShowHdEmblem,
                                              mShowPrimeEmblem,
                                              mLowestPurchasePriceAndFormat,
                                              mLowestRentalPriceAndFormat);
        }
    }
}
