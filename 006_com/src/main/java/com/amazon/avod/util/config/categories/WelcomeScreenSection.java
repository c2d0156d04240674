/*
 * Describes the welcome-screen home section: a fixed WELCOME_SCREEN type with a title, ref tag, id
 * and page URL.
 */
package com.amazon.avod.util.config.categories;

public class WelcomeScreenSection implements HomeScreenSection
{
    private String mTitle;
    private String mRefTag;
    private String mId;
    private String mUrl;

    /**
     * Every string starts empty rather than null. mId has no setter, so getId always returns the
     * empty string.
     */
    public WelcomeScreenSection()
    {
        mTitle = "";
        mRefTag = "";
        mId = "";
        mUrl = "";
    }

    @Override
    public String getId()
    {
        return mId;
    }

    @Override
    public String getRefTag()
    {
        return mRefTag;
    }

    public void setRefTag(String refTag)
    {
        this.mRefTag = refTag;
    }

    @Override
    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String sectionTitle)
    {
        this.mTitle = sectionTitle;
    }

    @Override
    public SectionType getSectionType()
    {
        return SectionType.WELCOME_SCREEN;
    }

    /**
     * Get the URL of the welcome page.
     */
    public String getWelcomePageUrl()
    {
        return mUrl;
    }

    /**
     * Set the welcome page URL.
     */
    public void setWelcomePageURL(String mUrl)
    {
        this.mUrl = mUrl;
    }
}
