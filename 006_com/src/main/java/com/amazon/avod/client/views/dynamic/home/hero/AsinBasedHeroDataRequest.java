/*
 * Turns an AsinBasedHeroSection into a service query by passing its URI and query to the
 * superclass, and keeps the section so a loaded result can be traced back to it.
 */
package com.amazon.avod.client.views.dynamic.home.hero;

import com.amazon.avod.client.views.dynamic.home.PartnerServiceQueryRequest;
import com.amazon.avod.util.config.categories.AsinBasedHeroSection;

/**
 * Represents the data necessary to query a service for Asin Based Hero Data.
 */
public class AsinBasedHeroDataRequest extends PartnerServiceQueryRequest {

    /**
     * Kept so results can be rebuilt into tile data and logged by section id.
     */
    private final AsinBasedHeroSection mSection;

    public AsinBasedHeroDataRequest(final AsinBasedHeroSection section) {
        super(section.getUri(), section.getQuery());
        mSection = section;
    }

    public AsinBasedHeroSection getSection() {
        return mSection;
    }

    public String getSectionId() {
        return mSection.getId();
    }
}
