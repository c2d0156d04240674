/*
 * Ranks TitleOffers through a chain of three comparators: ad treatment first, then format type,
 * then offer type. Each later comparator is consulted only when the ones before it tie.
 */
package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.Comparator;

/**
 * <p>Ranks offers by Ad Treatment, then by format type, then by offer type.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferBetterOfferComparator implements Comparator<TitleOffer>
{
    /**
     * Built once as a static field, so its TitleOfferAdTreatmentComparator reads
     * AdsConfig.getInstance() when this class is initialised, not on each compare.
     */
    private static final Ordering<TitleOffer> DELEGATE_COMPARATOR = Ordering.compound(
            ImmutableList.of(
                            new TitleOfferAdTreatmentComparator(),
                            new TitleOfferFormatTypeComparator(),
                            new TitleOfferOfferTypeComparator()));

    @Override
    public int compare(TitleOffer lhs, TitleOffer rhs)
    {
        return DELEGATE_COMPARATOR.compare(lhs, rhs);
    }
}
