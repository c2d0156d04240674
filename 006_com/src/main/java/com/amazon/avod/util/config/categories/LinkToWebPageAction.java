package com.amazon.avod.util.config.categories;

/**
 * A <code>LinkActionType.DISPLAY_WEB_PAGE</code> action for a detail page.
 */
public class LinkToWebPageAction extends LinkActionBase
{
    /**
     * The URL of the web page to display.
     */
    private String mUrl = null;
    
    /**
     * Constant type. getUrl returns null until setUrl is called.
     */
    @Override
    public LinkActionType getType()
    {
        return LinkActionType.DISPLAY_WEB_PAGE;
    }

    public void setUrl(final String url)
    {
        mUrl = url;
    }
    
    public String getUrl()
    {
        return mUrl;
    }
}
