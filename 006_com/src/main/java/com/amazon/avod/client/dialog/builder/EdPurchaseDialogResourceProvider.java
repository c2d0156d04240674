/*
 * Reuses the default purchase dialog resources but swaps in alternative signup and
 * additional-purchase strings. It adds per-offer label view IDs and turns off offer message text.
 * Labels come from a static map keyed only by offer type and content type, so the offer's format
 * plays no part. Layouts and button IDs are inherited unchanged from
 * DefaultPurchaseDialogResourceProvider.
 */
package com.amazon.avod.client.dialog.builder;

import com.amazon.avod.R;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

public class EdPurchaseDialogResourceProvider extends DefaultPurchaseDialogResourceProvider {

    /**
     * Movies and episodes share one label per offer type, while seasons have their own. For
     * example (PURCHASE, SEASON) gives season_purchase_title. There are no subscription entries,
     * so subscription offers get -1.
     */
    private static final Map<OfferLabelResourceKey, Integer> OFFER_LABEL_RESOURCE_MAPPING =
        ImmutableMap.<OfferLabelResourceKey, Integer>builder()
          .put(new OfferLabelResourceKey(ContentOffer.Type.RENTAL, ContentType.MOVIE), R.id.rental_title)
          .put(new OfferLabelResourceKey(ContentOffer.Type.RENTAL, ContentType.EPISODE), R.id.rental_title)
          .put(new OfferLabelResourceKey(ContentOffer.Type.RENTAL, ContentType.SEASON), R.id.season_rental_title)
          .put(new OfferLabelResourceKey(ContentOffer.Type.PURCHASE, ContentType.MOVIE), R.id.purchase_title)
          .put(new OfferLabelResourceKey(ContentOffer.Type.PURCHASE, ContentType.EPISODE), R.id.purchase_title)
          .put(new OfferLabelResourceKey(ContentOffer.Type.PURCHASE, ContentType.SEASON), R.id.season_purchase_title)
          .build();

    @Override
    public int getPrimeSignupTitleTextId() {
        return R.string.prime_upsell_title_message_tv;
    }

    @Override
    public int getPrimeSignupButtonTextId() {
        return R.string.prime_upsell_btn_message_tv;
    }

    @Override
    public int getPurchaseDisplayText() {
        return R.string.additional_purchase_option_tv;
    }

    @Override
    public int getButtonLabelIdForOffer(@Nonnull final ContentOffer contentOffer) {
        Preconditions.checkNotNull(contentOffer, "ContentOffer cannot be null");

        // The key constructor throws NullPointerException if the offer's type or content type is
        // null, before any lookup.
        final OfferLabelResourceKey key =
                new OfferLabelResourceKey(contentOffer.getOfferType(), contentOffer.getContentType());

        // Map.get returns null for an absent key instead of throwing, so no containsKey check is
        // needed here.
        final Integer resourceId = OFFER_LABEL_RESOURCE_MAPPING.get(key);

        // Null becomes -1, the same no-label value the parent class returns.
        return (resourceId == null) ? -1 : resourceId;
    }

    @Override
    public int getOfferMessageTextId(final boolean hasSubscriptionOption,
                                     final boolean hasRentalOption,
                                     final boolean hasPurchaseOption) {

        // No offer message text is provided here.
        return -1;
    }

    /**
     * Type/content type uniquely identify the label for a given offer.
     */
    private static class OfferLabelResourceKey {

        /**
         * Two fields identify a label, one fewer than the button key because format is left out.
         */
        private final ContentOffer.Type mType;
        private final ContentType mContentType;

        OfferLabelResourceKey(@Nonnull final ContentOffer.Type type,
                              @Nonnull final ContentType contentType) {
            mType = Preconditions.checkNotNull(type,"Type cannot be null");
            mContentType = Preconditions.checkNotNull(contentType, "ContentType cannot be null");
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, which map lookups rely on.
            return Objects.hashCode(mType, mContentType);
        }

        @Override
        public boolean equals(final Object o) {

            boolean isEqual = true;

            // Identity returns true at once; instanceof rejects null and other types.
            if (o != this) {

                if (!(o instanceof OfferLabelResourceKey)) {
                    isEqual = false;

                } else {

                    final OfferLabelResourceKey other = (OfferLabelResourceKey)o;
                    if (!Objects.equal(mType, other.mType) ||
                            !Objects.equal(mContentType, other.mContentType)) {
                        isEqual = false;
                    }
                }

            }

            return isEqual;
        }

        @Override
        public String toString() {
            return String.format("Resource Key: (Type: %s, ContentType: %s)", mType, mContentType);
        }
    }
}
