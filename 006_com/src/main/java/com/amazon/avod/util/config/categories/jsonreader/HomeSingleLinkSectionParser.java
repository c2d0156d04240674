/*
 * Builds single-link carousel sections whose reported section type is fixed per parser instance,
 * so one class serves several carousel kinds.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;

/**
 * Parser for a single-link home/store top-level carousel.
 */
public class HomeSingleLinkSectionParser extends HomeCarouselSectionReader<SingleLinkCarouselSection> {

    private final HomeScreenSection.SectionType mSectionType;

    public HomeSingleLinkSectionParser(final HomeScreenSection.SectionType sectionType) {
        mSectionType = sectionType;
    }

    @Override
    protected SingleLinkCarouselSection create() {
        return new SingleLinkCarouselSection() {
            @Override
            public HomeScreenSection.SectionType getSectionType() {
                // Reads the enclosing parser's field, so every section this instance creates
                // reports the type given to its constructor.
                return HomeSingleLinkSectionParser.this.mSectionType;
            }
        };
    }

}
