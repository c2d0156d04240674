package com.amazon.avod.util.config.categories;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Model for Home screen data: the home sections and the welcome screen section.
 */

public class HomeSectionsConfig {

    private final ImmutableList<HomeScreenSection> mHomeSections;
    private final WelcomeScreenSection mWelcomeScreenSection;

    /**
     * Constructor which initializes the mandatory properties.
     * @param homeSections The carousel data
     * @param welcomeScreenSection The welcome screen data
     */
    public HomeSectionsConfig(final List<HomeScreenSection> homeSections, final WelcomeScreenSection welcomeScreenSection) {
        // Stored as given and may be null.
        mWelcomeScreenSection = welcomeScreenSection;
        // copyOf takes a snapshot, so later changes to the caller's list do not show. It throws
        // NullPointerException if the list or any element is null.
        mHomeSections = ImmutableList.copyOf(homeSections);
    }

    /**
     * @return Sections that comprise the home screen top level view.
     */
    public ImmutableList<HomeScreenSection> getSections() {
        return mHomeSections;
    }

    /**
     * @return The welcome screen section.
     */
    public WelcomeScreenSection getWelcomeScreenSection() {
        return mWelcomeScreenSection;
    }

    @Override
    public String toString() {
        return String.format("[HomeConfig with %d sections]", mHomeSections.size());
    }

}
