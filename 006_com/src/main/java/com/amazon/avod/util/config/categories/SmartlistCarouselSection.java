package com.amazon.avod.util.config.categories;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A <code>CarouselSection</code> which offers user actions at the end of the carousel.
 */
public class SmartlistCarouselSection extends SingleLinkCarouselSection
{
    /**
     * Stays null until set; it does not default to SmartlistRefreshEvent.NO_OP_REFRESH_EVENT.
     */
    private SmartlistRefreshEvent mRefreshEvent;
    /**
     * A list of {@link SmartlistContentAction} in a carousel.
     */
    private List<SmartlistContentAction> mListContentActions = Lists.newArrayList();

    /**
     * Constant type, whatever actions or refresh event are attached.
     */
    @Override
    public SectionType getSectionType()
    {
        return SectionType.SMART_CAROUSEL;
    }

    public void setRefreshEvent(final SmartlistRefreshEvent refreshEvent)
    {
        mRefreshEvent = refreshEvent;
    }

    public SmartlistRefreshEvent getRefreshEvent()
    {
        return mRefreshEvent;
    }

    /**
     * Gets a list of {@link SmartlistContentAction} which should be displayed at the
     * end of this carousel.
     *
     * @return A list of {@link SmartlistContentAction} associated with this {@link SmartlistCarouselSection}.
     */
    public List<SmartlistContentAction> getListContentActions()
    {
        // Returns the stored list itself, so changes made by the caller alter this section.
        return mListContentActions;
    }

    /**
     * Sets the list of {@link SmartlistContentAction} which have to be displayed at the
     * end of this carousel.
     *
     * @param listContentActions a list of {@link SmartlistContentAction}.
     */
    public void setListContentActions(final List<SmartlistContentAction> listContentActions)
    {
        // Stores the caller's list as given, without copying; null is accepted.
        mListContentActions = listContentActions;
    }
}
