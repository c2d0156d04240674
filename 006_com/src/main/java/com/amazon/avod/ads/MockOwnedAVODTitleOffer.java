package com.amazon.avod.ads;

import com.amazon.avod.core.ItemOwnership;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For testing ad playback ({@link AdsConfig#getMockAVODASINs()}): turns an offer the customer owns
 * into an owned ad-supported offer (ad treatment "FirstEpisodeFree") of the same title, so that
 * the title plays with ads. It only changes how an offer already owned is played; it grants no
 * ownership.
 */
public final class MockOwnedAVODTitleOffer {
    static final String MOCK_AD_TREATMENT = "FirstEpisodeFree";

    private MockOwnedAVODTitleOffer() {
    }

    /**
     * @param titleOffer An owned offer.
     * @return The ad-supported offer of the same title, owned as the given offer is.
     */
    @Nonnull
    public static TitleOffer fromTitleOffer(@Nonnull final TitleOffer titleOffer) {
        Preconditions.checkNotNull(titleOffer, "titleOffer");
        Preconditions.checkArgument(titleOffer.isOwned(), "Only an owned offer can be mocked as owned AVOD: %s", titleOffer);

        final JSONObject offer = MockUnownedTitleOffer.toOfferJson(titleOffer);
        try {
            offer.put("offerType", "AD_SUPPORTED");
            offer.put("buyable", false);
            offer.remove("price");
            offer.put("adTreatment", MOCK_AD_TREATMENT);
            offer.put("ownership", toOwnershipJson(titleOffer.getItemOwnership()));
        } catch (final JSONException e) {
            DLog.exception(e, "Could not mock an AVOD title offer");
        }
        return new TitleOffer(titleOffer.getTitleFormat(), offer, false);
    }

    @Nonnull
    private static JSONObject toOwnershipJson(@Nonnull final ItemOwnership ownership) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("ownedOfferId", ownership.getOwnedOfferId());
        json.put("orderDate", ownership.getOrderDate());
        json.put("asin", ownership.getAsin());
        json.put("isPlayable", ownership.isPlayable());
        json.put("notPlayableMessage", ownership.getNotPlayableMessage());
        json.put("offerType", "AD_SUPPORTED");
        json.put("ownedViaSubscription", ownership.isOwnedViaSubscription());
        if (ownership.getRentalExpiryFromNowFormatted() != null) {
            json.put("rentalExpiryTermFromNow", new JSONObject()
                    .put("valueFormatted", ownership.getRentalExpiryFromNowFormatted())
                    .put("valueMillis", ownership.getRentalExpiryFromNowValue()));
        }
        json.put("rentalStarted", ownership.isRentalStarted());
        json.put("rentalMessage", ownership.getRentalMessage());
        json.put("downloadRights", new JSONObject().put("availableCount", ownership.getAvailableDownloadRights()));
        json.put("offerDownloadRights", new JSONObject().put("availableCount", ownership.getAvailableOfferLevelDownloadRights()));
        return json;
    }
}
