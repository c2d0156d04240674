package com.amazon.avod.core.titlemodel;

import com.amazon.avod.core.TitleFormat;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.PurchasableOffer;
import com.amazon.avod.core.purchase.RentableOffer;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * This class is used for transforming {@link TitleOffer}'s to {@link ContentOffer}'s
 */
public class PurchasableOfferTransformBuilder
{
    private final ContentType mContentType;
    /**
     * Null for single-item builders. It is unboxed in determineHasEncodes for season types, so it
     * must be non-null whenever mContentType is a season.
     */
    private final Boolean mCollectionHasEncodes;

    private PurchasableOfferTransformBuilder(ContentType contentType, @Nullable Boolean collectionHasEncodes)
    {
        mContentType = contentType;
        mCollectionHasEncodes = collectionHasEncodes;
    }

    /**
     * Start a transformation of TitleOffer objects who will be used to purchase a single item
     *
     * @param contentType Type of content to be purchased
     * @return The builder object
     */
    public static PurchasableOfferTransformBuilder startSingleItemPurchase(final ContentType contentType)
    {
        // Seasons are rejected here with IllegalArgumentException; they must go through
        // startCollectionPurchase, which supplies the collection-wide encode flag.
        Preconditions.checkArgument(ContentType.isMovie(contentType) || ContentType.isEpisode(contentType),
                "Content Type must be a movie or an episode to build with this method.");
        return new PurchasableOfferTransformBuilder(contentType, null);
    }

    /**
     * Start a transformation of TitleOffer objects of a collection purchase attempt
     * Note, the collection purchase must be for a season only.
     *
     * @param contentType Type of collection to be purchased
     * @return The builder object
     */
    public static PurchasableOfferTransformBuilder startCollectionPurchase(final ContentType contentType,
                                                                           final boolean collectionHasEncodes)
    {
        Preconditions.checkArgument(ContentType.isSeason(contentType), "Only seasons are supported for collection purchases");
        return new PurchasableOfferTransformBuilder(contentType, collectionHasEncodes);
    }

    /**
     * Build the transformer function
     *
     * @return The transformer function
     */
    public Function<TitleOffer, ContentOffer> build()
    {
        // Every function built shares this builder's content type and encode flag. A null
        // TitleOffer maps to a null ContentOffer.
        return new Function<TitleOffer, ContentOffer>()
        {
            @Override
            public ContentOffer apply(final TitleOffer offer)
            {
                return transformOffer(offer);
            }
        };
    }

    /**
     * Transformation function which converts a {@link TitleOffer} to a {@link ContentOffer} object
     *
     * @param titleOffer Offer to transform
     * @return TransformedOffer or null when null was passed in as {@code titleOffer}
     */
    @Nullable
    private ContentOffer transformOffer(@Nullable final TitleOffer titleOffer)
    {
        final ContentOffer newOffer;

        if (titleOffer == null) {
            newOffer = null;
        } else {
            final String asin = titleOffer.getAsin();
            final boolean hasEncodes = determineHasEncodes(titleOffer);
            final ContentOffer.Format offerFormat =
                    ContentOffer.Format.lookup(titleOffer.getFormatType());
            final int price = titleOffer.getPrice();
            final String purchaseText = titleOffer.getPurchaseButtonText();

            // The rental flag is checked first. Only rentals carry a rental period, and any offer
            // that is not a rental becomes a plain purchase offer.
            if (titleOffer.isRental()) {
                final long rentalPeriod = titleOffer.getExpiryFromStart();

                 newOffer = RentableOffer.Builder.newBuilder()
                        .setAsin(asin)
                        .setContentType(mContentType)
                        .setHasEncodes(hasEncodes)
                        .setOfferFormat(offerFormat)
                        .setOfferType(ContentOffer.Type.RENTAL)
                        .setPrice(price)
                        .setPurchaseText(purchaseText)
                        .setRentalPeriod(rentalPeriod)
                        .build();
            } else {
                 newOffer = PurchasableOffer.Builder.newBuilder()
                        .setAsin(asin)
                        .setContentType(mContentType)
                        .setHasEncodes(hasEncodes)
                        .setOfferFormat(offerFormat)
                        .setOfferType(ContentOffer.Type.PURCHASE)
                        .setPrice(price)
                        .setPurchaseText(purchaseText)
                        .build();
            }
        }

        return newOffer;
    }

    /**
     * This determines if an offer has encodes based on the given builder flags.
     *
     * @param offer Offer to check
     * @return If the given offer has encodes
     */
    private boolean determineHasEncodes(final TitleOffer offer)
    {
        final boolean containsEncode;

        // Seasons take the caller-supplied flag for the whole collection instead of reading the
        // offer's own format.
        if (ContentType.isSeason(mContentType)) {
            containsEncode = mCollectionHasEncodes;
        } else {
            final TitleFormat titleFormat = offer.getTitleFormat();
            // A missing title format counts as having no encode.
            containsEncode = titleFormat == null ? false : titleFormat.getContentHasEncode();
        }

        return containsEncode;
    }
}
