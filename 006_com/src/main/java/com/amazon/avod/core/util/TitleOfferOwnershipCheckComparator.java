package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;

import javax.annotation.Nonnull;

/**
 * <p>Ranks Title Offers by the isOwned flag, which indicates that the title has already
 * been purchased by the customer.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferOwnershipCheckComparator extends NullSafeTitleOfferPriorityComparator
{
    /**
     * @return {@code 0} if the PTO offer does not have a valid ownership, otherwise {@code 1}.
     */
    @Override
    protected int getPriority(@Nonnull final TitleOffer titleOffer)
    {
        // Unowned offers get 0, so in ascending order they sort before owned ones. Nulls come
        // before both.
        if (!titleOffer.isOwned())
        {
            return 0;
        }
        return 1;
    }
}
