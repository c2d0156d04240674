package com.amazon.avod.client.views.buttons;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.download.ClientDownloadInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is a container object to hold data to be displayed on a detail page, which
 * will be rendered onto the {@link DetailPageButtonBoxView}.
 */
public class DetailPageButtonBoxViewModel {

    /** View model for the title shown in the button box. */
    public final DetailPageButtonBoxView.TitleViewModel mTitleViewModel;
    /** List of buttons to show at the top of the detail page */
    public final ImmutableList<DetailPageButtonBoxItem> mButtonBoxItems;
    
    /** Whether the user can modify the watchlist status of the page's title */
    public final boolean mCanModifyWatchlistState;
    
    /** Information about whether the content corresponding to the Item can be downloaded/played */
    public final ClientDownloadInfo mDownloadInfo;
    
    /** Whether the content corresponding to the Item can be downloaded */
    public final boolean mIsContentDownloadable;
    
    /** Whether the content corresponding to the Item is downloaded and ready to watch */
    public final boolean mIsContentDownloadedAndReadyToWatch;
    
    /** Holds reference to the primary item */
    public final Item mPrimaryItem;
    
    /**
     * Used as an object for containing the info relevant to setting up a buy button: the item and its unowned offers.
     */
    public static class DetailPageButtonBoxItemOffersModel {
        
        /**
         * The item's offers that the user does not own and can buy.
         */
        public final ImmutableList<ContentOffer> mUnownedBuyableOffers;
        public final Item mItem;

        public DetailPageButtonBoxItemOffersModel(@Nonnull final ImmutableList<ContentOffer> unownedBuyableOffers, @Nonnull final Item item) {
            this.mUnownedBuyableOffers = unownedBuyableOffers;
            this.mItem = item;
        }
        
    }

    /**
     * Used as an object for containing the info relevant to a button box item, such as unowned offers, rights to watch and whether it is the primary item.
     */
    public static class DetailPageButtonBoxItem extends DetailPageButtonBoxItemOffersModel {

        public final boolean mHasRightsToWatch;
        public final boolean mIsPrimary;
        
        public DetailPageButtonBoxItem(@Nonnull final ImmutableList<ContentOffer> unownedBuyableOffers, 
                                       final boolean hasRightsToWatch,
                                       @Nonnull final Item item,
                                       final boolean isPrimary) {
            super(unownedBuyableOffers, item);
            this.mHasRightsToWatch = hasRightsToWatch;
            this.mIsPrimary = isPrimary;
        }
    }

    /**
     * The title view model may be null. Only the item list is checked here.
     */
    public DetailPageButtonBoxViewModel(
            @Nullable final DetailPageButtonBoxView.TitleViewModel titleViewModel,
            @Nonnull final ImmutableList<DetailPageButtonBoxItem> detailPageBuyBoxItems,
            final boolean canModifyWatchlistState, 
            @Nonnull final ClientDownloadInfo downloadInfo,
            final boolean isContentDownloadable,
            final boolean isContentDownloadedAndReadyToWatch) {
        
        // A null list throws NullPointerException before any field is assigned.
        Preconditions.checkNotNull(detailPageBuyBoxItems);
        
        this.mTitleViewModel = titleViewModel;
        this.mButtonBoxItems = detailPageBuyBoxItems;
        this.mCanModifyWatchlistState = canModifyWatchlistState;
        this.mDownloadInfo = downloadInfo;
        this.mIsContentDownloadable = isContentDownloadable;
        this.mIsContentDownloadedAndReadyToWatch = isContentDownloadedAndReadyToWatch;
        
        // Set primary item
        this.mPrimaryItem = findPrimaryItem(detailPageBuyBoxItems);
    }
    
    /*
     * Convenience method to get the reference to the primary item
     * */
    private Item findPrimaryItem(final ImmutableList<DetailPageButtonBoxItem> detailPageBuyBoxItems) {
        // The first item flagged primary wins, and any later flagged items are ignored.
        for (DetailPageButtonBoxItem detailPageBuyBoxItem : detailPageBuyBoxItems) {
            if (detailPageBuyBoxItem.mIsPrimary) {
                return detailPageBuyBoxItem.mItem;
            }
        }

        // With no primary item, including an empty list, mPrimaryItem stays null.
        return null;
    }
}
