package com.amazon.avod.core.purchase;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * An {@link ContentOffer} value type that represents a content item in a SUBSCRIBABLE state.
 */
@Immutable
public class SubscribableOffer extends ContentOffer {

    private final SubscriptionType mSubscriptionType;

    private SubscribableOffer(@Nonnull final String asin, @Nonnull final Format offerFormat,
                              @Nonnull final Type offerType, @Nonnull final ContentType contentType,
                              final boolean hasEncodes, final int price,
                              @Nonnull final SubscriptionType subscriptionType) {
        super(asin, offerFormat, offerType, contentType, hasEncodes, price);
        // Checked in the constructor as well as in build, so a SubscribableOffer always carries a
        // subscription type.
        mSubscriptionType = Preconditions.checkNotNull(subscriptionType);
    }

    /**
     * @return The {@link SubscriptionType} of the subscribable offer.
     */
    @Nonnull
    public SubscriptionType getSubscriptionType() {
        return mSubscriptionType;
    }

    /**
     * The possible values for the {@link SubscribableOffer}.
     */
    public enum SubscriptionType {
        /**
         * PRIME is the only constant, so isPrime is true for every non-null value.
         */
        PRIME;

        public boolean isPrime() {
            return this == PRIME;
        }
    }

    public static final class Builder extends ContentOffer.Builder<SubscribableOffer, Builder> {

        private SubscriptionType mSubscriptionType;

        private Builder() {}

        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Sets the {@link SubscriptionType} of the subscribable offer.
         * @param subscriptionType The {@link SubscriptionType} of the subscribable offer.
         * @return This builder object.
         */
        @Nonnull
        public Builder setSubscriptionType(@Nonnull final SubscriptionType subscriptionType) {
            mSubscriptionType = Preconditions.checkNotNull(subscriptionType);
            return this;
        }

        @Nonnull
        @Override
        public SubscribableOffer build() {
            validateContentOfferPreconditions();
            // There is no default subscription type. The transformer always sets PRIME; any other
            // caller must set it or build throws IllegalStateException.
            Preconditions.checkState(mSubscriptionType != null, "SubscriptionType cannot be null");
            return new SubscribableOffer(mAsin, mOfferFormat, mOfferType, mContentType,
                    mHasEncodes, mPrice, mSubscriptionType);
        }
    }
}
