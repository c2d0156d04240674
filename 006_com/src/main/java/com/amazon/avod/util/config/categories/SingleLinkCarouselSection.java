package com.amazon.avod.util.config.categories;

import com.amazon.avod.client.views.gallery.ImageGalleryWithDynamicHeaderView;

/**
 * <code>CarouselSection</code> represents a carousel that has a title, a subtitle and a LinkAction
 * with link text (webservice view all) and can display a preview of query specific items
 */
public abstract class SingleLinkCarouselSection extends QueryBasedHomeSection
        implements HomeCarouselSection, ImageGalleryWithDynamicHeaderView.GalleryDisplayData
{
    /**
     * Subtitle and link action stay null until set.
     */
    private String mSubtitle;
    
    /**
     * A <code>LinkAction</code> which has link text and link destination on clicking the link
     */
    private LinkAction mLinkAction;
    
    @Override
    public abstract HomeScreenSection.SectionType getSectionType();
    
    @Override
    public String getSubtitle()
    {
        return mSubtitle;
    }

    public void setSubtitle(final String carouselSubtitle)
    {
        mSubtitle = carouselSubtitle;
    }
    
    public LinkAction getLinkAction()
    {
        return mLinkAction;
    }

    /**
     * Passing null removes the link, and getViewAll then returns null.
     */
    public void setLinkAction(final LinkAction linkAction)
    {
        mLinkAction = linkAction;
    }

    @Override
    public String getViewAll()
    {
        // The view-all text is the link text of the action, or null when there is no action.
        return mLinkAction != null ? mLinkAction.getLinkText() : null;
    }
}
