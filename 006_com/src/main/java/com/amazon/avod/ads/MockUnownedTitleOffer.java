package com.amazon.avod.ads;

import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For testing ad playback ({@link AdsConfig#getMockAVODASINs()}): a copy of an offer without its
 * ownership, so that the mock ad-supported offer is the one the title is owned through.
 */
public final class MockUnownedTitleOffer {
    private MockUnownedTitleOffer() {
    }

    /**
     * @param titleOffer The offer.
     * @return The same offer (type, title, price, rental terms, ad treatment), not owned.
     */
    @Nonnull
    public static TitleOffer fromTitleOffer(@Nonnull final TitleOffer titleOffer) {
        Preconditions.checkNotNull(titleOffer, "titleOffer");
        return new TitleOffer(titleOffer.getTitleFormat(), toOfferJson(titleOffer), false);
    }

    /**
     * @return the offer in the form the service sends it, without its ownership and consumption
     *         types.
     */
    @Nonnull
    static JSONObject toOfferJson(@Nonnull final TitleOffer titleOffer) {
        final JSONObject offer = new JSONObject();
        try {
            offer.put("offerType", titleOffer.getOfferType());
            offer.put("asin", titleOffer.getAsin());
            offer.put("buyable", titleOffer.isBuyable());
            if (titleOffer.getPrice() != -1) {
                offer.put("price", new JSONObject().put("valueLong", titleOffer.getPrice()));
            }
            offer.put("purchaseButtonText", titleOffer.getPurchaseButtonText());
            if (titleOffer.getLowestChildPrice() != -1) {
                offer.put("lowestChildPrice", new JSONObject().put("valueLong", titleOffer.getLowestChildPrice()));
            }
            if (titleOffer.getHighestChildPrice() != -1) {
                offer.put("highestChildPrice", new JSONObject().put("valueLong", titleOffer.getHighestChildPrice()));
            }
            if (titleOffer.getExpiryFromPurchase() != -1) {
                offer.put("rentalExpiryTermFromPurchase", new JSONObject().put("valueMillis", titleOffer.getExpiryFromPurchase()));
            }
            if (titleOffer.getExpiryFromStart() != -1) {
                offer.put("rentalExpiryTermFromStart", new JSONObject().put("valueMillis", titleOffer.getExpiryFromStart()));
            }
            offer.put("offerEnd", titleOffer.getOfferEnd());
            // An absent treatment is written as the empty string, which reads back as absent.
            offer.put("adTreatment", titleOffer.getAdTreatment().or(""));
        } catch (final JSONException e) {
            DLog.exception(e, "Could not copy title offer");
        }
        return offer;
    }
}
