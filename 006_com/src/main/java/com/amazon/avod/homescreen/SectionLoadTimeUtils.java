package com.amazon.avod.homescreen;

import javax.annotation.Nonnull;

/**
 * Pulls common methods for homescreen sectionloadtimes into one place.
 */
public final class SectionLoadTimeUtils {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private SectionLoadTimeUtils() {
    }

    /**
     * Generates one of the loadtime binding keys in the format of {sectionId}-{position}. The position is the place in
     * the list of sections.
     * @param sectionId The section id.
     * @param sectionPosition The position in the list of sections (offset zero).
     * @return The generated loadtime binding key.
     */
    public static String getSectionLoadtimeBindingKey(@Nonnull final String sectionId, final int sectionPosition) {
        // For example, ("featured", 3) gives "featured-3"; the position is written in decimal.
        return String.format("%s-%s", sectionId, sectionPosition);
    }
}
