/*
 * Holds one step of a ref-tag path through nested selection nodes: the child's index, its ref tag,
 * and a link to the next step. Steps chain together, and callers walk the path by following
 * getSelectionNodeChildPathInfo from one step to the next. The index and ref tag are fixed at
 * construction, and only the child link can change afterwards.
 */
package com.amazon.avod.util.config.categories;

/**
 * A bean class defining the path info and refTag of 
 * individual selection node
 */
public class SelectionNodePathInfoImpl implements SelectionNodePathInfo
{
    private final int mIndex;

    private final String mRefTag;

    /**
     * This field is not final, unlike the index and ref tag, so setSelectionNodeChildPathInfo can
     * attach or replace the next step after construction.
     */
    private SelectionNodePathInfo mSelectionNodeChildPathInfo;

    /**
     * The child link comes first in the parameters and is not checked, so null is accepted and
     * stored as given.
     */
    public SelectionNodePathInfoImpl(SelectionNodePathInfo selectionNodeChildPathInfo,
                                     int index,
                               String refTag)
    {
        this.mIndex = index;
        this.mRefTag = refTag;
        this.mSelectionNodeChildPathInfo = selectionNodeChildPathInfo;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.util.config.categories.SelectionNodePathInfo#getIndex()
     */
    @Override
    public int getIndex()
    {
        return mIndex;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.util.config.categories.SelectionNodePathInfo#getRefTag()
     */
    @Override
    public String getRefTag()
    {
        return mRefTag;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.util.config.categories.SelectionNodePathInfo#getSelectionNodeChildPathInfo()
     */
    @Override
    public SelectionNodePathInfo getSelectionNodeChildPathInfo()
    {
        return mSelectionNodeChildPathInfo;
    }

    /**
     * @param selectionNodePathInfo the selectionNodePathInfo to set
     */
    public void setSelectionNodeChildPathInfo(SelectionNodePathInfo selectionNodePathInfo)
    {
        this.mSelectionNodeChildPathInfo = selectionNodePathInfo;
    }
}
