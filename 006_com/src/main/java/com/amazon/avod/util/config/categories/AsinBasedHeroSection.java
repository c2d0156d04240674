package com.amazon.avod.util.config.categories;

import javax.annotation.Nullable;

/**
 * Represents an asin-based section on the hero carousel.
 */
public class AsinBasedHeroSection extends QueryBasedHomeSection implements HomeHeroCarouselSection.HomeHeroSection {
    /**
     * All fields start null and are set only through setters, without validation. Any getter may
     * return null when its setter was never called.
     */
    private String mAsin;
    private String mImageUrl;
    private LinkAction mCallToActionLinkAction;
    private LinkAction mOnClickLinkAction;
    private LinkAction mOnLongClickLinkAction;


    /**
     * Sets the ASIN for this hero item
     * @param asin The asin to set
     */
    public void setAsin(final String asin) {
        mAsin = asin;
    }

    /**
    * @return The ASIN associated with the hero item.
    */
    @Nullable
    public String getAsin() {
        return mAsin;
    }

    /**
     * Retrieves the default hero image URL.
     * @return Url to image
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Sets the default hero image URL. See {@link AsinBasedHeroSection#mImageUrl}
     * @param imageUrl The image url to set
     */
    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Always HERO_CAROUSEL_ASIN_ITEM. This separates it from the query-based sections it extends.
     */
    @Override
    public SectionType getSectionType() {
        return SectionType.HERO_CAROUSEL_ASIN_ITEM;
    }

    /**
     * Unlike the click actions, this getter is not part of HomeHeroSection, so callers need the
     * concrete type.
     */
    public LinkAction getCallToActionLinkAction() {
        return mCallToActionLinkAction;
    }

    /**
     * Sets the main call to action link of the hero item.
     * @param eventLinkAction The link action to set
     */
    public void setCallToActionLinkAction(final LinkAction eventLinkAction) {
        mCallToActionLinkAction = eventLinkAction;
    }

    @Override
    public LinkAction getOnClickLinkAction() {
        return mOnClickLinkAction;
    }

    /**
     * Sets the OnClickListener. See: {@link AsinBasedHeroSection#mOnClickLinkAction}
     * @param onClickLinkAction The link action to set
     */
    public void setOnClickLinkAction(final LinkAction onClickLinkAction) {
        mOnClickLinkAction = onClickLinkAction;
    }

    @Override
    public LinkAction getOnLongClickLinkAction() {
        return mOnLongClickLinkAction;
    }

    /**
     * Sets the OnLongClickListener. See: {@link AsinBasedHeroSection#mOnLongClickLinkAction}
     * @param onLongClickLinkAction The link action to set
     */
    public void setOnLongClickLinkAction(final LinkAction onLongClickLinkAction) {
        mOnLongClickLinkAction = onLongClickLinkAction;
    }
}
