/*
 * Maps purchase-dialog needs to Android resource IDs: fixed layout, view and string IDs, plus two
 * lookups held in static immutable maps. getButtonIdForOffer picks a button view from an offer's
 * type, format and content type. It sends subscription offers to the signup button and throws for
 * combinations not in the table. getOfferMessageTextId picks a message string from which of
 * subscription, rental and purchase offers are present, and returns -1 where no message applies.
 * The two private key classes give the maps value-based equals and hashCode, so freshly built keys
 * find their entries.
 */
package com.amazon.avod.client.dialog.builder;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.PurchaseDialogResourceProvider;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.ContentOffer.Format;
import com.amazon.avod.core.purchase.ContentOffer.Type;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

public class DefaultPurchaseDialogResourceProvider implements PurchaseDialogResourceProvider {

    /**
     * Map the button ID for a given offer parameters to the button resource to select.
     */
    private static final Map<OfferButtonResourceKey, Integer> OFFER_BUTTON_RESOURCE_MAPPING =
            createOfferButtonResourceMapping();

    /**
     * Create the button resource mapping for rental and purchase offers.
     */
    private static Map<OfferButtonResourceKey, Integer> createOfferButtonResourceMapping() {

        // Movies and episodes share one button per type and format, while seasons have their own.
        // For example (PURCHASE, HD, EPISODE) gives hd_purchase_button and (RENTAL, SD, SEASON)
        // gives season_sd_rental_button. ImmutableMap's build throws if a key is added twice.
        return ImmutableMap.<OfferButtonResourceKey, Integer>builder()
                /* Rentals */
                .put(new OfferButtonResourceKey(Type.RENTAL, Format.SD, ContentType.MOVIE), R.id.sd_rental_button)
                .put(new OfferButtonResourceKey(Type.RENTAL, Format.SD, ContentType.EPISODE), R.id.sd_rental_button)
                .put(new OfferButtonResourceKey(Type.RENTAL, Format.SD, ContentType.SEASON), R.id.season_sd_rental_button)
                .put(new OfferButtonResourceKey(Type.RENTAL, Format.HD, ContentType.MOVIE), R.id.hd_rental_button)
                .put(new OfferButtonResourceKey(Type.RENTAL, Format.HD, ContentType.EPISODE), R.id.hd_rental_button)
                .put(new OfferButtonResourceKey(Type.RENTAL, Format.HD, ContentType.SEASON), R.id.season_hd_rental_button)
                /* Purchases */
                .put(new OfferButtonResourceKey(Type.PURCHASE, Format.SD, ContentType.MOVIE), R.id.sd_purchase_button)
                .put(new OfferButtonResourceKey(Type.PURCHASE, Format.SD, ContentType.EPISODE), R.id.sd_purchase_button)
                .put(new OfferButtonResourceKey(Type.PURCHASE, Format.SD, ContentType.SEASON), R.id.season_sd_purchase_button)
                .put(new OfferButtonResourceKey(Type.PURCHASE, Format.HD, ContentType.MOVIE), R.id.hd_purchase_button)
                .put(new OfferButtonResourceKey(Type.PURCHASE, Format.HD, ContentType.EPISODE), R.id.hd_purchase_button)
                .put(new OfferButtonResourceKey(Type.PURCHASE, Format.HD, ContentType.SEASON), R.id.season_hd_purchase_button)
                .build();
    }

    /**
     * Map the text resource based on the types of offers present.  Combinations
     * not in the mapping have no message.
     */
    private static final Map<OfferMessageResourceKey, Integer> OFFER_MESSAGE_RESOURCE_MAPPING =
            createOfferMessageResourceMapping();

    /**
     * Create the message resource mapping.  The key is the permutation of
     * subscription|rental|purchase offers present, and the value is the string ID.
     */
    private static Map<OfferMessageResourceKey, Integer> createOfferMessageResourceMapping() {

        // Keys are (subscription, rental, purchase). Five of the eight combinations are present.
        // Subscription only, purchase only and none at all are absent and yield -1. For example
        // (false, true, false), rental alone, gives rent_with_rental_period.
        return ImmutableMap.<OfferMessageResourceKey, Integer>builder()
                .put(new OfferMessageResourceKey(true, true, true), R.string.prefer_to_rent_or_buy)
                .put(new OfferMessageResourceKey(true, true, false), R.string.prefer_to_rent)
                .put(new OfferMessageResourceKey(true, false, true), R.string.prefer_to_buy)
                .put(new OfferMessageResourceKey(false, true, true), R.string.rent_or_buy)
                .put(new OfferMessageResourceKey(false, true, false), R.string.rent_with_rental_period)
                .build();
    }

    @Override
    public int getLayoutId() {
           return R.layout.purchase_option_dialog;
    }

    @Override
    public int getTitleLayoutId() {
        return R.layout.purchase_option_dialog_title;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.purchase_option_dialog_custom_title;
    }

    @Override
    public int getAcceptButtonId() {
        return R.id.accept_button;
    }

    @Override
    public int getAcceptButtonTextId() {
        return R.string.confirm;
    }

    @Override
    public int getCloseButtonId() {
        return R.id.close_button;
    }

    @Override
    public int getCloseButtonTextId() {
        return R.string.close;
    }

    @Override
    public int getPrimeSignupTitleId() {
        return R.id.prime_signup_title;
    }

    @Override
    public int getPrimeSignupButtonTextId() {
        return R.string.prime_upsell_btn_message;
    }

    @Override
    public int getPrimeSignupTitleTextId() {
        return R.string.prime_upsell_title_message;
    }

    @Override
    public int getOfferMessageTitleId() {
        return R.id.prefer_to_rent_or_buy_title;
    }

    @Override
    public int getOfferMessageTextId(final boolean hasSubscriptionOption,
                                     final boolean hasRentalOption,
                                     final boolean hasPurchaseOption) {

        // A new key is built on each call; it matches a map entry by value, not by identity.
        final OfferMessageResourceKey rk = new OfferMessageResourceKey(hasSubscriptionOption, hasRentalOption, hasPurchaseOption);

        // The containsKey check keeps a missing entry from reaching Integer unboxing. -1 means no
        // message: for example (true, false, false) returns -1.
        return (OFFER_MESSAGE_RESOURCE_MAPPING.containsKey(rk)
              ? OFFER_MESSAGE_RESOURCE_MAPPING.get(rk)
              : -1);
    }

    @Override
    public int getPurchaseDisplayText() {
        return R.string.additional_purchase_option;
    }

    @Override
    public int getButtonIdForOffer(@Nonnull final ContentOffer contentOffer) {
        // Fails fast with a NullPointerException carrying this message before any offer field is
        // read.
        Preconditions.checkNotNull(contentOffer, "ContentOffer cannot be null");

        final Type type = contentOffer.getOfferType();
        final Format format = contentOffer.getOfferFormat();
        final ContentType contentType = contentOffer.getContentType();

        final int buttonId;
        // Subscription offers are handled first, so their format and content type are never looked
        // up and the table needs no subscription entries.
        if (type.isSubscription()) {
            buttonId = R.id.prime_signup_button;
        } else {
            // For non-subscription offers, a null format or content type makes the key constructor
            // throw NullPointerException.
            final OfferButtonResourceKey rk = new OfferButtonResourceKey(type, format, contentType);
            // Checking before get turns an unknown combination into an IllegalArgumentException
            // whose message names the key. Without it, unboxing the missing value would throw a
            // bare NullPointerException.
            if (!OFFER_BUTTON_RESOURCE_MAPPING.containsKey(rk)) {
                throw new IllegalArgumentException("Don't have button type for offer: "+rk.toString());
            }

            buttonId = OFFER_BUTTON_RESOURCE_MAPPING.get(rk);
        }

        return buttonId;
    }

    /**
     * -1 means the offer has no label; EdPurchaseDialogResourceProvider overrides this with a
     * lookup table.
     */
    @Override
    public int getButtonLabelIdForOffer(@Nonnull final ContentOffer contentOffer) {
        // No button labels are provided by default.
        return -1;
    }

    /**
     * Used to key into offer button resources and describe a unique offer.
     */
    private static class OfferButtonResourceKey {

        /**
         * The three fields together identify one row of the button table; equals and hashCode both
         * use all three.
         */
        private final Type mType;
        private final Format mFormat;
        private final ContentType mContentType;

        /**
         * Nulls are rejected here, so every key stored in or looked up from the map has all three
         * parts set.
         */
        OfferButtonResourceKey(@Nonnull final Type type, @Nonnull final Format format, @Nonnull final ContentType contentType) {
            mType = Preconditions.checkNotNull(type,"Type cannot be null");
            mFormat = Preconditions.checkNotNull(format, "Format cannot be null");
            mContentType = Preconditions.checkNotNull(contentType, "ContentType cannot be null");
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, which the map's hash lookup needs in order to find a
            // key built elsewhere.
            return Objects.hashCode(mType, mFormat, mContentType);
        }

        @Override
        public boolean equals(final Object o) {

            boolean isEqual = true;

            // The same object is equal at once; otherwise instanceof also returns false for null,
            // so a null argument is not equal.
            if (o != this) {

                if (!(o instanceof OfferButtonResourceKey)) {
                    isEqual = false;

                } else {

                    final OfferButtonResourceKey other = (OfferButtonResourceKey)o;
                    if (!Objects.equal(mType, other.mType) ||
                            !Objects.equal(mFormat, other.mFormat) ||
                            !Objects.equal(mContentType, other.mContentType)) {
                        isEqual = false;
                    }
                }

            }

            return isEqual;
        }

        @Override
        public String toString() {
            return String.format("Resource Key: (Type: %s, Format: %s, ContentType: %s)", mType, mFormat, mContentType);
        }
    }


    /**
     * Identify a unique resource ID for enabling the appropriate offer text.
     */
    private static class OfferMessageResourceKey {

        /**
         * Whether a subscription, rental or purchase offer is present, in the same order as the
         * constructor parameters and the map keys.
         */
        private final boolean mHasSubscribableOffer;
        private final boolean mHasRentableOffer;
        private final boolean mHasPurchasableOffer;

        /**
         * Create a key for use in looking up the appropriate resource key for
         * posting the offer text to the user.
         */
        public OfferMessageResourceKey(final boolean hasSubscribableOffer,
                                       final boolean hasRentableOffer,
                                       final boolean hasPurchasableOffer) {
            mHasSubscribableOffer = hasSubscribableOffer;
            mHasRentableOffer = hasRentableOffer;
            mHasPurchasableOffer = hasPurchasableOffer;
        }

        @Override
        public int hashCode() {
            // Booleans are boxed for hashing, and the result matches equals, so equal flag triples
            // hash the same.
            return Objects.hashCode(mHasSubscribableOffer, mHasRentableOffer, mHasPurchasableOffer);
        }

        @Override
        public boolean equals(final Object o) {

            boolean isEqual = true;
            if (o != this) {
                if (!(o instanceof OfferMessageResourceKey)) {
                    isEqual = false;

                } else {
                    final OfferMessageResourceKey other = (OfferMessageResourceKey)o;
                    // Compares all three flags, so a key matches a table entry only when every
                    // presence flag agrees.
                    if (!Objects.equal(mHasSubscribableOffer, other.mHasSubscribableOffer) ||
                            !Objects.equal(mHasRentableOffer, other.mHasRentableOffer) ||
                            !Objects.equal(mHasPurchasableOffer, other.mHasPurchasableOffer)) {
                        isEqual = false;
                    }
                }
            }

            return isEqual;
        }

        @Override
        public String toString() {
            return String.format("Resource Key: (has subscribable offer? %s, has rentable offer? %s, "+
                            "has purchasable offer? %s", mHasSubscribableOffer, mHasRentableOffer, mHasPurchasableOffer);
        }
    }
}
