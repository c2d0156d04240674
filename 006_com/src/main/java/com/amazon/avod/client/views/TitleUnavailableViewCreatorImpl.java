package com.amazon.avod.client.views;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.util.ProfiledLayoutInflater;

/**
 * Inflates a "title unavailable" overlay only for items that fail isItemAvailable. For all other
 * items it returns null.
 */
public class TitleUnavailableViewCreatorImpl extends ViewCreatorFromStubBaseImpl<Item> implements TitleUnavailableViewCreator {
    /** No Inflated View **/
    private static final View NULL_INFLATED_VIEW = null;

    /** Resolves marketplace-specific string resources. */
    private final MarketplaceResourceProvider mMarketplaceResourceProvider;

    /**
     * Constructor for {@link TitleUnavailableViewCreatorImpl}.
     */
    public TitleUnavailableViewCreatorImpl(final MarketplaceResourceProvider marketplaceResourceProvider) {
        mMarketplaceResourceProvider = marketplaceResourceProvider;
    }

    /**
     * Inflates the "title unavailable" view from the stub when the item is not available,
     * or returns null if there is nothing to show.
     */
    @Override
    protected final View createViewFromStubImpl(final ViewStub stubForTheView, final Item item) {
        if (item == null || stubForTheView == null) {
            return NULL_INFLATED_VIEW;
        }

        if (isItemAvailable(item)) {
            return NULL_INFLATED_VIEW;
        }

        // The layout must be set before inflating. A ViewStub can be inflated only once, so a
        // second call with the same stub throws.
        stubForTheView.setLayoutResource(R.layout.detail_page_title_unavailable_layout);
        final View titleUnavailable = ProfiledLayoutInflater.inflate(stubForTheView);
        final TitleOffers titleOffers = item.getTitleOffers();

        int messageResId;
        // Items with no valid buyable offer get the purchase-unavailable message. All other
        // unavailable items get the general one. Both are resolved to their marketplace-specific
        // variant.
        if (!titleOffers.hasValidBuyableOffer()) {
            messageResId = mMarketplaceResourceProvider.getStringResourceId(R.string.title_purchase_unavailable_text);
        } else {
            messageResId = mMarketplaceResourceProvider.getStringResourceId(R.string.title_unavailable_text);
        }

        TextView titleUnavailableHeaderTextView = (TextView) titleUnavailable.findViewById(R.id.TitleUnavailableHeader);
        titleUnavailableHeaderTextView.setText(messageResId);
        
        return titleUnavailable;
    }

    /*
     * An item is available when it is encoded and either it is owned and has a playback/download Asin,
     * or it is not owned and has an ownable offer.
     */
    private boolean isItemAvailable(final Item item) {
        TitleOffers titleOffers = item.getTitleOffers();
        // Ownable offers only matter when the item is not owned.
        final boolean isOfferAvailableToPlayOrBuy = titleOffers.hasOwnableOffers();

        final boolean isItemEncoded = item.getIsContentAvailable();

        // For example, an item that is encoded and owned but has neither ASIN is unavailable.
        return isItemEncoded && (isItemOwned(item)
                                    ? isPlaybackAsinPresentInItem(item)
                                    : isOfferAvailableToPlayOrBuy);
    }

    /**
     * Returns true if the item is owned i.e it is purchased or rented.
     *
     * @param item Item that we want to know the availability of.
     * @return true if the item is owned. -false otherwise.
     */
    private boolean isItemOwned(final Item item) {
        TitleOffers titleOffers = item.getTitleOffers();
        final boolean isItemOwned = titleOffers.getBestOwnedOffer() != null;

        return isItemOwned;
    }

    /**
     * Returns true is there is valid playback/download asin present in the item
     *
     * @param item Item that we want to know the availability of.
     * @return true if playback/download asin present. -false otherwise.
     */
    private boolean isPlaybackAsinPresentInItem(final Item item) {
        TitleOffers titleOffers = item.getTitleOffers();
        String downloadAsin = titleOffers.getContentDownloadASIN();
        String playbackAsin = titleOffers.getContentPlaybackASIN();
        // Either ASIN alone is enough.
        final boolean isPlaybackAsinPresent = (downloadAsin != null || playbackAsin != null);

        return isPlaybackAsinPresent;
    }
}
