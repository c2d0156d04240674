/*
 * Base comparator that ranks TitleOffers by an integer priority that each subclass supplies. Lower
 * priorities sort first, and null offers sort before any non-null offer.
 */
package com.amazon.avod.core.util;

import com.amazon.avod.core.TitleOffer;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NullSafeTitleOfferPriorityComparator implements Comparator<TitleOffer>
{

    /**
     * Guava's nullsFirst deals with null offers before the inner comparator runs, so getPriority
     * only ever receives non-null offers, and two nulls compare equal.
     */
    private final Ordering<TitleOffer> mInnerOrdering = Ordering.from(new InnerNonNullComparator()).nullsFirst();

    @Override
    public int compare(@Nullable final TitleOffer leftHandSide, @Nullable final TitleOffer rightHandSide)
    {
        return mInnerOrdering.compare(leftHandSide, rightHandSide);
    }

    protected abstract int getPriority(@Nonnull TitleOffer titleOffer);

    private class InnerNonNullComparator implements Comparator<TitleOffer>
    {
        @Override
        public int compare(@Nonnull final TitleOffer leftHandSide, @Nonnull final TitleOffer rightHandSide)
        {
            final int priorityLeft = getPriority(leftHandSide);
            final int priorityRight = getPriority(rightHandSide);
            // A lower priority sorts earlier; for example, priorities 0 and 1 give -1, so the left
            // offer comes first.
            return priorityLeft - priorityRight;
        }
    }
}
