package com.amazon.avod.client.views.buttons;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.ClickstreamPurchaseUtils;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.page.ItemMenuPageInfoBuilder;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Creates instances of {@link BuyButtonView} configured with the billing information for the given {@link Item}, and ties them into the purchase workflow via an {@link PurchaseInitiator}.
 */
public class BuyButtonViewCreator {
    
    /**
     * Initialize a BuyButtonViewCreator.
     * @param purchaseInitiator Class used to initiate a purchase.
     * @param clickListenerFactory Factory used to wrap the buttons' click listeners.
     * @param marketplaceAwarePriceFormatter Class to format pricing information.
     */
    public BuyButtonViewCreator(@Nonnull final PurchaseInitiator purchaseInitiator, 
                                @Nonnull final ClickListenerFactory clickListenerFactory, 
                                @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter) {
        // The default wiring uses the shared ClickstreamUILogger instance.
        this(new BuyButtonViewCreatorInnerImpl(purchaseInitiator, clickListenerFactory, marketplaceAwarePriceFormatter, ClickstreamUILogger.getInstance()));
    }

    // constructor visible for testing
    @VisibleForTesting
    BuyButtonViewCreator(@Nonnull final BuyButtonViewCreatorInnerImpl buyButtonViewCreator) {
        this.mInnerCreator = buyButtonViewCreator;
    }

    private final BuyButtonViewCreatorInnerImpl mInnerCreator;
            
    /**
     * Create a {@link BuyButtonView} for each {@link ContentOffer} that may be purchased for the given {@link Item}.
     * @param activity The current activity.
     * @param item The {@link Item} for which to generate purchase offers.
     * @param uniqueOffers The list of possible offers.
     * @param onPurchaseCompleteListener The callback to invoke on purchase completion.
     * @param showItemContentType The boolean showing if the content type like (Season n, Episode m) etc. should be shown in the buttons.
     *
     * @return List of {@link BuyButtonView} objects.
     */
    public List<BuyButtonView> createBestOfferBuyButtons(@Nonnull final Activity activity,
                                                         @Nonnull final Item item,
                                                         @Nonnull final List<ContentOffer> uniqueOffers,
                                                         @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseCompleteListener,
                                                         final boolean showItemContentType) {

        final ContentType contentType = item.getContentType();
        //This method creates buttons only for season, episodes and movies. It shouldn't be called for series.
        Preconditions.checkArgument(ContentType.isMovie(contentType) || ContentType.isSeason(contentType) || ContentType.isEpisode(contentType), "Can only create buy buttons for season, episode or series");

        // One ref marker getter is shared by every button created here. For episodes it carries
        // the item's episode number.
        final BuyButtonView.BuyButtonRefMarkerGetter buyButtonRefMarkerGetter = getRefMarkerForContentType(activity, contentType, item.getEpisodeNumber());
        
        // Buttons come back in the same order as the offers. An empty offer list gives an empty
        // result.
        List<BuyButtonView> newBuyButtonViews = new LinkedList<BuyButtonView>();
        for (ContentOffer uniqueOffer : uniqueOffers) {
            final BuyButtonView buyButtonView = mInnerCreator.createNewBuyButtonView(activity, item, uniqueOffer, onPurchaseCompleteListener, buyButtonRefMarkerGetter,
                    showItemContentType);
            newBuyButtonViews.add(buyButtonView);
        }
        
        return newBuyButtonViews;
    }

    private BuyButtonView.BuyButtonRefMarkerGetter getRefMarkerForContentType(final Context context, final ContentType contentType, final int episodeNumber) {
        // Season is tested first, then episode, then movie. Null comes back only for other types,
        // which the precondition above already rejects.
        return ContentType.isSeason(contentType) 
                        ? new SeasonBuyButtonRefMarkerGetter(context) 
                        : ContentType.isEpisode(contentType) 
                                ? new EpisodeBuyButtonRefMarkerGetter(context, episodeNumber) 
                                : ContentType.isMovie(contentType) ? new MovieBuyButtonRefMarkerGetter(context) : null;
    }

    /**
     * Inner class to do the actual work of creating new BuyButtonViews.
     */
    @VisibleForTesting
    static class BuyButtonViewCreatorInnerImpl {
        private final PurchaseInitiator mPurchaseInitiator;
        private final ClickListenerFactory mClickListenerFactory;
        private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
        private final ClickstreamUILogger mClickstreamUILogger;

        public BuyButtonViewCreatorInnerImpl(@Nonnull final PurchaseInitiator purchaseInitiator, 
                                             @Nonnull final ClickListenerFactory clickListenerFactory, 
                                             @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                             @Nonnull final ClickstreamUILogger clickstreamUILogger) {

            this.mPurchaseInitiator = purchaseInitiator;
            this.mClickListenerFactory = clickListenerFactory;
            this.mMarketplaceAwarePriceFormatter = marketplaceAwarePriceFormatter;
            this.mClickstreamUILogger = clickstreamUILogger;
        }

        public BuyButtonView createNewBuyButtonView(@Nonnull final Activity activity,
                                       @Nonnull final Item taggedItem,
                                       @Nonnull final ContentOffer taggedOffer,
                                       @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseCompleteListener,
                                       @Nonnull final BuyButtonView.BuyButtonRefMarkerGetter buyButtonRefMarkerGetter,
                                       final boolean showItemContentType) {
            // The purchase success ref marker is fetched once, when the button is created, and reused on every click.
            final String purchaseSuccessRefMarker = buyButtonRefMarkerGetter.getPurchaseSuccessRefMarker();
            final BuyButtonView buyButtonView = new BuyButtonView(activity, this.mClickListenerFactory, this.mMarketplaceAwarePriceFormatter);

            // Set this flag and the episode number before setData, because setData renders the
            // label at once using both.
            buyButtonView.shouldShowItemContentType(showItemContentType);

            // Tests the offer's content type, not the item's. The episode number still comes from
            // the item.
            if (ContentType.isEpisode(taggedOffer.getContentType())) {
                // Need to pass the episode number to the buy buttonview in the case of buttons for episodes.
                buyButtonView.setEpisodeNumber(taggedItem.getEpisodeNumber());
            }
            buyButtonView.setData(taggedOffer);
            buyButtonView.setOnClickListener(new View.OnClickListener() {
                @SuppressClickstreamReason("reporting manually")
                @Override
                public void onClick(@Nonnull final View view) {
                    // The page info is built at click time from the offer's ASIN and the item's
                    // content type.
                    final PageInfo pageInfo = ItemMenuPageInfoBuilder.createPageInfo(taggedOffer.getAsin(), taggedItem.getContentType());
                    // The click is reported by hand here, which is why automatic clickstream
                    // reporting is suppressed on this method.
                    mClickstreamUILogger.newEvent().withRefMarker(getRefMarker()).withPageInfo(pageInfo).withHitType(HitType.PAGE_TOUCH).report();

                    // The purchase starts only after the click has been reported, and it uses the
                    // success ref marker captured when the button was built.
                    mPurchaseInitiator.purchaseOffer(activity, taggedItem, taggedOffer, onPurchaseCompleteListener, purchaseSuccessRefMarker);
                }

                private String getRefMarker() {
                    // A purchase-ready view reports the confirm-tap ref marker. Otherwise the
                    // marker comes from the offer through ClickstreamPurchaseUtils.
                    return taggedOffer == null ? null : buyButtonView.isPurchaseReady() ? buyButtonRefMarkerGetter.getPurchaseReadyRefMarker() : ClickstreamPurchaseUtils.getRefMarker(taggedOffer, buyButtonRefMarkerGetter);
                }
            });

            return buyButtonView;
        }
    }
}
