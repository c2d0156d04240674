package com.amazon.avod.core.purchase;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A {@link ContentOffer} value type that represents a content item in a RENTABLE state.
 */
@Immutable
public class RentableOffer extends ContentOffer {

    private final String mPurchaseText;
    private final long mRentalPeriod;

    private RentableOffer(@Nonnull final String asin, @Nonnull final Format offerFormat,
                          @Nonnull final Type offerType, @Nonnull final ContentType contentType,
                          final boolean hasEncodes, final int price, @Nonnull final String purchaseText,
                          final long rentalPeriod) {
        super(asin, offerFormat, offerType, contentType, hasEncodes, price);
        mPurchaseText = Preconditions.checkNotNull(purchaseText);
        // Zero is accepted and no upper bound is enforced; negatives are rejected by the builder.
        mRentalPeriod = rentalPeriod;
    }

    /**
     * @return The localized purchase text for the item.
     */
    @Nonnull
    public String getPurchaseText() {
        return mPurchaseText;
    }

    /**
     * @return The time before the item expires after start.
     */
    public long getRentalPeriod() {
        return mRentalPeriod;
    }

    public static final class Builder extends ContentOffer.Builder<RentableOffer, Builder> {

        private String mPurchaseText;
        private Long mRentalPeriod;

        private Builder() {}

        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Sets the localized purchase text for the item.
         * @param purchaseText The localized purchase text for the item.
         *        May not be null.
         * @return This builder object.
         */
        @Nonnull
        public Builder setPurchaseText(@Nonnull final String purchaseText) {
            mPurchaseText = Preconditions.checkNotNull(purchaseText);
            return this;
        }

        /**
         * Sets the time before the item expires after start.
         * @param rentalPeriod The time before the item expires after start. Must not be negative.
         *        May not be null.
         * @return This builder object.
         */
        @Nonnull
        public Builder setRentalPeriod(final Long rentalPeriod) {
            // The null check runs first, so the comparison below never unboxes a null.
            mRentalPeriod = Preconditions.checkNotNull(rentalPeriod);
            Preconditions.checkArgument(rentalPeriod >= 0);
            return this;
        }

        @Nonnull
        @Override
        public RentableOffer build() {
            validateContentOfferPreconditions();
            Preconditions.checkState(mPurchaseText != null, "Purchase text cannot be null");
            // An unset rental period ends in a NullPointerException from unboxing here, not an
            // IllegalStateException with a message.
            Preconditions.checkState(mRentalPeriod >= 0);
            return new RentableOffer(mAsin, mOfferFormat, mOfferType, mContentType,
                    mHasEncodes, mPrice, mPurchaseText, mRentalPeriod);
        }
    }
}
