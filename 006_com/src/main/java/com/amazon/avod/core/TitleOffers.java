package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.parser.AudioTrackJSONParser;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.util.TitleOfferBetterOfferComparator;
import com.amazon.avod.core.util.TitleOfferFormatTypeComparator;
import com.amazon.avod.core.util.TitleOfferOfferTypeComparator;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A wrapper for a list of TitleOffer objects.
 *
 * IMPORTANT:
 * normalize() MUST be called after creation and additions or changes. The best 
 * owned offer references will be used for content gating.
 */
public class TitleOffers implements Iterable<TitleOffer>, Parcelable {

    /**
     * Default offer types for the getLowestBuyableOffer overloads that take no type argument.
     */
    public static final ImmutableSet<ContentOffer.Type> BUYABLE_TYPES = ImmutableSet.of(ContentOffer.Type.PURCHASE,
            ContentOffer.Type.RENTAL);
    /**
     * Default formats for the overloads of getLowestChildOffer and getLowestBuyableOffer that take
     * no format argument.
     */
    public static final ImmutableSet<ContentOffer.Format> BUYABLE_FORMATS = ImmutableSet.of(ContentOffer.Format.SD,
            ContentOffer.Format.HD);
    private static final TitleOfferResolver TITLE_OFFER_RESOLVER = new TitleOfferResolver();

    // Map for audio languages present in the multi track audio offers. 
    // Key is the ASIN. Value is the label for the original audio track
    // Fixed values in the map when it is built. Can be used in a thread-safe manner.
    private ImmutableMap<String, String> mAudioLanguageOriginalMap = ImmutableMap.of();
    
    // Map of available language asset (encode) maps, divided by ASIN
    // Key is ASIN. Value is an ImmutableListMultimap consisting of language-asset encode pairs
    // ImmutableListMultimap is used to persist the ordering of the language-encode pairs
    // Fixed values in the map when it is built. Can be used in a thread-safe manner.
    private ImmutableMap<String, ImmutableListMultimap<String, AudioLanguageAsset>> mAudioAsinAssetMap = ImmutableMap.of();
    
    // Set of all the available language codes across all offers
    // Fixed values in the map when it is built. Can be used in a thread-safe manner.
    private ImmutableSet<String> mAudioLanguageCodes = ImmutableSet.of();
    
    private final List<TitleOffer> mTitleOfferList;

    private TitleOffer mBestOwnedBoughtOffer;
    private TitleOffer mBestOwnedViaSubsOffer;
    private TitleOffer mBestOwnedViaPrimeSubsOffer;
    private TitleOffer mBestOwnedViaAvodOffer;
    private TitleOffer mBestOwnedViaFvodOffer;
    private TitleOffer mBestOwnedOffer;
    
    private TitleOffer mPlaybackOffer;
    private TitleOffer mDownloadableOffer;
    
    private String mDownloadASIN;
    private TitleOffer mDownloadOffer;

    public TitleOffers() {
        mTitleOfferList = new ArrayList<>();
    }

    @Override
    public Iterator<TitleOffer> iterator() {
        // The caller cannot remove through this iterator. add() on this object while iterating
        // still invalidates it.
        return Collections.unmodifiableCollection(mTitleOfferList).iterator();
    }

    public int size() {
        return mTitleOfferList.size();
    }

    public TitleOffer get(final int location) {
        return mTitleOfferList.get(location);
    }

    public void add(final TitleOffer titleOffer) {
        mTitleOfferList.add(titleOffer);
    }

    /**
     * Normalizes this object. Useful for surfacing capabilities that every TitleOffers object should have.
     */
    public void normalize() {
        // Order matters: implied ownership compares each offer against the best owned references,
        // so those must be filled first.
        populateBestOwnedOfferReferences();
        populateImpliedOwnership();
    }

    /**
     * Populates the best owned offer references.
     */
    private void populateBestOwnedOfferReferences() {
        final Comparator<TitleOffer> titleOfferBetterOfferComparator = new TitleOfferBetterOfferComparator();
        mBestOwnedViaAvodOffer = null;
        mBestOwnedViaSubsOffer = null;
        mBestOwnedBoughtOffer = null;
        mPlaybackOffer = TITLE_OFFER_RESOLVER.getContentPlaybackOffer(mTitleOfferList);
        mDownloadableOffer = TITLE_OFFER_RESOLVER.getContentDownloadableOffer(mTitleOfferList);

        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isOwned()) {
                if (titleOffer.isAvod()) {
                    // The best slot for each kind starts null, so the comparator also sees null on
                    // the first owned offer of that kind.
                    if (titleOfferBetterOfferComparator.compare(titleOffer, mBestOwnedViaAvodOffer) > 0) {
                        mBestOwnedViaAvodOffer = titleOffer;
                    }
                } else if (titleOffer.isFvod()) {
                    if (titleOfferBetterOfferComparator.compare(titleOffer, mBestOwnedViaFvodOffer) > 0) {
                        mBestOwnedViaFvodOffer = titleOffer;
                    }
                } else if (titleOffer.isSubscription()) {
                    if (titleOfferBetterOfferComparator.compare(titleOffer, mBestOwnedViaSubsOffer) > 0) {
                        mBestOwnedViaSubsOffer = titleOffer;
                    }
                    // A Prime subscription offer is ranked both as a subscription and within its
                    // own Prime slot. Only the general subscription slot takes part in the overall
                    // best pick.
                    if (titleOffer.isPrimeSubscription()) {
                        if (titleOfferBetterOfferComparator.compare(titleOffer, mBestOwnedViaPrimeSubsOffer) > 0) {
                            mBestOwnedViaPrimeSubsOffer = titleOffer;
                        }
                    }
                } else {
                    // Every owned offer that is not AVOD, FVOD or subscription lands here as a
                    // bought offer.
                    if (titleOfferBetterOfferComparator.compare(titleOffer, mBestOwnedBoughtOffer) > 0) {
                        mBestOwnedBoughtOffer = titleOffer;
                    }
                }
            }
        }

        // The array may hold nulls for kinds with no owned offer, so the sort relies on the
        // comparator accepting null. Arrays.sort on objects is stable, so among equally ranked
        // offers the later slot wins: bought before subscription before AVOD before FVOD.
        final TitleOffer[] temp = {mBestOwnedViaFvodOffer, mBestOwnedViaAvodOffer, mBestOwnedViaSubsOffer, mBestOwnedBoughtOffer};
        Arrays.sort(temp, titleOfferBetterOfferComparator);
        // The sort is ascending, so the last element is the best. It is null only when no offer in
        // the list is owned.
        mBestOwnedOffer = temp[temp.length - 1];
    }  

    /**
     * Each offer starts from its real ownership and can only gain implied ownership. It is marked
     * implied owned when the best owned offer of the same kind ranks at least as high by format.
     * For buyables, that offer must also rank at least as high by offer type. The comparators are
     * handed null when a kind has no owned offer.
     */
    private void populateImpliedOwnership() {
        Comparator<TitleOffer> titleOfferFormatTypeComparator = new TitleOfferFormatTypeComparator();
        Comparator<TitleOffer> titleOfferOfferTypeComparator = new TitleOfferOfferTypeComparator();
        
        for (final TitleOffer titleOffer : mTitleOfferList) {
            titleOffer.setIsImpliedOwned(titleOffer.isOwned());

            if (titleOffer.isAvod()) {
                if (titleOfferFormatTypeComparator.compare(mBestOwnedViaAvodOffer, titleOffer) >= 0) {
                    titleOffer.setIsImpliedOwned(true);
                }
            } else if (titleOffer.isFvod()) {
                if (titleOfferFormatTypeComparator.compare(mBestOwnedViaFvodOffer, titleOffer) >= 0) {
                    titleOffer.setIsImpliedOwned(true);
                }
            } else if (titleOffer.isSubscription()) {
                if (titleOfferFormatTypeComparator.compare(mBestOwnedViaSubsOffer, titleOffer) >= 0) {
                    titleOffer.setIsImpliedOwned(true);
                }
            } else {  // buyables
                if (titleOfferFormatTypeComparator.compare(mBestOwnedBoughtOffer, titleOffer) >= 0
                        && titleOfferOfferTypeComparator.compare(mBestOwnedBoughtOffer, titleOffer) >= 0) {
                    titleOffer.setIsImpliedOwned(true);
                }
            }
        }
    }

    /**
     * @return Download rights for a parent title or season.
     */
    public int getAvailableDownloadRights() {
        int availableDownloadRights = 0;
        // Sums across every offer; an empty list gives 0.
        for (final TitleOffer titleOffer : mTitleOfferList) {
            availableDownloadRights += titleOffer.getAvailableDownloadRights();
        }
        return availableDownloadRights;
    }

    /**
     * @return Available Prime download rights for a parent title or season.
     */
    public int getPrimeAvailableDownloadRights() {
        // Only the first Prime subscription offer counts, and its offer-level rights are used
        // rather than the title-level count.
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isPrimeSubscription()) {
                return titleOffer.getAvailableOfferLevelDownloadRights();
            }
        }

        return 0;
    }

    /**
     * @return true if there is a valid prime subscription offer.
     */
    public boolean hasValidPrimeSubscriptionOffer() {
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isPrimeSubscription()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there is a valid owned prime subscription offer.
     */
    public boolean hasValidOwnedPrimeSubscriptionOffer() {
        // Only meaningful after normalize(), which fills this reference.
        return mBestOwnedViaPrimeSubsOffer != null;
    }

    /**
     * @return true if there is a valid AVOD offer.
     */
    public boolean hasValidAvodOffer() {
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isAvod()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there is a valid subscription offer.
     */
    public boolean hasValidSubscriptionOffer() {
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isSubscription()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there is a valid buy offer.
     */
    public boolean hasValidPurchaseOffer() {
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isBuyable() && titleOffer.isPurchase()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there is a valid tvpass buy offer.
     */
    public boolean hasValidTvPassPurchaseOffer() {
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isBuyable() && titleOffer.isTVPass()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there is a valid rental offer.
     */
    public boolean hasValidRentalOffer() {
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isBuyable() && titleOffer.isRental()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there is at least one valid rental or purchase offer.
     */
    public boolean hasValidBuyableOffer() {
        // TV pass offers are not counted here, only purchase and rental.
        return hasValidPurchaseOffer() || hasValidRentalOffer();
    }

    /**
     * @return true if there is at least one buyable, subscription or AVOD offer.
     */
    public boolean hasOwnableOffers() {
        // FVOD offers do not make a title ownable here.
        return this.hasValidBuyableOffer() || this.hasValidSubscriptionOffer() || this.hasValidAvodOffer();
    }

    /**
     * Get the lowest priced child offer from all available formats (SD and HD).
     */
    @Nullable
    public TitleOffer getLowestChildOffer() {
        return getLowestChildOffer(BUYABLE_FORMATS);
    }

    /**
     * Get the lowest priced child offer for the provided content format type.
     */
    @Nullable
    public TitleOffer getLowestChildOffer(final @Nonnull ContentOffer.Format contentOfferFormatType) {
        return getLowestChildOffer(ImmutableSet.of(contentOfferFormatType));
    }

    /**
     * Get the lowest priced child offer for provided content format types.
     * A non-free offer is preferred over a free one.
     */
    @Nullable
    public TitleOffer getLowestChildOffer(final @Nonnull ImmutableSet<ContentOffer.Format> contentFormatTypes) {
        Preconditions.checkNotNull(contentFormatTypes);
        int currentPrice = -1;
        TitleOffer lowestPricedOffer = null;
        TitleOffer freeOffer = null;
        for (final TitleOffer currentOffer : mTitleOfferList) {
            for (final ContentOffer.Format contentFormatType : contentFormatTypes) {
                final ContentOffer.Format currentOfferFormatType = ContentOffer.Format.lookup(currentOffer.getFormatType());
                if (contentFormatType == currentOfferFormatType) {

                    // The lowest child price is used when positive; otherwise it falls back to the
                    // highest. Example: lowest 0, highest 499 gives 499; lowest 199, highest 499
                    // gives 199.
                    int price = currentOffer.getHighestChildPrice();
                    final int lowestChildPrice = currentOffer.getLowestChildPrice();
                    if (lowestChildPrice > 0) {
                        price = lowestChildPrice;
                    }

                    // A negative price matches neither branch and is ignored. Only the first
                    // zero-priced match is kept as the free fallback.
                    if (price > 0 && (currentPrice < 0 || price < currentPrice)) {
                        currentPrice = price;
                        lowestPricedOffer = currentOffer;
                    } else if (freeOffer == null && price == 0) {
                        freeOffer = currentOffer;
                    }
                }
            }
        }

        // Any priced match beats the free one. Example: prices 0, 299 and 199 return the 199
        // offer, and only a list of free matches returns the free one.
        if (lowestPricedOffer != null) {
            freeOffer = lowestPricedOffer;
        }

        return freeOffer;
    }

    /**
     * Get the lowest priced offer from all available types (purchase, rental) and formats (SD and HD).
     */
    @Nullable
    public TitleOffer getLowestBuyableOffer() {
        return getLowestBuyableOffer(BUYABLE_TYPES, BUYABLE_FORMATS);
    }

    /**
     * Get the lowest price offer for the provided content offer type and format type.
     * @return the TitleOffer provided the input conditions match.
     */
    @Nullable
    public TitleOffer getLowestBuyableOffer(
            final @Nonnull ContentOffer.Type contentOfferType, final @Nonnull ContentOffer.Format contentOfferFormatType) {
        return getLowestBuyableOffer(ImmutableSet.of(contentOfferType), ImmutableSet.of(contentOfferFormatType));
    }

    /**
     * Get the lowest price offer for the provided content offer type and format types.
     * @return the TitleOffer provided the input conditions match.
     */
    @Nullable
    public TitleOffer getLowestBuyableOffer(
            final @Nonnull ContentOffer.Type contentOfferType, final @Nonnull ImmutableSet<ContentOffer.Format> contentFormatTypes) {
        return getLowestBuyableOffer(ImmutableSet.of(contentOfferType), contentFormatTypes);
    }

    /**
     * Get the lowest price offer for the provided content offer types and format type.
     * @return the TitleOffer provided the input conditions match.
     */
    @Nullable
    public TitleOffer getLowestBuyableOffer(
            final @Nonnull ImmutableSet<ContentOffer.Type> contentOfferTypes, final @Nonnull ContentOffer.Format contentFormatType) {
        return getLowestBuyableOffer(contentOfferTypes, ImmutableSet.of(contentFormatType));
    }

    /**
     * Get the lowest price offer for the provided content offer types and format types.
     * A non-free offer is preferred over a free one.
     * @return the TitleOffer provided the input conditions match.
     */
    @Nullable
    public TitleOffer getLowestBuyableOffer(
            final @Nonnull ImmutableSet<ContentOffer.Type> contentOfferTypes,
            final @Nonnull ImmutableSet<ContentOffer.Format> contentFormatTypes) {
        Preconditions.checkNotNull(contentOfferTypes);
        Preconditions.checkNotNull(contentFormatTypes);
        // -1 marks that no priced offer has been seen yet, since real prices are at least zero.
        int currentPrice = -1;
        TitleOffer lowestPricedOffer = null;
        TitleOffer freeOffer = null;
        for (final TitleOffer currentOffer : mTitleOfferList) {
            if (currentOffer.isBuyable()) {
                final ContentOffer.Type currentOfferType = ContentOffer.Type.lookup(currentOffer.getOfferType());
                if (contentOfferTypes.contains(currentOfferType)) {
                    final ContentOffer.Format currentOfferFormatType = ContentOffer.Format.lookup(currentOffer.getFormatType());
                    if (contentFormatTypes.contains(currentOfferFormatType)) {
                        // The first zero-priced match is held back as a fallback. The
                        // lowest-priced match replaces it in the return, so prices 0, 299 and 199
                        // return the 199 offer.
                        if (currentOffer.getPrice() == 0 && freeOffer == null) {
                            freeOffer = currentOffer;
                        } else if (currentPrice < 0 || currentOffer.getPrice() < currentPrice) {
                            currentPrice = currentOffer.getPrice();
                            lowestPricedOffer = currentOffer;
                        }
                    }
                }
            }
        }

        if (lowestPricedOffer != null) {
            freeOffer = lowestPricedOffer;
        }

        return freeOffer;
    }

    /**
     * @return a list of buyable, non-subscription, unowned titleOffers.
     */
    public ArrayList<TitleOffer> getBuyableUnownedOffers() {
        // Relies on implied ownership, so normalize() must have run. Otherwise offers covered by a
        // better owned one are still listed.
        final ArrayList<TitleOffer> buyableOffers = new ArrayList<>();
        for (final TitleOffer titleOffer : mTitleOfferList) {
            if (titleOffer.isBuyable() && !titleOffer.isSubscription()
                    && !titleOffer.isImpliedOwned()) {
                buyableOffers.add(titleOffer);
            }
        }
        return buyableOffers;
    }

    /**
     * @return The best owned purchase or rental offer
     */
    public TitleOffer getBestOwnedBoughtOffer() {
        return mBestOwnedBoughtOffer;
    }

    /**
     * @return The best owned subscription offer
     */
    public TitleOffer getBestOwnedViaSubsOffer() {
        return mBestOwnedViaSubsOffer;
    }

    /**
     * @return The best owned Prime subscription offer
     */
    public TitleOffer getBestOwnedViaPrimeSubsOffer() {
        return mBestOwnedViaPrimeSubsOffer;
    }

    /**
     * @return The best owned AVOD offer
     */
    public TitleOffer getBestOwnedViaAvodOffer() {
        return mBestOwnedViaAvodOffer;
    }

    /**
     * @return The best owned FVOD offer
     */
    public TitleOffer getBestOwnedViaFvodOffer() {
        return mBestOwnedViaFvodOffer;
    }

    /**
     * @return The best owned offer
     */
    public TitleOffer getBestOwnedOffer() {
        return mBestOwnedOffer;
    }
    
    /**
     * @return The most recent order date. Any value greater than zero is an actual order date.
     * If no order dates present, returns -1
     */
    public long getLatestOrderDate() {
        // Subscription offers and order dates of zero or below are skipped, so -1 stays when
        // nothing qualifies.
        long latestOrderDate = -1;

        for (final TitleOffer titleOffer : this.mTitleOfferList) {
            final ItemOwnership   itemOwnership   = titleOffer.getItemOwnership();

            if (!titleOffer.isSubscription() &&
                    itemOwnership != null &&
                    itemOwnership.getOrderDate() > 0) {
                if  (itemOwnership.getOrderDate() > latestOrderDate) {
                    latestOrderDate = itemOwnership.getOrderDate();
                }
            }
        }

        return latestOrderDate;
    }

    /**
     * @return The best valid playback offer.
     */
    public TitleOffer getContentPlaybackOffer() {
        // A chosen download offer takes precedence over the playback offer picked in normalize().
        TitleOffer titleOffer = null;
        if (mDownloadOffer != null) {
            DLog.dev("Found a downloaded asin content");
            titleOffer = mDownloadOffer;
        } else {
            DLog.dev("No downloaded asin content found.");
            if (mPlaybackOffer == null) {
                DLog.dev("Best playback offer not present.");
            } else {
                titleOffer = mPlaybackOffer;
            }
        }
        return titleOffer;
    }

    /**
     * @return The ASIN of the best valid playback offer.
     */
    @Nullable
    public String getContentPlaybackASIN() {
        final TitleOffer titleOffer = getContentPlaybackOffer();
        return getContentAsinIfAvailable(titleOffer);
    }

    /**
     * @return The ASIN of the content that was used to request a download of this title.
     */
    @Nullable
    public String getContentDownloadASIN() {
        final String asin;
        // An ASIN set through setContentDownloadOffer wins. Otherwise it is derived from the
        // download offer, which can yield null when the content has no encode or is not implied
        // owned.
        if (mDownloadASIN != null) {
            asin = mDownloadASIN;
        } else {
            final TitleOffer titleOffer = getContentDownloadOffer();
            asin = (titleOffer != null) ? getContentAsinIfAvailable(titleOffer) : null;
        }
        return asin;
    }

    /**
     * @return The best valid download offer.
     */
    @Nullable
    public TitleOffer getContentDownloadOffer() {
        TitleOffer titleOffer = null;
        // A download offer set explicitly takes precedence over the downloadable offer picked in
        // normalize().
        if (mDownloadOffer != null) {
            titleOffer = mDownloadOffer;
        } else if (mDownloadableOffer == null) {
            DLog.dev("Download offer not present");
        } else {
            titleOffer = mDownloadableOffer;
        }
        return titleOffer;
    }
    
    /**
     * Sets the ASIN of the content that was used to request a download of this title.
     * @param offerToUse TitleOffer which we will use to download
     */
    public void setContentDownloadOffer(final TitleOffer offerToUse) {
        for (final TitleOffer offer : mTitleOfferList) {
            if (offer.getAsin().equals(offerToUse.getAsin())
                    && offer.getOfferType().equals(offerToUse.getOfferType())
                    && offer.isPrimeSubscription() == offerToUse.isPrimeSubscription()) {
                mDownloadOffer = offerToUse;
                // For an owned offer, the ownership ASIN is remembered rather than the offer ASIN.
                mDownloadASIN  = offerToUse.isOwned() ? offerToUse.getItemOwnership().getAsin() : offerToUse.getAsin();
                break;
            }
        }
    }

    /**
     * Removes the ASIN of the content that was used to request a download of this title.
     */
    public void removeContentDownloadOffer() {
        mDownloadOffer = null;
        mDownloadASIN  = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Reads in the parcel constructor must follow this exact order. The audio maps are not
        // written, so after unparcelling they stay empty until buildMultiTrackAudioMaps runs
        // again.
        out.writeTypedList(mTitleOfferList);
        out.writeParcelable(mBestOwnedBoughtOffer, 0);
        out.writeParcelable(mBestOwnedViaSubsOffer, 0);
        out.writeParcelable(mBestOwnedViaPrimeSubsOffer, 0);
        out.writeParcelable(mBestOwnedViaAvodOffer, 0);
        out.writeParcelable(mBestOwnedViaFvodOffer, 0);
        out.writeParcelable(mBestOwnedOffer, 0);
        out.writeParcelable(mPlaybackOffer, 0);
        out.writeParcelable(mDownloadableOffer, 0);
        out.writeString(mDownloadASIN);
        out.writeParcelable(mDownloadOffer, 0);
    }
    
    private TitleOffers(final Parcel in) {
        // Creates the empty list that readTypedList fills in place.
        this();
        in.readTypedList(mTitleOfferList, TitleOffer.CREATOR);
        mBestOwnedBoughtOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mBestOwnedViaSubsOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mBestOwnedViaPrimeSubsOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mBestOwnedViaAvodOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mBestOwnedViaFvodOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mBestOwnedOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mPlaybackOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mDownloadableOffer = in.readParcelable(TitleOffer.class.getClassLoader());
        mDownloadASIN = in.readString();
        mDownloadOffer = in.readParcelable(TitleOffer.class.getClassLoader());
    }
    
    public static final Parcelable.Creator<TitleOffers> CREATOR = new Parcelable.Creator<TitleOffers>() {
        @Override
        public TitleOffers createFromParcel(final Parcel in) {
            return new TitleOffers(in);
        }

        @Override
        public TitleOffers[] newArray(final int size) {
            return new TitleOffers[size];
        }
    };

  
    @Nullable
    private static String getContentAsinIfAvailable(final TitleOffer titleOffer) {
        // Null unless the offer has a title format with an encode and is implied owned. A
        // subscription offer without ownership info also yields null, since only non-subscription
        // offers fall back to their own ASIN.
        String asin = null;
        // Only return ASIN if the content has an encode and the offer is implied owned
        if (titleOffer != null && titleOffer.getTitleFormat() != null && titleOffer.getTitleFormat().getContentHasEncode() && titleOffer.isImpliedOwned()) {
            // try to get ASIN from ownership info and fall back to title offer asin for non-subscription offers
            if (titleOffer.getItemOwnership() != null) {
                asin = titleOffer.getItemOwnership().getAsin();
            } else {
                if (!titleOffer.isSubscription()) {
                    asin = titleOffer.getAsin();                        
                }
            }
        } 
        return asin;
    }

    @Override
    public String toString() {
        // Only the best bought offer's ASIN and the raw offers are printed, not the other best
        // owned references.
        final StringBuilder b = new StringBuilder();
        final TitleOffer bestOwnedBoughtOffer = getBestOwnedBoughtOffer();
        b.append("BestOwnedBoughtOfferAsin: ").append(bestOwnedBoughtOffer != null ? bestOwnedBoughtOffer.getAsin() : null);
        b.append(", TitleOfferList: ");
        for (final TitleOffer titleOffer : mTitleOfferList) {
            b.append(titleOffer.toString());
        } 
        return b.toString();
    }

    /**
     * @return - true if ALL offers have encodes, false otherwise
     */
    public boolean hasEncodes() {
        // An empty list returns true.
        for (final TitleOffer offer : mTitleOfferList) {
            if (!offer.hasEncodes()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Build the various multitrack audio maps
     */
    public void buildMultiTrackAudioMaps() {
        // Results are collected in mutable maps and published as immutable copies at the end.
        // Readers see either the old maps or the complete new ones.
        final Map<String, String> audioLanguageOriginalMap = Maps.newHashMap();
        final Map<String, ImmutableListMultimap<String, AudioLanguageAsset>> asinAudioAssetMap = Maps.newHashMap();
        final Set<String> audioLanguagesSet = Sets.newHashSet();
        
        for (final TitleOffer currentOffer : mTitleOfferList) {
            // A null ASIN means the offer is skipped entirely.
            final String asin = getRealOfferAsin(currentOffer);
            
            if (asin != null) {
                final TitleFormat titleFormat = currentOffer.getTitleFormat();
                if (titleFormat != null) {
                    final String originalTrackLanguage = titleFormat.getAudioLanguageOriginal();
                    
                    // It is possible that there could be multiple offers for the given asin. 
                    // Add only the first offer found for a given ASIN
                    if (originalTrackLanguage != null && !audioLanguageOriginalMap.containsKey(asin)) {
                        audioLanguageOriginalMap.put(asin, originalTrackLanguage);
                    }

                    // It is possible that there could be multiple offers for the given asin. 
                    // Add only the first offer found for a given ASIN
                    if (!asinAudioAssetMap.containsKey(asin)) {
                        final ImmutableListMultimap<String, AudioLanguageAsset> languageAssetMap = titleFormat.getAudioLanguageAssetMap();
                        // Language codes are gathered only from the first offer kept for each
                        // ASIN.
                        audioLanguagesSet.addAll(languageAssetMap.keySet());
                        asinAudioAssetMap.put(asin, languageAssetMap);
                    }
                    
                } 
            }
        }
        
        // build the ImmutableMap from the HashMap
        mAudioLanguageOriginalMap = ImmutableMap.copyOf(audioLanguageOriginalMap);
        mAudioAsinAssetMap = ImmutableMap.copyOf(asinAudioAssetMap);
        mAudioLanguageCodes = ImmutableSet.copyOf(audioLanguagesSet);
    }
    
    /**
     * Get the original audio track language and return it
     * Returns null if no language found for the ASIN
     */
    @Nullable
    public String getAudioLanguageOriginal(final String asin) {
        return mAudioLanguageOriginalMap.get(asin);
    }
    
    /**
     * Get the available list of language codes for this offer
     */
    public @Nonnull ImmutableSet<String> getAudioAvailableLanguageCodes() {
        return mAudioLanguageCodes;
    }

    /**
     * Get the available map of language codes to asset instances for this offer
     * Returns an empty map if no asin is found
     */
    public @Nonnull ImmutableListMultimap<String, AudioLanguageAsset> getAudioLanguageAssetMap(final String asin) {
        // An unknown or null ASIN returns the shared empty map rather than null.
        return MoreObjects.firstNonNull(mAudioAsinAssetMap.get(asin), AudioTrackJSONParser.EMPTY_MAP);
    }
    
    /**
     * Returns the offer ASIN, except for the two listed ASINs. For those it returns the ownership
     * ASIN, or null when there is no ownership.
     */
    @Nullable
    private String getRealOfferAsin(final TitleOffer currentOffer) {
        String asin = currentOffer.getAsin();
        
        // These offer ASINs are replaced by the ownership ASIN, or null if not owned
        if (asin.equals("B0043YVHMY") || asin.equals("B009XF0J9A")) {
            final ItemOwnership itemOwnership = currentOffer.getItemOwnership();
            asin = (itemOwnership == null) ? null : itemOwnership.getAsin();
        }
        
        return asin;
    }   
}
