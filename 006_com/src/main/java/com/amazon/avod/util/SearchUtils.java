package com.amazon.avod.util;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.PriceAndFormat;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer.Format;
import com.amazon.avod.core.purchase.ContentOffer.Type;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * This Helper class contains some utilities methods to construct search result title model.
 */
public class SearchUtils {

    /**
     * Sentinel for "no usable price". getBestPrice otherwise returns only values of 0 or more.
     */
    private static int NO_PRICE = -1;
    /**
     * Read once when the class loads. Because the field is static, a replacement set for tests
     * affects every later caller.
     */
    private static DeviceCapabilityConfig mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();

    @VisibleForTesting
    static void setDeviceCapabilityConfig(final DeviceCapabilityConfig config) {
        mDeviceCapabilityConfig = config;
    }

    /**
     * Create an ImmutableList of SearchResultTitleModel from an ItemContainer<Item>
     * 
     * @param itemContainer ItemContainer<Item>
     * @return ImmutableList<SearchResultTitleModel>, null if input param is null
     */
    public static ImmutableList<SearchResultTitleModel> convertItemsToSearchResultTitleModels(final ItemContainer<Item> itemContainer) {

        // Null input gives null, while an empty container gives an empty list.
        if (itemContainer == null) {
            return null;
        }

        final ImmutableList.Builder<SearchResultTitleModel> searchResultTitleModelListBuilder = ImmutableList.builder();

        for (final Item item : itemContainer) {
            final TitleOwnershipModel.OfferData offerData = new TitleOwnershipModel.OfferData(item);
            final PriceAndFormat rentalPriceAndFormat = getLowestRentalPriceAndFormat(item);
            final PriceAndFormat purchasePriceAndFormat = getLowestPurchasePriceAndFormat(item);

            final String title;
            // Movies show their own title; every other content type shows the series title.
            if (ContentType.isMovie(item.getContentType())) {
                title = item.getTitle();
            } else {
                title = item.getSeriesTitle();
            }

            final SearchResultTitleModel.Builder titleModelBuilder = SearchResultTitleModel.newBuilder();
            titleModelBuilder.setAsin(item.getAsin())
                    .setTitle(title)
                    .setSeasonNumber(item.getSeasonNumber())
                    .setContentType(item.getContentType())
                    .setDirectors(item.getDirectors())
                    .setReleaseDateInMicros(item.getReleaseDate())
                    .setStarringCast(item.getStarringCast())
                    .setRawImageUrl(item.getImageUrl())
                    .setSubscription(offerData.mSubscription)
                    .setMPAARating(item.getMPAARating())
                    .setAmazonRating(item.getAmazonRatings())
                    .setAmazonRatingCount(item.getAmazonRatingsCount())
                    .setHasSubtitles(item.getSubtitles().getContentSubtitles().size() > 0)
                    .setHasXray(item.hasXRay())
                    .setIsAdultContent(item.isAdultContent())
                    .setHasAvodOffer(item.getTitleOffers().hasValidAvodOffer())
                    .setLowestRentalPriceAndFormat(rentalPriceAndFormat)
                    .setSynopsis(item.getSynopsis())
                    .setLowestPurchasePriceAndFormat(purchasePriceAndFormat)
                    .setShowHdEmblem(item.showHdEmblem())
                    .setShowPrimeEmblem(item.showPrimeEmblem());

            searchResultTitleModelListBuilder.add(titleModelBuilder.build());
        }

        return searchResultTitleModelListBuilder.build();
    }

    /**
     * Get the lowest rental price {@link PriceAndFormat} for this {@link Item}.
     * @param item the {@link Item} instance
     * @return the lowest rental price {@link PriceAndFormat} for this {@link Item}.
     */
    public static PriceAndFormat getLowestRentalPriceAndFormat(@Nonnull final Item item) {
        // Seasons get no rental price.
        return ContentType.isSeason(item.getContentType()) ? PriceAndFormat.NONE : getLowestOfferPriceAndFormat(item, ImmutableSet.of(Type.RENTAL));
    }

    /**
     * Get the lowest purchase price {@link PriceAndFormat} for this {@link Item}.
     * @param item the {@link Item} instance
     * @return the lowest price {@link PriceAndFormat} for this {@link Item}.
     */
    public static PriceAndFormat getLowestPurchasePriceAndFormat(@Nonnull final Item item) {
        // The purchase price is the lowest across both purchase and TV pass offers.
        return getLowestOfferPriceAndFormat(item, ImmutableSet.of(Type.PURCHASE, Type.TV_PASS));
    }

    /*
     * Get the lowest offer price {@link PriceAndFormat} given the offer {@link Type}s.
     */
    private static PriceAndFormat getLowestOfferPriceAndFormat(@Nonnull final Item item, @Nonnull final ImmutableSet<Type> types) {
        final TitleOffers titleOffers = item.getTitleOffers();
        PriceAndFormat lowestPriceAndFormat = PriceAndFormat.NONE;
        // season
        if (ContentType.isSeason(item.getContentType())) {
            Optional<TitleOffer> offerOptional = Optional.absent();
            if (mDeviceCapabilityConfig.canPlayHD()) {
                offerOptional = Optional.fromNullable(titleOffers.getLowestChildOffer(Format.HD));
            }
            // Falls back to SD when HD is not playable, has no offer, or has no usable price.
            if (!offerOptional.isPresent() || getBestPrice(offerOptional.get()) == NO_PRICE) {
                offerOptional = Optional.fromNullable(item.getTitleOffers().getLowestChildOffer(Format.SD));
            }
            if (!offerOptional.isPresent()) {
                // not buyable
                lowestPriceAndFormat = PriceAndFormat.NONE;
            } else {
                final int price = getBestPrice(offerOptional.get());
                // An offer with no usable price leaves the result as NONE.
                if (price != NO_PRICE) {
                    lowestPriceAndFormat = new PriceAndFormat(price, Format.valueOf(offerOptional.get().getFormatType()));
                }
            }
        } else { // non-season
            // Non-season items take the offer's own price directly, without the getBestPrice
            // fallbacks.
            final TitleOffer offer = getLowestOffer(titleOffers, types);
            if (offer != null) {
                lowestPriceAndFormat = new PriceAndFormat(offer.getPrice(), Format.valueOf(offer.getFormatType()));
            }
        }
        return lowestPriceAndFormat;
    }

    /**
     * @return the best price of the {@link TitleOffer}, or NO_PRICE if it has none.
     */
    private static int getBestPrice(@Nonnull final TitleOffer offer) {
        Preconditions.checkNotNull(offer, "titleOffer");
        // The order is: a positive lowest child price; else, if the lowest child price is 0, a
        // non-negative highest child price; else a non-negative own price; else NO_PRICE. Example:
        // lowest 0 and highest 499 give 499; lowest -1 and own price 299 give 299.
        return offer.getLowestChildPrice() > 0 ? offer.getLowestChildPrice()
                : offer.getLowestChildPrice() == 0 && offer.getHighestChildPrice() >= 0 ? offer.getHighestChildPrice()
                        : offer.getPrice() >= 0 ? offer.getPrice() : NO_PRICE;
    }

    /**
     * Get the lowest offer of the {@link TitleOffers} given offer {@link Type}s.
     * 
     * @param offers the {@link TitleOffers} instance
     * @param offerTypes the ImmutableSet<Type> instance
     * @return the lowest {@link TitleOffer} instance, null if not found.
     */
    private static TitleOffer getLowestOffer(final TitleOffers offers, final ImmutableSet<Type> offerTypes) {
        TitleOffer lowestOffer = null;
        // Any buyable HD offer is returned even when an SD offer is cheaper. SD is only searched
        // when HD yields nothing.
        if (mDeviceCapabilityConfig.canPlayHD()) {
            lowestOffer = offers.getLowestBuyableOffer(offerTypes, Format.HD);
        }
        // If offer is null, search for SD price
        if (lowestOffer == null) {
            lowestOffer = offers.getLowestBuyableOffer(offerTypes, Format.SD);
        }
        return lowestOffer;
    }

}
