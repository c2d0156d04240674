package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;

import javax.annotation.Nonnull;

/**
 * <p>Ranks Title Offers by the ContentHasEncode flag, which indicates that the title is
 * actually available in that region for playback.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferEncodeCheckComparator extends NullSafeTitleOfferPriorityComparator
{
    /**
     * @return {@code 0} if the PTO offer does not contain a valid encode, otherwise {@code 1}.
     */
    @Override
    protected int getPriority(@Nonnull final TitleOffer titleOffer)
    {
        // Offers without encodes get 0, so in ascending order they sort before offers that have
        // encodes. Nulls come before both.
        if (!titleOffer.hasEncodes()) {
            return 0;
        }
        return 1;
    }
}
