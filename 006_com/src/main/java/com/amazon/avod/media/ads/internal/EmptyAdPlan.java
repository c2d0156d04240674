package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A default "empty" AdPlan implementation. Used as a sentinel value when there's no real AdPlan information available.
 */
@Immutable
public class EmptyAdPlan implements AdPlan {
    /**
     * A shared instance. It can be shared because it's Immutable/has no state.
     */
    public static final EmptyAdPlan INSTANCE = new EmptyAdPlan();

    @Override
    public List<AdBreak> getBreaks() {
        // Returns the shared, unmodifiable empty list, so callers iterate over zero breaks and
        // cannot add any.
        return Collections.emptyList();
    }

    @Override
    public boolean isPrimePreRoll() {
        // With no plan there is no prime pre-roll, so nothing is marked for the persistent cache.
        return false;
    }
}
