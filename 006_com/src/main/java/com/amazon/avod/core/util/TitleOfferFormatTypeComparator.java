package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;

import javax.annotation.Nonnull;

/**
 * <p>Ranks offers by Resolution format.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferFormatTypeComparator extends NullSafeTitleOfferPriorityComparator
{

    /**
     * @return {@code 2} for SD, {@code 3} for HD and {@code 1} otherwise. HD is ranked as the highest.
     */
    @Override
    protected int getPriority(@Nonnull final TitleOffer titleOffer)
    {
        // In ascending order, other formats come first, then SD, then HD. An offer flagged both SD
        // and HD counts as SD.
        return titleOffer.isSD() ? 2 : (titleOffer.isHD() ? 3 : 1);
    }
}
