package com.amazon.avod.util.config.categories;

import android.os.Parcelable;

import java.util.List;

/**
 * A simple node in a tree of browse sections.
 */
public interface BrowseSectionNode extends Parcelable {

    /**
     * @return The title of the section.
     */
    public String getTitle();

    /**
     * @return The id. This is not user visible.
     */
    public String getId();

    /**
     * @return Refinement string query used to fetch the section.
     */
    public String getQuery();

    /**
     * @return True if there are nested sections under this node.
     */
    public boolean hasChildren();

    /**
     * @return Nested Sections under this node.
     */
    public List<BrowseSectionNode> getChildren();

    /**
     * @return The refTag for the section.
     */
    public String getRefTag();
}
