package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;

import java.util.Comparator;

/**
 * <p>Ranks offers by AVOD, then non-Prime Subscription, then Prime Subscription, then rental, then Purchase.
 * Null offers come first, followed by offers of any other type.</p>
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferOfferTypeComparator implements Comparator<TitleOffer>
{
    @Override
    public int compare(TitleOffer o1, TitleOffer o2) {
        final int p1 = getPriority(o1);
        final int p2 = getPriority(o2);
        return p1 - p2;
    }

    public static int getPriority(final TitleOffer offer) {
        // Lower values sort first: null 0, unmatched type 1, AVOD 2, non-Prime subscription 3,
        // Prime subscription 4, rental 5, purchase 6. When flags overlap, the earlier check wins.
        return offer == null ? 0 : (offer.isAvod() ? 2 :
                (offer.isSubscription() && !offer.isPrimeSubscription() ? 3 :
                        (offer.isSubscription() && offer.isPrimeSubscription() ? 4 :
                                (offer.isRental() ? 5 : (offer.isPurchase() ? 6 : 1)))));
    }
}
