package com.amazon.avod.core;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.core.titlemodel.PurchasableOfferTransformBuilder;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Implements the entitlement logic for Season items.
 */
public class SeasonOwnershipModel implements OwnershipModel {
    /**
     * Only fromSeasonAndEpisodes adds to this, and each getBuyableUnownedOffers call builds a new
     * list from it.
     */
    private final ImmutableList.Builder<ContentOffer> mBuyableUnownedOffersBuilder = ImmutableList.builder();
    private final boolean mIsEntitledViaPrimeSubscription;
    private final boolean mIsPrimeSubscriptionAvailable;
    private final boolean mIsAvodAvailable;
    private final Map<String, TitleFormatOwnership> mOwnershipByFormat;

    private SeasonOwnershipModel(@Nonnull final Map<String, TitleFormatOwnership> ownershipByFormat,
            final boolean hasPrimeForAnyEpisode, final boolean isPrimeSubscriptionAvailable, final boolean isAvodAvailable) {
        mIsEntitledViaPrimeSubscription = hasPrimeForAnyEpisode;
        mIsPrimeSubscriptionAvailable = isPrimeSubscriptionAvailable;
        mIsAvodAvailable = isAvodAvailable;
        mOwnershipByFormat = ownershipByFormat;
    }

    @Override
    @Nonnull
    public ImmutableList<ContentOffer> getBuyableUnownedOffers() {
        return mBuyableUnownedOffersBuilder.build();
    }

    /**
     * A season model never grants download, rental, AVOD or FVOD entitlement; only purchase, Prime
     * and AVOD availability vary.
     */
    @Override
    public boolean isEntitledToDownload() {
        return false;
    }

    @Override
    public boolean isEntitledToWatch() {
        // AVOD availability on the season counts toward watching, even though isEntitledViaAVOD
        // returns false.
        return isEntitledViaPurchase() || isEntitledViaPrimeSubscription() || isAvodAvailable();
    }

    @Override
    public boolean isEntitledToHD() {
        return isSeasonImpliedOwned("HD");
    }

    @Override
    public boolean isEntitledToSD() {
        return isSeasonImpliedOwned("SD");
    }

    @Override
    public boolean isEntitledViaPrimeSubscription() {
        return mIsEntitledViaPrimeSubscription;
    }

    @Override
    public boolean isEntitledViaRental() {
        return false;
    }

    @Override
    public boolean isEntitledViaPurchase() {
        return isEntitledToSD() || isEntitledToHD();
    }

    @Override
    public boolean isEntitledViaAVOD() {
        return false;
    }

    @Override
    public boolean isEntitledViaFVOD() {
        return false;
    }

    @Override
    public boolean isPrimeSubscriptionAvailable() {
        return mIsPrimeSubscriptionAvailable;
    }

    private boolean isAvodAvailable() {
        return mIsAvodAvailable;
    }

    private boolean isSeasonImpliedOwned(@Nonnull final String format) {
        final TitleFormatOwnership formatOwnership = mOwnershipByFormat.get(format);
        // A format with no map entry counts as not owned. The map holds only "SD" and "HD", so any
        // other format string is never owned.
        return formatOwnership == null ? false : formatOwnership.isImpliedOwned();
    }

    private void addBuyableUnownedOffer(@Nonnull final ContentOffer titleOffer) {
        mBuyableUnownedOffersBuilder.add(titleOffer);
    }

    /**
     * Creates an instance of {@link SeasonOwnershipModel} from the {@link TitleOffers}
     * of a season and its episodes.
     *
     * @param season {@link Item} representation of the season.
     * @param episodes All {@link Item} representations of episodes that belong to season.
     * @return instance of {@link SeasonOwnershipModel} representing owned/entitled state of the
     * entire season.
     */
    @Nonnull
    public static SeasonOwnershipModel fromSeasonAndEpisodes(@Nonnull final Item season,
                                                             @Nonnull final Iterable<Item> episodes) {

        final TitleFormatOwnership hdFormatOwnership = new TitleFormatOwnership();
        final TitleFormatOwnership sdFormatOwnership = new TitleFormatOwnership();
        boolean userHasPrimeForAtLeastOneEpisode = false;
        // Prime and AVOD availability come from the season's own offers, while Prime entitlement
        // and format ownership come from the episodes.
        boolean isPrimeSubscriptionAvailable = season.getTitleOffers().hasValidPrimeSubscriptionOffer();
        boolean isAvodAvailable = season.getTitleOffers().hasValidAvodOffer();

        for (final Item episode : episodes) {
            final TitleOffers titleOffers = episode.getTitleOffers();
            for (final TitleOffer titleOffer : titleOffers) {
                // Only purchase offers feed format ownership, and a purchase offer that is neither
                // HD nor SD is ignored.
                if (titleOffer.isPurchase()) {
                    if (titleOffer.isHD()) {
                        hdFormatOwnership.submit(titleOffer);
                    } else if (titleOffer.isSD()) {
                        sdFormatOwnership.submit(titleOffer);
                    }
                } else if (!userHasPrimeForAtLeastOneEpisode
                        && titleOffer.isOwned()
                        && titleOffer.isPrimeSubscription()) {
                    userHasPrimeForAtLeastOneEpisode = true;
                }
            }
        }

        final Map<String, TitleFormatOwnership> formatOwnershipMap = Maps.newHashMap();
        formatOwnershipMap.put("SD", sdFormatOwnership);
        formatOwnershipMap.put("HD", hdFormatOwnership);
        final SeasonOwnershipModel model = new SeasonOwnershipModel(formatOwnershipMap, userHasPrimeForAtLeastOneEpisode,
                                isPrimeSubscriptionAvailable, isAvodAvailable);

        // The transforms read hasEncodeForAllEpisodes, so they must be built after the episode
        // loop has submitted every offer.
        final Function<TitleOffer, ContentOffer> sdOfferTransform =
                PurchasableOfferTransformBuilder.startCollectionPurchase(ContentType.SEASON, sdFormatOwnership.hasEncodeForAllEpisodes)
                .build();
        final Function<TitleOffer, ContentOffer> hdOfferTransform =
                PurchasableOfferTransformBuilder.startCollectionPurchase(ContentType.SEASON, hdFormatOwnership.hasEncodeForAllEpisodes)
                .build();

        final List<TitleOffer> offers = season.getTitleOffers().getBuyableUnownedOffers();
        for (final TitleOffer offer : offers) {
            final boolean isPurchase = offer.isPurchase();
            final boolean isOwned = model.isSeasonImpliedOwned(offer.getFormatType());
            // A season offer is skipped when every episode purchase offer in its format is owned
            // or free.
            if (!isOwned && isPurchase) {
                if (offer.isHD()) {
                    model.addBuyableUnownedOffer(hdOfferTransform.apply(offer));
                } else {
                    model.addBuyableUnownedOffer(sdOfferTransform.apply(offer));
                }
            }
        }

        return model;
    }

    @Override
    public long getSubscriptionOfferEnd() {
        return -1;
    }

    @Override
    public TitleOffer getRentalInfo() {
        return null;
    }

    @NotThreadSafe
    private static class TitleFormatOwnership {

        /**
         * This starts true and can only flip to false; with no offers submitted it stays true.
         */
        private boolean hasEncodeForAllEpisodes = true;
        private int mOwnedEpisodeCount = 0;
        /**
         * This counts submitted offers, not distinct episodes, so an episode with two offers in
         * one format counts twice.
         */
        private int mEpisodeCount = 0;

        /**
         * Adds {@link TitleOffer} to the state of the current format's ownership,
         * must be called exactly once for each {@link TitleOffer} belonging to the Titles
         * that relate to the Title format this is tracking ownership for.
         *
         * @param titleOffer to submit to the ownership data for the format.
         * @see #isImpliedOwned()
         */
        public void submit(@Nonnull final TitleOffer titleOffer) {
            final TitleFormat titleFormat = titleOffer.getTitleFormat();
            if (titleFormat == null || !titleFormat.getContentHasEncode()) {
                hasEncodeForAllEpisodes = false;
            }

            mEpisodeCount++;

            // An episode counts as owned if its offer is implied owned or free.
            final boolean isImpliedOwned = titleOffer.isImpliedOwned() || titleOffer.getPrice() == 0;
            if (isImpliedOwned) {
                mOwnedEpisodeCount += 1;
            }
        }

        /**
         * @pre All {@link TitleOffer} instances belonging to the related {@link Item}s have
         * had {@link #submit(TitleOffer)} invoked on them prior to calling this method.
         * @return true if at least one {@link TitleOffer} was submitted and all submitted
         * {@link TitleOffer}s were implied owned.
         */
        public boolean isImpliedOwned() {
            // With 3 offers submitted and 2 owned or free, the result is false. With 0 submitted,
            // the result is also false.
            return mEpisodeCount != 0 && mEpisodeCount == mOwnedEpisodeCount;
        }
    }
}
