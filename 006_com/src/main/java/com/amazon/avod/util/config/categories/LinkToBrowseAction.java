package com.amazon.avod.util.config.categories;

import com.amazon.avod.core.constants.ContentType;

/**
 * getType is always LAUNCH_STATIC_BROWSE, whatever the other fields hold.
 */
public class LinkToBrowseAction extends LinkActionBase
{
    /**
     * A user stated goal is to browse either movies or TV series. This defines which item
     * type can be browsed. It's null until set.
     */
    private ContentType mContentType;
    
    private String mNodeTitle;

    /**
     * The title and child title both stay null until set.
     */
    private String mChildNodeTitle;

    /**
     * A user stated goal is to browse a custom section with the First Toggle custom section
     * selected if set to true and the second toggle custom selected if set to false.
     */
    private boolean mIsCustomToggleSelected;

    @Override
    public LinkActionType getType()
    {
        return LinkActionType.LAUNCH_STATIC_BROWSE;
    }

    public void setContentType(final ContentType contentType)
    {
        mContentType = contentType;
    }

    public ContentType getContentType()
    {
        return mContentType;
    }

    /**
     * Sets the value this {@link LinkToBrowseAction} will associate with the item type field.
     * 
     * @param itemTypeToBrowse The value of the item type field: 1 for movies, 2 for seasons
     * @deprecated Deserializers should call {@link #setContentType(ContentType)} with a
     * {@link ContentType}.
     */
    @Deprecated
    public void setItemTypeToBrowse(final int itemTypeToBrowse)
    {
        // Overwrites any content type set earlier, including with null for an unrecognised code.
        mContentType = lookupContentTypeFromImageItemType(itemTypeToBrowse);
    }

    private static ContentType lookupContentTypeFromImageItemType(final int value)
    {
        // 1 maps to MOVIE, 2 maps to SEASON, and any other value, such as 0 or 3, maps to null.
        return 1 == value ? ContentType.MOVIE
                : 2 == value ? ContentType.SEASON : null;
    }

    /**
     * Defaults to false, which selects the second toggle until this is called.
     */
    public void setCustomToggleSelected(boolean isCustomToggleSelected)
    {
        mIsCustomToggleSelected = isCustomToggleSelected;
    }

    public boolean isCustomToggleSelected()
    {
        return mIsCustomToggleSelected;
    }

    public void setSelectedSectionTitle(String nodeTitle)
    {
        mNodeTitle = nodeTitle;
    }

    public String getSelectedSectionTitle()
    {
        return mNodeTitle;
    }

    public void setSelectedChildSectionTitle(String childNodeTitle)
    {
        mChildNodeTitle = childNodeTitle;
    }

    public String getSelectedChildSectionTitle()
    {
        return mChildNodeTitle;
    }
}
