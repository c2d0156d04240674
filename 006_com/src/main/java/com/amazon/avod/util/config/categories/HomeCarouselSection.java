package com.amazon.avod.util.config.categories;

/**
 * Common fields for dynamic sections on the home tab.
 */
public interface HomeCarouselSection extends HomeScreenSection {

    /**
     * @return The query that applies to this section.
     */
    String getQuery();

    /**
     * @return The Uri that applies to this section.
     */
    String getUri();
    /**
     * @return The subtitle of the section.
     */
    String getSubtitle();
    /**
     * Redeclared from HomeScreenSection with the same contract.
     */
    @Override
    String getRefTag();
}
