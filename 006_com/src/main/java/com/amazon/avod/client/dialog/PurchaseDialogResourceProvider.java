package com.amazon.avod.client.dialog;

import com.amazon.avod.core.purchase.ContentOffer;

/**
 * This interface create the set of abstraction to the components of the purchase dialog that an application using this component may override.
 *
 * This allows strings, layouts, and IDs to be overridden.
 */
public interface PurchaseDialogResourceProvider {
    /**
     * All methods return Android resource IDs, either layouts, view IDs or strings.
     */
    int getLayoutId();

    int getOfferMessageTitleId();

    /**
     * One message string ID is chosen for each combination of the three offer flags.
     */
    int getOfferMessageTextId(boolean hasRental, boolean hasPurchase, boolean hasVodEST);

    int getTitleLayoutId();

    int getTitleTextViewId();

    int getAcceptButtonId();
    int getCloseButtonId();

    /**
     * The button ID depends on the offer, so each offer gets its own button.
     */
    int getButtonIdForOffer(ContentOffer offer);

    int getPrimeSignupTitleTextId();
    int getPrimeSignupButtonTextId();
    int getPrimeSignupTitleId();
    int getAcceptButtonTextId();
    int getCloseButtonTextId();
    int getButtonLabelIdForOffer(ContentOffer offer);

    int getPurchaseDisplayText();
}
