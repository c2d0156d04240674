package com.amazon.avod.core.purchase;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A value type that represents the purchasable offer aspects
 * associated with a piece of title content.
 */
public abstract class ContentOffer {

    private final String mAsin;
    private final Format mOfferFormat;
    private final Type mOfferType;
    private final ContentType mContentType;
    private final boolean mHasEncodes;
    private final int mPrice;

    /**
     * Initialize a new {@link ContentOffer} value type.
     * @param asin The unique id for this ContentOffer. May not be null.
     * @param offerFormat The video format (SD, HD) of the content associated with the
     *        ContentOffer. May not be null.
     * @param offerType The {@link Type} of this ContentOffer. May not be null.
     * @param contentType The {@link ContentType} of the content. May not be null.
     * @param hasEncodes True if the content associated with the ContentOffer is
     *        available for streaming.
     * @param price The price associated with the ContentOffer.
     */
    protected ContentOffer(@Nonnull final String asin, @Nonnull final Format offerFormat, @Nonnull final Type offerType,
                           @Nonnull final ContentType contentType, final boolean hasEncodes, final int price) {
        // Every reference field is checked here as well, so an instance cannot hold nulls even if
        // a subclass builder skips validation.
        mAsin = Preconditions.checkNotNull(asin);
        mOfferFormat = Preconditions.checkNotNull(offerFormat);
        mOfferType = Preconditions.checkNotNull(offerType);
        mContentType = Preconditions.checkNotNull(contentType);
        mHasEncodes = hasEncodes;
        mPrice = price;
    }

    /**
     * @return The unique id for this ContentOffer.
     */
    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    /**
     * @return The video format (SD, HD) of the content associated with the ContentOffer.
     */
    @Nonnull
    public Format getOfferFormat() {
        return mOfferFormat;
    }

    /**
     * @return The {@link Type} of this ContentOffer.
     */
    @Nonnull
    public Type getOfferType() {
        return mOfferType;
    }

    /**
     * @return The {@link ContentType} of the content associated with the ContentOffer.
     */
    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * @return True if the content associated with the ContentOffer is available for streaming.
     */
    public boolean hasEncodes() {
        return mHasEncodes;
    }

    /**
     * @return The price associated with the ContentOffer.
     */
    public int getPrice() {
        return mPrice;
    }

    /**
     * The offer format.
     */
    public enum Format {
        SD,
        HD;

        /**
         * Keys must match the constant names exactly. Lookup is case-sensitive, so "hd" gives
         * null.
         */
        private static final ImmutableMap<String, Format> FORMATS = new ImmutableMap.Builder<String, Format>()
                .put("SD", SD)
                .put("HD", HD)
                .build();

        public boolean isSD() {
            return this == SD;
        }

        public boolean isHD() {
            return this == HD;
        }

        /**
         * Returns null for a null or unknown string rather than throwing as Enum.valueOf would.
         * Callers must handle the null.
         */
        @Nullable
        public static Format lookup(final String value) {
            if (value != null && FORMATS.containsKey(value)) {
                return FORMATS.get(value);
            }

            return null;
        }
    }

    /**
     * The various offer types that may be associated with a {@link ContentOffer}.
     */
    public enum Type {
        PURCHASE,
        RENTAL,
        SUBSCRIPTION,
        TV_PASS,
        AD_SUPPORTED,
        SEASON_PURCHASE,
        SEASON_RENTAL;

        /**
         * Keep in step with the constants above: a constant with no entry here can never be
         * returned by lookup.
         */
        private static final ImmutableMap<String, Type> TYPES = new ImmutableMap.Builder<String, Type>()
                .put("PURCHASE", PURCHASE)
                .put("RENTAL", RENTAL)
                .put("SUBSCRIPTION", SUBSCRIPTION)
                .put("TV_PASS", TV_PASS)
                .put("AD_SUPPORTED", AD_SUPPORTED)
                .put("SEASON_PURCHASE", SEASON_PURCHASE)
                .put("SEASON_RENTAL", SEASON_RENTAL)
                .build();

        public boolean isPurchase() {
            return this == PURCHASE;
        }

        public boolean isRental() {
            return this == RENTAL;
        }

        public boolean isSubscription() {
            return this == SUBSCRIPTION;
        }

        public boolean isTVPass() {
            return this == TV_PASS;
        }

        public boolean isAdSupported() {
            return this == AD_SUPPORTED;
        }

        public boolean isSeasonPurchase() {
            return this == SEASON_PURCHASE;
        }

        public boolean isSeasonRental() {
            return this == SEASON_RENTAL;
        }

        @Nullable
        public static Type lookup(final String value) {
            if (value != null && TYPES.containsKey(value)) {
                return TYPES.get(value);
            }
            return null;
        }
    }

    /**
     * A builder for the {@link ContentOffer} class.
     * @param <C> The {@link ContentOffer} type returned by the builder.
     * @param <B> The concrete builder type.
     */
    public abstract static class Builder<C extends ContentOffer, B extends Builder<C, B>> {

        /**
         * Boxed types let validateContentOfferPreconditions tell an unset flag or price apart from
         * false or zero.
         */
        protected String mAsin;
        protected Format mOfferFormat;
        protected Type mOfferType;
        protected ContentType mContentType;
        protected Boolean mHasEncodes;
        protected Integer mPrice;

        protected Builder() {}

        /**
         * Sets the unique id for this ContentOffer.
         * @param asin The unique id for this ContentOffer. May not be null.
         * @return This builder object.
         */
        @Nonnull
        public B setAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin);
            return getThis();
        }

        /**
         * Sets the video format (SD, HD) of the content associated with the ContentOffer.
         * @param offerFormat The video format (SD, HD) of the content associated with the
         *        ContentOffer. May not be null.
         * @return This builder object.
         */
        @Nonnull
        public B setOfferFormat(@Nonnull final Format offerFormat) {
            mOfferFormat = Preconditions.checkNotNull(offerFormat);
            return getThis();
        }

        /**
         * Sets the {@link Type} of this ContentOffer.
         * @param offerType The {@link Type} of this ContentOffer. May not be null.
         * @return This builder object.
         */
        @Nonnull
        public B setOfferType(@Nonnull final Type offerType) {
            mOfferType = Preconditions.checkNotNull(offerType);
            return getThis();
        }

        /**
         * Sets the {@link ContentType} of the content associated with the ContentOffer.
         * @param contentType The {@link ContentType} of the content associated with the ContentOffer.
         *        May not be null.
         * @return This builder object.
         */
        @Nonnull
        public B setContentType(@Nonnull final ContentType contentType) {
            mContentType = Preconditions.checkNotNull(contentType);
            return getThis();
        }

        /**
         * Sets the flag indicating if the content associated with the ContentOffer is
         * available for streaming.
         * @param hasEncodes The flag indicating if the content associated with the ContentOffer is
         *        available for streaming.
         * @return This builder object.
         */
        @Nonnull
        public B setHasEncodes(final Boolean hasEncodes) {
            mHasEncodes = Preconditions.checkNotNull(hasEncodes);
            return getThis();
        }

        /**
         * Sets the price associated with the ContentOffer.
         * @param price The price associated with the ContentOffer.
         * @return This builder object.
         */
        @Nonnull
        public B setPrice(final Integer price) {
            mPrice = Preconditions.checkNotNull(price);
            return getThis();
        }

        /**
         * Builds the current {@link ContentOffer} by assigning the correct values to that object.
         * @return The built {@link ContentOffer}.
         */
        @Nonnull
        public abstract C build();

        /**
         * Subclass build methods must call this before constructing. The fields are boxed while
         * the constructor takes primitives, so an unset flag or price would otherwise surface as a
         * NullPointerException during unboxing instead of an IllegalStateException with a message.
         */
        protected void validateContentOfferPreconditions() {
            Preconditions.checkState(mAsin != null, "Asin cannot be null");
            Preconditions.checkState(mOfferFormat != null, "OfferFormat cannot be null");
            Preconditions.checkState(mOfferType != null, "OfferType cannot be null");
            Preconditions.checkState(mContentType != null, "ContentType cannot be null");
            Preconditions.checkState(mHasEncodes != null, "HasEncodes cannot be null");
            Preconditions.checkState(mPrice != null, "Price cannot be null");
        }

        /**
         * The cast holds only while each subclass passes itself as B. It lets base setters return
         * the concrete builder, so subclass-only setters can follow in the same chain.
         */
        @SuppressWarnings("unchecked")
        @Nonnull
        private B getThis() {
            return (B) this;
        }
    }
}
