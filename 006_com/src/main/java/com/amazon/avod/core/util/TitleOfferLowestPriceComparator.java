/*
 * Ranks ContentOffers by ascending price alone, so sorting puts the cheapest offer first, and
 * equal prices compare as 0.
 */
package com.amazon.avod.core.util;

import com.amazon.avod.core.purchase.ContentOffer;

import java.util.Comparator;

/**
 * Compares two offers by price only.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize PurchaseableOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferLowestPriceComparator implements Comparator<ContentOffer>
{
    @Override
    public int compare(final ContentOffer offerLeft, final ContentOffer offerRight)
    {
        // Compares the boxed prices; for example, 500 against 299 gives 1, which puts the 299
        // offer first.
        return Integer.valueOf(offerLeft.getPrice()).compareTo(Integer.valueOf(offerRight.getPrice()));
    }
}
