/*
 * Builds the 36-column item cursor. AbstractItemCursor walks the items and calls buildRow for each
 * one that has an ASIN. buildRow gathers item fields, derived offer data, the prime offer ASIN and
 * an order date into one row whose values follow COLUMNS position by position. Boolean item fields
 * become 1 or 0, except the rental-started value, which is stored as text through String.valueOf.
 */
package com.amazon.avod.provider;

import android.provider.BaseColumns;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.CursorUtils;

public class LightWeightItemCursor extends AbstractItemCursor {

    /**
     * Adding, removing or moving a column here means changing buildRow's argument list at the same
     * position. "expire_in_ms" and "order_date" are literals with no ItemMetadata constant.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "MS_PKGPROTECT", justification =
            "To enforce immutability of this array, it is best to use ImmutableList, but then we will be copying it every time we need to use it to create a cursor (since we must pass in a String[]) due to how toArray is implemented")
    public static final String[] COLUMNS = new String[] {
            BaseColumns._ID,
            ItemMetadata.ASIN,
            ItemMetadata.BOUGHT,
            ItemMetadata.SUBSCRIPTION,
            ItemMetadata.TITLE,
            ItemMetadata.SEASON_TITLE,
            ItemMetadata.SERIES_TITLE,
            ItemMetadata.CONTENTTYPE,
            ItemMetadata.SYNOPSIS,
            ItemMetadata.FORMAT_TYPE,
            ItemMetadata.OFFER_TYPE,
            ItemMetadata.IS_RENTAL_STARTED,
            ItemMetadata.RENTAL_EXPIRY_FROM_START_PERIOD,
            ItemMetadata.SEASON_ASIN,
            ItemMetadata.SERIES_ASIN,
            ItemMetadata.SEASON_NUMBER,
            ItemMetadata.EPISODE_NUMBER,
            ItemMetadata.RELEASE_DATE,
            ItemMetadata.IS_CONTENT_AVAILABLE,
            ItemMetadata.IMAGE_URL,
            ItemMetadata.IMAGE_WIDTH,
            ItemMetadata.IMAGE_HEIGHT,
            ItemMetadata.XRAY_DATA_URL,
            ItemMetadata.LOWEST_ITEM_PRICE,
            ItemMetadata.AMAZON_RATING,
            ItemMetadata.AMAZON_RATING_COUNT,
            ItemMetadata.RUNTIME,
            ItemMetadata.WATCHED_POSITION,
            "expire_in_ms",
            ItemMetadata.IS_OWNERSHIP_INFO_VALID,
            "order_date",
            ItemMetadata.MPAA_RATING,
            ItemMetadata.HERO_IMAGE_URL,
            ItemMetadata.PRIME_OFFER_ASIN,
            ItemMetadata.SHOW_HD_EMBLEM,
            ItemMetadata.SHOW_PRIME_EMBLEM
    };
    

     public LightWeightItemCursor(final Iterable<? extends Item> items) {
        super(items, COLUMNS);
    }

    @Override
    protected Object[] buildRow(final long id, final Item itemData) {
        // OfferData is derived from the item and supplies the subscription, format, offer, rental
        // and lowest-price values.
        final TitleOwnershipModel.OfferData offerData = new TitleOwnershipModel.OfferData(itemData);
        final TitleOffer titlePrimeSubscriptionOffer = itemData.getTitleOffers().getBestOwnedViaPrimeSubsOffer();
        // When there is no offer owned through a prime subscription, the prime offer ASIN column
        // holds null.
        final String primeOfferAsin = (titlePrimeSubscriptionOffer != null) ? titlePrimeSubscriptionOffer.getItemOwnership().getAsin() : null;

        // MatrixCursor.addRow rejects a row whose length differs from the column count, so a
        // single missing argument here makes construction fail. mRentalExpiryFromNow fills the
        // "expire_in_ms" column, and getOrderDate fills "order_date".
        return CursorUtils.getDetailPageCursorRow(id,
                getItemAsin(itemData),
                itemData.getIsBought() ? 1 : 0,
                offerData.mSubscription,
                itemData.getTitle(),
                itemData.getSeasonTitle(),
                itemData.getSeriesTitle(),
                itemData.getContentType(),
                itemData.getSynopsis(),
                offerData.mFormatType,
                offerData.mOfferType,
                String.valueOf(offerData.mIsRentalStarted),
                offerData.mRentalExpiryFromStart,
                itemData.getSeasonAsin(),
                itemData.getSeriesAsin(),
                itemData.getSeasonNumber(),
                itemData.getEpisodeNumber(),
                itemData.getReleaseDate(),
                itemData.getIsContentAvailable() ? 1 : 0,
                itemData.getImageUrl(),
                itemData.getImageWidth(),
                itemData.getImageHeight(),
                itemData.getXRayUrl(),
                offerData.mLowestPrice,
                itemData.getAmazonRatings(),
                itemData.getAmazonRatingsCount(),
                itemData.getRuntime(),
                itemData.getWatchedPosition(),
                offerData.mRentalExpiryFromNow,
                itemData.isOwnershipInfoValid() ? 1 : 0,
                getOrderDate(itemData),
                itemData.getMPAARating(),
                itemData.getHeroImageUrl(),
                primeOfferAsin,
                itemData.showHdEmblem() ? 1 : 0,
                itemData.showPrimeEmblem() ? 1 : 0
        );
    }

    /**
     * Protected so a subclass can put a different value in the ASIN column; AbstractItemCursor
     * still filters rows by the item's own getAsin, not by this method.
     */
    protected String getItemAsin(final Item itemData) {
        return itemData.getAsin();
    }
    
    /**
     * @return -1 if the itemData is not a Movie, an episode or a season, the order
     * date otherwise.
     */
    private long getOrderDate(final Item itemData) {
        // -1 stays the result for any content type other than movie, episode or season, and for a
        // movie or episode whose offers are null. Example: a series item gives -1, while a season
        // gives getOrderPurchased.
        long orderDate = -1;  // Default value
        final ContentType contentType = itemData.getContentType();
        // Movies and episodes take the latest order date across their title offers, while seasons
        // read their own purchase order value.
        if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
            final TitleOffers titleOffers = itemData.getTitleOffers();
            if (titleOffers != null) {
                orderDate = titleOffers.getLatestOrderDate();
            }
        } else if (ContentType.isSeason(contentType)) {
            orderDate = itemData.getOrderPurchased();
        }
        return orderDate;
    }
}
