package com.amazon.avod.util.config.categories;

/**
 * Common fields for the all sections of the home screen.
 */
public interface HomeScreenSection {
    /**
     * @return The id of the section. This is not user visible.
     */
    String getId();

    /**
     * @return The title of the section.
     */
    String getTitle();

    /**
     * @return The type of section.
     */
    SectionType getSectionType();

    /**
     * @return Optional reference tag.
     */
    String getRefTag();

    /**
     * Section types.
     */
    enum SectionType {
        /**
         * Welcome message screen for first-time users.
         */
        WELCOME_SCREEN,

        /**
         * A browse carousel on the home screen.
         */
        BROWSE_CAROUSEL,

        /**
         * A watchlist carousel on the home screen.
         */
        WATCHLIST_CAROUSEL,

        /**
         * A smart carousel on the home screen.
         */
        SMART_CAROUSEL,

        /**
         * A hero carousel on the home screen
         */
        HERO_CAROUSEL,

        /**
         * A hero asin item on the hero carousel
         */
        HERO_CAROUSEL_ASIN_ITEM,

        /**
         * Don't understand this type of browse node.
         */
        UNKNOWN
    }

}
