package com.amazon.avod.util.config.categories;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link BrowseSectionNode}.
 */
public class BrowseSectionNodeImpl implements BrowseSectionNode {

    /**
     * The id starts as an empty string while the other strings start null. An explicit null set
     * later is kept as null.
     */
    private String mId = "";
    private String mTitle;
    private String mQuery;
    private String mRefTag;
    private final List<BrowseSectionNode> mChildren = new ArrayList<BrowseSectionNode>();

    /**
     * Constructor for the BrowseSectionNode.
     */
    public BrowseSectionNodeImpl() {
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the name of the browse item.
     * @param titleId The title
     */
    public void setTitle(final String titleId) {
        mTitle = titleId;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Sets the id of the browse item.
     * @param id The id
     */
    public void setId(final String id) {
        mId = id;
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    /**
     * Sets the query string.
     * @param query The query
     */
    public void setQuery(final String query) {
        mQuery = query;
    }

    /**
     * Add a child section.
     * @param node The child node
     */
    public void addChild(final BrowseSectionNode node) {
        // Null children are ignored, so hasChildren counts only real nodes.
        if (node != null) {
            mChildren.add(node);
        }
    }

    @Override
    public boolean hasChildren() {
        return mChildren.size() > 0;
    }

    @Override
    public List<BrowseSectionNode> getChildren() {
        return Collections.unmodifiableList(mChildren);
    }

    @Override
    public String toString() {
        // Returns null when no title has been set.
        return getTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mId);
        out.writeString(mTitle);
        out.writeString(mQuery);
        // Write order is id, title, query, children, refTag. The parcel constructor must read in
        // exactly this order. Children write themselves recursively.
        out.writeTypedList(mChildren);
        out.writeString(mRefTag);
    }

    /**
     * Android Parcelable helpers.
     */
    public static final Parcelable.Creator<BrowseSectionNode> CREATOR = new Parcelable.Creator<BrowseSectionNode>() {

        @Override
        public BrowseSectionNode createFromParcel(final Parcel in) {
            return new BrowseSectionNodeImpl(in);
        }

        @Override
        public BrowseSectionNode[] newArray(final int size) {
            // The array is typed to the interface, because CREATOR is declared as a
            // BrowseSectionNode creator.
            return new BrowseSectionNode[size];
        }
    };

    private BrowseSectionNodeImpl(final Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mQuery = in.readString();
        // Children are read recursively with this class's CREATOR, so every nested node comes back
        // as BrowseSectionNodeImpl, one recursion level per tree level.
        in.readTypedList(mChildren, CREATOR);
        mRefTag = in.readString();
    }

    /**
     * Set the refTag for this {@link BrowseSectionNode}
     * @param refTag the refTag to set
     */
    public void setRefTag(final String refTag) {
        mRefTag = refTag;
    }

    @Override
    public String getRefTag() {
        return mRefTag;
    }
}
