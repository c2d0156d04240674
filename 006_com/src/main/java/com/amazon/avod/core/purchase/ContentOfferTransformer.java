package com.amazon.avod.core.purchase;

import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Transforms a {@link TitleOffer} to a smaller set of values as represented by a {@link ContentOffer}.
 */
public class ContentOfferTransformer {

    /**
     * Transforms a {@link TitleOffer} into a {@link ContentOffer}.
     * @param titleOffer The {@link TitleOffer} to be transformed into a {@link ContentOffer}.
     *        May not be null.
     * @param contentType The {@link ContentType} of the underlying content in the {@link TitleOffer}.
     *        May not be null.
     * @param hasEncodes True if the underlying content in the {@link TitleOffer} is available for streaming.
     * @return A {@link ContentOffer} based on the provided {@link TitleOffer}, or null if {@link ContentOffer}
     *         could not be constructed. May return null.
     */
    @Nullable
    public ContentOffer from(@Nonnull final TitleOffer titleOffer, @Nonnull final ContentType contentType,
                             final boolean hasEncodes) {
        return transform(titleOffer, contentType, hasEncodes);
    }

    /**
     * Transforms a {@link TitleOffers} into a set of {@link ContentOffer}s.
     * @param titleOffers The {@link TitleOffers} to be transformed into a set of {@link ContentOffer}s.
     *        May not be null.
     * @param contentType The {@link ContentType} of the underlying content in the {@link TitleOffers}.
     *        May not be null.
     * @return A {@link ImmutableList} of {@link ContentOffer}s based on the provided
     *          {@link TitleOffers}. The list may be empty if no {@link ContentOffer}s could be
     *          constructed. May not return null.
     */
    @Nonnull
    public ImmutableList<ContentOffer> from(@Nonnull final TitleOffers titleOffers, final ContentType contentType) {
        // Both arguments are checked up front, so a null fails with IllegalArgumentException
        // before any offer is built.
        Preconditions.checkArgument(titleOffers != null, "TitleOffers cannot be null");
        Preconditions.checkArgument(contentType != null, "ContentType cannot be null");

        final ImmutableList.Builder<ContentOffer> contentOffersBuilder = ImmutableList.builder();
        // Offers that map to null are dropped, and the rest keep their iteration order. Every
        // offer gets the container's single hasEncodes flag.
        for (final TitleOffer titleOffer : titleOffers) {
            final ContentOffer contentOffer = transform(titleOffer, contentType, titleOffers.hasEncodes());
            if (contentOffer != null) {
                contentOffersBuilder.add(contentOffer);
            }
        }

        return contentOffersBuilder.build();
    }

    /**
     * Branch order matters. A prime subscription is built even when the offer is not buyable, and
     * a buyable offer flagged as both rental and purchase becomes a rental. Returns null when no
     * branch builds an offer.
     */
    private ContentOffer transform(@Nonnull final TitleOffer titleOffer, @Nonnull final ContentType contentType,
                                   final boolean hasEncodes) {
        Preconditions.checkArgument(titleOffer != null, "TitleOffer cannot be null");
        Preconditions.checkArgument(contentType != null, "ContentType cannot be null");

        final String asin = titleOffer.getAsin();
        // A format string other than exactly "SD" or "HD" gives null here. Each builder's
        // setOfferFormat then throws NullPointerException instead of the offer being skipped.
        final ContentOffer.Format offerFormat = ContentOffer.Format.lookup(titleOffer.getFormatType());
        final int price = titleOffer.getPrice();

        final ContentOffer offer;

        if (titleOffer.isPrimeSubscription()) {
            offer = SubscribableOffer.Builder.newBuilder()
                    .setAsin(asin)
                    .setContentType(contentType)
                    .setHasEncodes(hasEncodes)
                    .setOfferFormat(offerFormat)
                    .setOfferType(ContentOffer.Type.SUBSCRIPTION)
                    .setPrice(price)
                    .setSubscriptionType(SubscribableOffer.SubscriptionType.PRIME)
                    .build();
        } else if (!titleOffer.isBuyable()) {
            offer = null;
        } else if (titleOffer.isRental()) {
            final String purchaseText = titleOffer.getPurchaseButtonText();
            // Must not be negative; setRentalPeriod rejects a negative value with
            // IllegalArgumentException, so the whole transform fails.
            final long rentalPeriod = titleOffer.getExpiryFromStart();
            offer = RentableOffer.Builder.newBuilder()
                    .setAsin(asin)
                    .setContentType(contentType)
                    .setHasEncodes(hasEncodes)
                    .setOfferFormat(offerFormat)
                    .setOfferType(ContentOffer.Type.RENTAL)
                    .setPrice(price)
                    .setPurchaseText(purchaseText)
                    .setRentalPeriod(rentalPeriod)
                    .build();
        } else if (titleOffer.isPurchase()) {
            final String purchaseText = titleOffer.getPurchaseButtonText();
            offer = PurchasableOffer.Builder.newBuilder()
                    .setAsin(asin)
                    .setContentType(contentType)
                    .setHasEncodes(hasEncodes)
                    .setOfferFormat(offerFormat)
                    .setOfferType(ContentOffer.Type.PURCHASE)
                    .setPrice(price)
                    .setPurchaseText(purchaseText)
                    .build();
        } else {
            offer = null;
        }

        return offer;
    }
}
