package com.amazon.avod.util;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Formats lengths (such as a person's height) for the user's locale: feet and inches where
 * those are used, metres elsewhere.
 */
public final class LengthUtils {
    private static final ImmutableSet<String> IMPERIAL_COUNTRIES = ImmutableSet.of("US", "LR", "MM");
    private static final float CENTIMETERS_PER_INCH = 2.54f;
    private static final int INCHES_PER_FOOT = 12;

    private LengthUtils() {
    }

    /**
     * @param centimeters the length in centimetres
     * @return for example 5' 11" in the US, or 1.80 m elsewhere
     */
    @Nonnull
    public static String getDisplayLength(final float centimeters) {
        final Locale locale = Locale.getDefault();
        if (IMPERIAL_COUNTRIES.contains(locale.getCountry())) {
            final int totalInches = Math.round(centimeters / CENTIMETERS_PER_INCH);
            return String.format(locale, "%d' %d\"", totalInches / INCHES_PER_FOOT, totalInches % INCHES_PER_FOOT);
        }
        return String.format(locale, "%.2f m", centimeters / 100f);
    }
}
