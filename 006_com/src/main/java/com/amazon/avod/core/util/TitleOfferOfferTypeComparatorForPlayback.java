package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;

import javax.annotation.Nonnull;

/**
 * <p>Ranks offers by AVOD, then rental, then Subscription, then FVOD, then Purchase. Offers of any
 * other type come before these.</p>
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferOfferTypeComparatorForPlayback extends NullSafeTitleOfferPriorityComparator
{
    @Override
    protected int getPriority(@Nonnull final TitleOffer titleOffer)
    {
        // In ascending order: unmatched types 1, AVOD 2, rental 3, subscription 4, FVOD 5,
        // purchase 6. The first true flag decides, and the base class puts nulls first.
        return titleOffer.isAvod() ? 2 : (titleOffer.isRental() ? 3 :
                (titleOffer.isSubscription() ? 4 : (titleOffer.isFvod() ? 5 : (titleOffer.isPurchase() ? 6 : 1))));
    }
}
