package com.amazon.avod.util.config.categories;

import com.amazon.avod.provider.module.impl.TaggedQueryRequest;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * QueryBasedHomeSection is extended by home sections to provide
 * the means of fetching their endpoint
 * 
 * @see HomeCarouselSection
 */
public abstract class QueryBasedHomeSection implements HomeScreenSection, TaggedQueryRequest
{
    /**
     * The id of the section of interest
     */
    private String mId;

    /**
     * The title of the section
     */
    private String mTitle;
    
    /**
     * A brief description of the section.
     * We're interested in setting this, even if it's the empty string.
     */
    private String mDescription = "";

    /**
     * The query string of the section
     */
    private String mQuery;

    /**
     * The request URI for the section
     */
    private String mUri;
    
    /**
     * The ref tag to use when fetching this request
     */
    private String mRefTag;

    @Override
    public String getId()
    {
        return mId;
    }

    public void setId(String sectionId)
    {
        this.mId = sectionId;
    }
    
    /**
     * Gets the title of the section
     */
    @Override
    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String sectionTitle)
    {
        this.mTitle = sectionTitle;
    }
    
    /**
     * Gets the description of the section.
     */
    @Nonnull
    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(final String sectionDescription)
    {
        // Throws NullPointerException with this message, leaving the old description in place.
        this.mDescription = Preconditions.checkNotNull(sectionDescription, "Cannot set null description");
    }

    @Override
    public String getQuery()
    {
        return mQuery;
    }

    public void setQuery(String sectionQuery)
    {
        this.mQuery = sectionQuery;
    }

    public void setUri(String sectionUri)
    {
        this.mUri = sectionUri;
    }

    @Override
    public String getUri()
    {
        return mUri;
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

    /**
     * Without a URI, the id is the query alone, possibly null. With a URI, the query must be
     * non-null, since concat throws on null. For example, "/list?" and "q=1" give "/list?q=1".
     */
    @Override
    public String getRequestId()
    {
        return mUri == null ? mQuery : mUri.concat(mQuery);
    }
}
