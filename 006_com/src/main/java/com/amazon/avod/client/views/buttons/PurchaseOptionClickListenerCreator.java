/*
 * Builds the click listener for a 'show more offers' button, which gathers the purchase dialog
 * options of several items and shows them together in one dialog. Options are computed when the
 * button is clicked, not when the listener is created, from each item and its unowned buyable
 * offers as stored in the list. The raw listener is wrapped twice, first by Clickstream and then
 * by the factory's connection-aware listener, and callers attach the wrapped result.
 */
package com.amazon.avod.client.views.buttons;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.purchase.PurchaseDialogRefmarkers;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Creates click listeners used to allow users to purchase content.
 */
public class PurchaseOptionClickListenerCreator {

    private final ClickListenerFactory mClickListenerFactory;
    private final PurchaseInitiator mPurchaseInitiator;
    private final PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;
    private final PurchaseInitiator.OnPurchaseComplete mOnPurchaseComplete;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;

    public PurchaseOptionClickListenerCreator(@Nonnull final ClickListenerFactory clickListenerFactory,
                                              @Nonnull final PurchaseInitiator purchaseInitiator,
                                              @Nonnull final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory,
                                              @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
                                              @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter) {
        // Every collaborator is required; a null one throws a NullPointerException with the given
        // message.
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "ClickListenerFactory cannot be null");
        mPurchaseInitiator = Preconditions.checkNotNull(purchaseInitiator, "PurchaseInitiator cannot be null");
        mPurchaseDialogBuilderFactory = Preconditions.checkNotNull(purchaseDialogBuilderFactory, "PurchaseDialogBuilderFactory cannot be null");
        mOnPurchaseComplete = Preconditions.checkNotNull(onPurchaseComplete, "OnPurchaseComplete cannot be nul");
        mMarketplaceAwarePriceFormatter = Preconditions.checkNotNull(marketplaceAwarePriceFormatter, "MarketplaceAwarePriceFormatter cannot be null");
    }

    /**
     * Creates a click listener intended for use on a 'Show More Offers' button that will show a dialog with a list of offers for a given group of items
     * that the user can buy if they have not already bought the items.
     */
    public View.OnClickListener createShowMoreOffersButtonClickListener(final ImmutableList<DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel> detailPageButtonBoxItems,
                                                                        final Activity activity,
                                                                        final String title) {
        // The item list, activity and title are captured by the anonymous listener, so each click
        // uses them exactly as they were passed here.
        final View.OnClickListener onClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // One refmarker factory, created with 'dp', is made per click and asked below
                    // for each item's refmarkers.
                    final PurchaseDialogRefmarkers.Factory purchaseRefmarkersFactory = PurchaseDialogRefmarkers.Factory.create("dp");
                    final ImmutableList.Builder<ContentOfferDialogOption> titleOptionListBuilder = ImmutableList.builder();
                    for (final DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel detailPageButtonBoxItem : detailPageButtonBoxItems) {
                        // For each item, the initiator turns its unowned buyable offers into
                        // dialog options, using the shared completion callback,
                        // PurchaseInitiator.NULL_ON_PROCESS_CANCEL_LISTENER and that item's
                        // refmarkers. Options keep the input list order, and an empty input list
                        // yields a dialog with no list items.
                        final ImmutableList<ContentOfferDialogOption> optionList = mPurchaseInitiator.getPurchaseDialogOptions(
                                activity,
                                detailPageButtonBoxItem.mItem,
                                true,
                                detailPageButtonBoxItem.mUnownedBuyableOffers,
                                mOnPurchaseComplete,
                                PurchaseInitiator.NULL_ON_PROCESS_CANCEL_LISTENER,
                                purchaseRefmarkersFactory.forItem(detailPageButtonBoxItem.mItem));
                        titleOptionListBuilder.addAll(optionList);
                    }

                    // The builder uses the price formatter given to the constructor, and
                    // DialogClickAction.DISMISS_ACTION is set as the close action.
                    mPurchaseDialogBuilderFactory.newBuilder(activity, mMarketplaceAwarePriceFormatter)
                            .setTitle(title)
                            .addListItems(titleOptionListBuilder.build())
                            .setCloseAction(DialogClickAction.DISMISS_ACTION)
                            .create()
                            .show();
                }
            });

        // The factory's connection-aware wrapper is applied outermost, around the
        // clickstream-wrapped listener.
        return mClickListenerFactory.newConnectionAwareOnClickListener(onClickListener);
    }

}
