package com.amazon.avod.util.config.categories;

/**
 * This is a base implementation of a LinkAction
 * which requires an asin.
 *
 * A LinkAction is an action that can be performed by the user by using the detail page as a launch
 * page.
 */
public class LinkToAsinBasedAction extends LinkActionBase
{
    /**
     * Fixed at construction, so one class can serve several ASIN-based types. A null type is
     * accepted and is returned as is.
     */
    private final LinkActionType mType;
    private String mAsin;

    public LinkToAsinBasedAction(final LinkActionType type)
    {
        this.mType = type;
    }

    public void setAsin(final String asin)
    {
        this.mAsin = asin;
    }

    public String getAsin()
    {
        return mAsin;
    }

    @Override
    public LinkActionType getType()
    {
        return mType;
    }
}
