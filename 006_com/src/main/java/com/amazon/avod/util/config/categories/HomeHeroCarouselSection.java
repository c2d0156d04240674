package com.amazon.avod.util.config.categories;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * A carousel of hero items.
 */
public class HomeHeroCarouselSection implements HomeScreenSection {
    private String mId;
    private String mTitle;
    private String mRefTag;
    /**
     * Never null: it starts empty and setHeroSections replaces null with an empty list.
     */
    private List<HomeHeroSection> mHomeSections = Lists.newArrayList();


    /**
     * Sets the hero item sections that will be shown in the hero carousel
     * @param heroSections a List of heroSections
     */
    public void setHeroSections(final List<HomeHeroSection> heroSections) {
        List<HomeHeroSection> actualSections = Lists.newArrayList();
        // A null argument becomes an empty list, so getHeroSections never returns null.
        if (heroSections != null) {
            actualSections = heroSections;
        }

        // Wraps the caller's list without copying. Later changes to that list still show here, but
        // the view itself cannot be modified.
        mHomeSections = Collections.unmodifiableList(actualSections);
    }

    /**
     * Gets the hero item sections that will be shown in the hero carousel
     *
     * @return All the hero items to show in the carousel
     */
    public List<HomeHeroSection> getHeroSections() {
        return mHomeSections;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    @Override
    public String getRefTag() {
        return mRefTag;
    }

    public void setRefTag(final String refTag) {
        mRefTag = refTag;
    }

    @Override
    public SectionType getSectionType() {
        // Always HERO_CAROUSEL. The items inside report their own section types.
        return SectionType.HERO_CAROUSEL;
    }

    /**
     * A section shown as an item of a {@link HomeHeroCarouselSection}.
     */
    public interface HomeHeroSection extends HomeScreenSection {
        /**
         * Gets the onClickLinkAction
         * @return onClickLinkAction
         */
        LinkAction getOnClickLinkAction();

        /**
         * Gets the onLongClickLinkAction
         * @return onLongClickLinkAction
         */
        LinkAction getOnLongClickLinkAction();
    }
}
