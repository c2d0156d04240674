/*
 * Defines four PrimeSignUp activity metrics, one for each of the ActivityMetric types used here:
 * screen change, critical feature, above the fold and page load. They share one prefix and
 * ActivityExtras.PRIME_SIGN_UP, and METRICS exposes them.
 */
package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

public class PrimeSignUpMetrics {

    public static final String PRIME_SIGN_UP = "PrimeSignUp";

    /**
     * Only the type argument differs among these four, so a new type means another field and
     * another add below.
     */
    private static final MarkerMetric PRIME_SIGN_UP_SC = new ActivityMetric(
            /*prefix*/ PRIME_SIGN_UP,
            /*extra*/ ActivityExtras.PRIME_SIGN_UP,
            /*type*/ ActivityMetric.Type.SCREEN_CHANGE);

    private static final MarkerMetric PRIME_SIGN_UP_CF = new ActivityMetric(
            /*prefix*/ PRIME_SIGN_UP,
            /*extra*/ ActivityExtras.PRIME_SIGN_UP,
            /*type*/ ActivityMetric.Type.CRITICAL_FEATURE);

    private static final MarkerMetric PRIME_SIGN_UP_ATF = new ActivityMetric(
            /*prefix*/ PRIME_SIGN_UP,
            /*extra*/ ActivityExtras.PRIME_SIGN_UP,
            /*type*/ ActivityMetric.Type.ABOVE_THE_FOLD);

    private static final MarkerMetric PRIME_SIGN_UP_PL = new ActivityMetric(
            /*prefix*/ PRIME_SIGN_UP,
            /*extra*/ ActivityExtras.PRIME_SIGN_UP,
            /*type*/ ActivityMetric.Type.PAGE_LOAD);

    /**
     * Built after the four fields it reads, because static initialisers run in textual order and
     * ImmutableList rejects null entries.
     */
    public static final ImmutableList<MarkerMetric> METRICS =
            ImmutableList.<MarkerMetric>builder()
                    .add(PRIME_SIGN_UP_SC)
                    .add(PRIME_SIGN_UP_CF)
                    .add(PRIME_SIGN_UP_ATF)
                    .add(PRIME_SIGN_UP_PL)
                    .build();
}
