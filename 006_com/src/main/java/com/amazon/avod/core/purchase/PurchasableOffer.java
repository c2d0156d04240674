package com.amazon.avod.core.purchase;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * An {@link ContentOffer} value type that represents a content item in a PURCHASABLE state.
 */
@Immutable
public class PurchasableOffer extends ContentOffer {

    private final String mPurchaseText;

    private PurchasableOffer(@Nonnull final String asin, @Nonnull final Format offerFormat,
                             @Nonnull final Type offerType, @Nonnull final ContentType contentType,
                             final boolean hasEncodes, final int price, @Nonnull final String purchaseText) {
        super(asin, offerFormat, offerType, contentType, hasEncodes, price);
        // The constructor is private, so instances come only from Builder.build, which has already
        // checked every field.
        mPurchaseText = Preconditions.checkNotNull(purchaseText);
    }

    /**
     * @return The localized purchase text associated with purchasing the content item.
     */
    @Nonnull
    public String getPurchaseText() {
        return mPurchaseText;
    }

    /**
     * All base fields plus purchase text must be set before build, which otherwise throws
     * IllegalStateException.
     */
    public static final class Builder extends ContentOffer.Builder<PurchasableOffer, Builder> {

        private String mPurchaseText;

        private Builder() {}

        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Sets the localized purchase text associated with purchasing the content item.
         * @param purchaseText The localized purchase text associated with purchasing the content item.
         *        May not be null.
         * @return This builder object.
         */
        @Nonnull
        public Builder setPurchaseText(@Nonnull final String purchaseText) {
            // Returns this directly because the concrete builder type is already known here.
            mPurchaseText = Preconditions.checkNotNull(purchaseText);
            return this;
        }

        @Nonnull
        @Override
        public PurchasableOffer build() {
            validateContentOfferPreconditions();
            Preconditions.checkState(mPurchaseText != null, "Purchase text cannot be null");
            return new PurchasableOffer(mAsin, mOfferFormat, mOfferType, mContentType, mHasEncodes, mPrice,
                    mPurchaseText);
        }
    }
}
