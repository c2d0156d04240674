/*
 * Takes a snapshot of a movie's or episode's offer state from its TitleOffers into final fields,
 * once, in the constructor, and answers every entitlement question from those fields. The watch
 * checks combine purchase, rental, subscription, AVOD and FVOD flags. AVOD and FVOD are reported
 * only when no stronger entitlement applies, and download entitlement uses a narrower set of
 * paths. Unowned buyable offers are converted to ContentOffers up front. The nested OfferData
 * takes its own snapshot of price, subscription status and bought-offer rental details, and unlike
 * the outer class it does not reject seasons.
 */
package com.amazon.avod.core;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.SubscriptionInfo;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.core.titlemodel.PurchasableOfferTransformBuilder;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Unifies information about ownership, but only applies to single {@link Item}s (movies and episodes).<br/>
 * <br/>
 * The information returned by this class is taken from the item's {@link TitleOffers} at construction time.
 */
public class TitleOwnershipModel implements OwnershipModel {
    /**
     * Shared by all instances and used only by the static getDownloadAsinToUse.
     */
    private static final AsinResolver mAsinResolver = new AsinResolver();

    /**
     * Its only instance is FACTORY because the constructor is private; createForItem just
     * delegates to the public constructor, so the same content-type check applies.
     */
    public static class Factory {
        private Factory() { }
        @Nonnull
        public TitleOwnershipModel createForItem(@Nonnull final Item item) {
            return new TitleOwnershipModel(item);
        }
    }

    public static Factory FACTORY = new Factory();

    // Fields used directly in Model methods
    private final TitleOffer mBestOwnedFVODOffer;
    private final TitleOffer mBestOwnedAVODOffer;
    private final TitleOffer mBestOwnedSubscriptionOffer;
    /**
     * True when a valid owned Prime subscription offer exists; separate from
     * mBestOwnedSubscriptionOffer, which may be a subscription of any kind.
     */
    private final boolean mHasOwnedPrimeSubscriptionOffer;
    private final TitleOffer mBestBoughtOffer;
    /**
     * Both quality flags come from the single best owned offer, not from each owned offer
     * separately.
     */
    private final boolean mIsEntitledToHD;
    private final boolean mIsEntitledToSD;
    private final boolean mIsPrimeSubscriptionAvailable;

    private final boolean mIsBuyable;
    private final String mItemTitle;
    private final long mLatestOrderDate;
    private final int mAvailableDownloadRights;
    private final int mPrimeAvailableDownloadRights;
    private final boolean mIsDownloadableThroughPrimeOffer;

    /**
     * Already converted and copied at construction, so reading it never reruns the transform.
     */
    private final List<ContentOffer> mBuyableUnownedOffers;

    public TitleOwnershipModel(@Nonnull final Item item) {
        final ContentType contentType = item.getContentType();
        // Throws IllegalArgumentException for any content type that is neither movie nor episode,
        // such as a season, so each model describes one playable title.
        Preconditions.checkArgument(ContentType.isMovie(contentType) || ContentType.isEpisode(contentType),
                "TitleOwnershipModel can only be applied to single items (not collections)");

        final TitleOffers titleOffers = item.getTitleOffers();
        mItemTitle = item.getTitle();
        mBestOwnedFVODOffer = titleOffers.getBestOwnedViaFvodOffer();
        mBestOwnedAVODOffer = titleOffers.getBestOwnedViaAvodOffer();
        mBestOwnedSubscriptionOffer = titleOffers.getBestOwnedViaSubsOffer();
        mHasOwnedPrimeSubscriptionOffer = titleOffers.hasValidOwnedPrimeSubscriptionOffer();
        mBestBoughtOffer = titleOffers.getBestOwnedBoughtOffer();
        // Used only to derive the HD and SD flags; it is not kept as a field.
        final TitleOffer bestToWatchOffer = titleOffers.getBestOwnedOffer();
        mIsEntitledToHD = bestToWatchOffer != null && bestToWatchOffer.isHD();
        // HD implies SD. Example: an HD-only best offer gives HD true and SD true; an SD-only one
        // gives HD false and SD true; no owned offer gives both false.
        mIsEntitledToSD = mIsEntitledToHD || (bestToWatchOffer != null && bestToWatchOffer.isSD());
        mIsPrimeSubscriptionAvailable = titleOffers.hasValidPrimeSubscriptionOffer();
        mIsBuyable = titleOffers.hasValidBuyableOffer();
        mLatestOrderDate = titleOffers.getLatestOrderDate();
        mAvailableDownloadRights = titleOffers.getAvailableDownloadRights();
        mPrimeAvailableDownloadRights = titleOffers.getPrimeAvailableDownloadRights();
        // Only the Prime subscription offer's download capability is kept; downloading through
        // other subscription offers is not tracked here.
        final TitleOffer primeOffer = titleOffers.getBestOwnedViaPrimeSubsOffer(); //get offer
        mIsDownloadableThroughPrimeOffer = primeOffer != null && primeOffer.canConsumeDownloads();

        final Function<TitleOffer, ContentOffer> transform = PurchasableOfferTransformBuilder.startSingleItemPurchase(item.getContentType()).build();
        final List<TitleOffer> buyableUnownedOffers = titleOffers.getBuyableUnownedOffers();
        // Lists.transform returns a lazy view that would reapply the transform on every access;
        // copying it into a new ArrayList applies it once per offer here and detaches the result
        // from the list titleOffers returned.
        final List<ContentOffer> purchasableOffers = Lists.transform(buyableUnownedOffers, transform);
        mBuyableUnownedOffers = Lists.newArrayList(purchasableOffers);
    }

    /**
     * Gets the offers for this item that can be bought and are not yet owned by the user.
     * @return The purchasable offers for this item, converted to {@link ContentOffer}s.
     */
    @Override
    public List<ContentOffer> getBuyableUnownedOffers() {
        return mBuyableUnownedOffers;
    }

    /**
     * Any one path is enough, checked left to right with short-circuiting. The subscription path
     * accepts any owned subscription offer, not only Prime.
     */
    @Override
    public boolean isEntitledToWatch() {
        return isEntitledViaPurchase()
               || isEntitledViaRental()
               || isOwnedBySubscription()
               || isEntitledViaAVOD()
               || isEntitledViaFVOD();
    }

    @Override
    public boolean isEntitledToHD() {
        return mIsEntitledToHD;
    }

    @Override
    public boolean isEntitledToSD() {
        return mIsEntitledToSD;
    }

    @Override
    public boolean isEntitledViaPrimeSubscription() {
        return mHasOwnedPrimeSubscriptionOffer;
    }

    /**
     * Returns -1 when there is no owned subscription offer, otherwise that offer's end value
     * unchanged.
     */
    @Override
    public long getSubscriptionOfferEnd() {
        return mBestOwnedSubscriptionOffer != null ? mBestOwnedSubscriptionOffer.getOfferEnd() : -1;
    }

    /**
     * Rental and purchase both read the same best bought offer, so which of the two applies
     * depends on that one offer.
     */
    @Override
    public boolean isEntitledViaRental() {
        return mBestBoughtOffer != null && mBestBoughtOffer.isRental();
    }

    /**
     * AVOD is the last fallback: it yields to Prime subscription, rental, purchase and FVOD.
     * Example: an item with owned AVOD and FVOD offers and nothing else gives FVOD true and AVOD
     * false.
     */
    @Override
    public boolean isEntitledViaAVOD() {
        return mBestOwnedAVODOffer != null
               && !isEntitledViaPrimeSubscription()
               && !isEntitledViaRental()
               && !isEntitledViaPurchase()
               && !isEntitledViaFVOD();
    }

    /**
     * FVOD yields to Prime subscription, rental and purchase, but takes precedence over AVOD.
     */
    @Override
    public boolean isEntitledViaFVOD() {
        return mBestOwnedFVODOffer != null
               && !isEntitledViaPrimeSubscription()
               && !isEntitledViaRental()
               && !isEntitledViaPurchase();
    }

    @Override
    public boolean isPrimeSubscriptionAvailable() {
        return mIsPrimeSubscriptionAvailable;
    }

    @Override
    public boolean isEntitledViaPurchase() {
        return mBestBoughtOffer != null && mBestBoughtOffer.isPurchase();
    }

    /**
     * Null unless the best bought offer is a rental, so a purchase offer is never returned from
     * here.
     */
    @Override
    public TitleOffer getRentalInfo() {
        return isEntitledViaRental() ? mBestBoughtOffer : null;
    }

    public String getItemTitle() { return mItemTitle; }

    public boolean isBuyable() {
        return mIsBuyable;
    }

    public long getLatestOrderDate() { return mLatestOrderDate; }

    public int getAvailableDownloadRights() { return mAvailableDownloadRights; }

    public int getPrimeAvailableDownloadRights() { return mPrimeAvailableDownloadRights; }

    /**
     * Used only by isEntitledToWatch; requires the owned offer itself to be flagged as a
     * subscription.
     */
    private boolean isOwnedBySubscription() {
        return mBestOwnedSubscriptionOffer != null && mBestOwnedSubscriptionOffer.isSubscription();
    }

    /**
     * Gets the ASIN to use when downloading the given item.
     * @param item The item to be downloaded.
     * @return The asin that can be used for the download.
     */
    @Deprecated
    public static String getDownloadAsinToUse(final Item item) {
        return mAsinResolver.getDownloadAsinToUse(item);
    }

    /**
     * Same result as isEntitledToWatch.
     */
    @Deprecated
    public boolean isAsinOwned() {
        return isEntitledToWatch();
    }

    /**
     * Narrower than isEntitledToWatch: AVOD, FVOD and non-Prime subscription entitlement never
     * allow download, and Prime subscription allows it only when its offer can consume downloads.
     */
    @Override
    public boolean isEntitledToDownload() {
        return isEntitledViaPurchase() || isEntitledViaRental() || isDownloadableThroughPrimeOffer();
    }

    public boolean isDownloadableThroughPrimeOffer() {
        return mIsDownloadableThroughPrimeOffer;
    }

    /**
     * A snapshot of one item's lowest price, subscription status and best bought offer details,
     * read from TitleOffers at construction into public final fields, with sentinel values where
     * data is absent.
     */
    public static class OfferData {
        public final int mLowestPrice;
        public final SubscriptionInfo mSubscription;
        public final long mRentalExpiryFromNow;
        public final boolean mIsRentalStarted;
        public final long mRentalExpiryFromStart;
        public final String mFormatType;
        public final String mOfferType;

        public OfferData(final Item item) {
            final TitleOffers titleOffers = item.getTitleOffers();

            // Seasons take the lowest child offer's price and other types the lowest buyable
            // offer; -1 when there is no such offer.
            if (ContentType.isSeason(item.getContentType())) {
                final TitleOffer lowestBuyableOffer = titleOffers.getLowestChildOffer();
                this.mLowestPrice = ((lowestBuyableOffer != null) ? lowestBuyableOffer.getPrice() : -1);
            } else {
                final TitleOffer lowestBuyableOffer = titleOffers.getLowestBuyableOffer();
                this.mLowestPrice = ((lowestBuyableOffer != null) ? lowestBuyableOffer.getPrice() : -1);
            }

            this.mSubscription = determineSubscriptionStatus(titleOffers);
            final TitleOffer bestBoughtOffer = titleOffers.getBestOwnedBoughtOffer();
            final ItemOwnership bestOwnership = (bestBoughtOffer == null) ? null : bestBoughtOffer.getItemOwnership();

            // A missing bought offer, or one with no ownership, gives an expiry of 0 and a rental
            // that is not started.
            if (bestOwnership != null) {
                this.mRentalExpiryFromNow = bestOwnership.getRentalExpiryFromNowValue();
                this.mIsRentalStarted = bestOwnership.isRentalStarted();
            } else {
                this.mRentalExpiryFromNow = 0;
                this.mIsRentalStarted = false;
            }

            // -1 and nulls mark the absence of a bought offer.
            if (bestBoughtOffer != null) {
                this.mRentalExpiryFromStart = bestBoughtOffer.getExpiryFromStart();
                this.mFormatType = bestBoughtOffer.getFormatType();
                this.mOfferType = bestBoughtOffer.getOfferType();
            } else {
                this.mRentalExpiryFromStart = -1;
                this.mFormatType = null;
                this.mOfferType = null;
            }
        }

        /**
         * An owned subscription wins over one that is only available: owned Prime gives
         * PRIME_ENROLLED, another owned one gives UNKNOWN_ENROLLED; otherwise any valid
         * subscription offer gives PRIME_AVAILABLE if a Prime one is valid, else
         * UNKNOWN_AVAILABLE; with none it is UNAVAILABLE.
         */
        private SubscriptionInfo determineSubscriptionStatus(final TitleOffers titleOffers) {
            if (titleOffers.getBestOwnedViaSubsOffer() != null) {
                return (titleOffers.getBestOwnedViaSubsOffer().isPrimeSubscription() ? SubscriptionInfo.PRIME_ENROLLED : SubscriptionInfo.UNKNOWN_ENROLLED);
            }
            if (titleOffers.hasValidSubscriptionOffer()) {
                return (titleOffers.hasValidPrimeSubscriptionOffer() ? SubscriptionInfo.PRIME_AVAILABLE : SubscriptionInfo.UNKNOWN_AVAILABLE);
            } else {
                return SubscriptionInfo.UNAVAILABLE;
            }
        }
    }
}
