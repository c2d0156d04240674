package com.amazon.avod.util.config.categories;

/**
 * Holds the id, link id and link text shared by all actions. Each subclass supplies only getType.
 * All three fields are null until set.
 */
public abstract class LinkActionBase implements LinkAction
{
    /**
     * The id of the {@link LinkAction}.
     */
    private String mId;
    
    /**
     * The id of the link displayed in the detail page.
     */
    private String mLinkId;
    
    /**
     * The text associated with the link to be displayed in the detail page.
     */
    private String mLinkText;

    @Override
    public String getId()
    {
        return mId;
    }
    
    public void setId(final String id)
    {
        mId = id;
    }

    @Override
    public String getLinkId()
    {
        return mLinkId;
    }
    
    public void setLinkId(final String linkId)
    {
        mLinkId = linkId;
    }

    @Override
    public String getLinkText()
    {
        return mLinkText;
    }
    
    public void setLinkText(final String linkText)
    {
        mLinkText = linkText;
    }
    
    @Override
    public String toString()
    {
        // Leaves out mId; for example, "Link: abc, WATCH_ASIN, displaying Play".
        return String.format("Link: %s, %s, displaying %s", mLinkId, getType(), mLinkText);
    }
}
