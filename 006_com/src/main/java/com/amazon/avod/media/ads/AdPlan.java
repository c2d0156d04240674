package com.amazon.avod.media.ads;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A series of {@link AdBreak} to be presented.
 */
public interface AdPlan {
    /**
     * The individual breaks that make up this plan.
     */
    @Nonnull
    List<AdBreak> getBreaks();

    /**
     * True if this AdPlan is a Prime pre-roll plan.
     */
    boolean isPrimePreRoll();
}
