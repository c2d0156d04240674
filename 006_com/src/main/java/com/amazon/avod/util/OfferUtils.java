package com.amazon.avod.util;

import com.amazon.avod.core.purchase.ContentOffer;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Picks among a title's purchase offers.
 */
public class OfferUtils {
    @Inject
    public OfferUtils() {
    }

    /**
     * Picks the offers shown as buy buttons: one per kind of offer (rent, buy, ...), in the order
     * the kinds first appear, each in the preferred format when the kind has it.
     *
     * @param offers the offers, in the order they are presented
     * @param maxOffers the most offers to pick
     * @param preferredFormat the format (HD or SD) to prefer, or null for none
     * @return the offers picked
     */
    @Nonnull
    public ImmutableList<ContentOffer> getOffersForBuyBox(@Nonnull final ImmutableList<ContentOffer> offers,
            final int maxOffers, @Nullable final ContentOffer.Format preferredFormat) {
        Preconditions.checkNotNull(offers, "offers");
        final Map<ContentOffer.Type, ContentOffer> bestByType = Maps.newLinkedHashMap();
        for (final ContentOffer offer : offers) {
            final ContentOffer.Type type = offer.getOfferType();
            final ContentOffer best = bestByType.get(type);
            if (best == null
                    || (best.getOfferFormat() != preferredFormat && offer.getOfferFormat() == preferredFormat)) {
                bestByType.put(type, offer);
            }
        }
        final ImmutableList.Builder<ContentOffer> picked = ImmutableList.builder();
        int count = 0;
        for (final ContentOffer offer : bestByType.values()) {
            if (count++ >= maxOffers) {
                break;
            }
            picked.add(offer);
        }
        return picked.build();
    }

    /**
     * @param offers the offers
     * @return true if one of them is in SD
     */
    public boolean isSDOfferAvailable(@Nonnull final ImmutableList<ContentOffer> offers) {
        for (final ContentOffer offer : offers) {
            if (offer.getOfferFormat() != null && offer.getOfferFormat().isSD()) {
                return true;
            }
        }
        return false;
    }
}
