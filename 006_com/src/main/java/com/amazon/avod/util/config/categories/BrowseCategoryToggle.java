package com.amazon.avod.util.config.categories;

import android.os.Parcelable;

import java.util.List;

/**
 * Defines the list of {@link BrowseSectionNode}s for a given {@link BrowseCategory} and for one of the toggles.
  */
public interface BrowseCategoryToggle extends Parcelable {
    /**
     * @return The list of {@link BrowseSectionNode}s.
     */
    public List<BrowseSectionNode> getSections();
}
