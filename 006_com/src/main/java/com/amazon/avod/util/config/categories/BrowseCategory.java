package com.amazon.avod.util.config.categories;

import android.os.Parcelable;

import com.amazon.avod.core.constants.ContentType;

/**
 * Defines a browse category which is the navigation folder used to search the catalog by section.
 */
public interface BrowseCategory extends Parcelable {
    /**
     * @return The id of the section.
     */
    public String getId();

    /**
     * @return The title of the section.
     */
    public String getTitle();
    
    /**
     * @return The {@link ContentType} associated with the section.
     */
    public ContentType getContentType();
    
    /**
     * @return The corresponding section type.
     */
    @Deprecated
    public int getSectionType();

    /**
     * @return The custom toggle filter.
     */
    public BrowseCategoryToggle getCustomToggleFilter();

    /**
     * @return The toggle filter showing all.
     */
    public BrowseCategoryToggle getAllToggleFilter();

    /**
     * @param customToggleSelected True if using custom toggle.
     * @return The correct content toggle.
     */
    public BrowseCategoryToggle getContentToggle(final boolean customToggleSelected);
}
