package com.amazon.avod.provider.module.impl;

import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;

/**
 * The Data Module for the hero carousel.
 */
public class HomeHeroDataModule {
    private final CategoryConfigResultManager mCategoryConfigResultManager;

    /**
     * Creates a Hero Carousel Data Module.
     */
    public HomeHeroDataModule() {
        // The shared manager is captured once, and every call reads its current configuration.
        mCategoryConfigResultManager = CategoryConfigResultManager.getInstance();
    }

    /**
     * Implementation of the request of the Hero Carousel data which means going to the place where this data is already
     * stored.
     * @return The {@link HomeScreenSection} where the hero carousel data can be found.
     */
    public HomeHeroCarouselSection requestData() {
        // Read on each call, so a configuration change is seen by the next request.
        final CategoryConfigResult categoryConfigurationResult = mCategoryConfigResultManager.getCurrentCategoryConfiguration();

        if (categoryConfigurationResult != null) {
            final HomeSectionsConfig homeSectionsConfig = categoryConfigurationResult.getHomeSectionsConfig();

            for (final HomeScreenSection section : homeSectionsConfig.getSections()) {
                // The first HERO_CAROUSEL section wins; any later ones are ignored.
                if (HomeScreenSection.SectionType.HERO_CAROUSEL == section.getSectionType()) {
                    return CastUtils.castTo(section, HomeHeroCarouselSection.class);
                }
            }
        } else {
            DLog.log("Null category object. Nothing to do.");
        }

        // Reached when there is no configuration or no hero section, so callers must handle null.
        return null;
    }
}
