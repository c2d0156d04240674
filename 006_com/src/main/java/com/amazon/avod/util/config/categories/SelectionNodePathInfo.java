package com.amazon.avod.util.config.categories;

/**
 * This defines the refTag path that has to be
 * followed when an item from the selection grid is tapped on
 */
public interface SelectionNodePathInfo
{
    /**
     * Index represents the position of the child node of interest
     * in a selection node
     * @return index of the interesting child node
     */
    int getIndex();
    
    /**
     * Represents the ref tag of the child node
     * @return children's ref tag
     */
    String getRefTag();
    
    /**
     * @return the child path info on the child of the current selection node
     */
    SelectionNodePathInfo getSelectionNodeChildPathInfo();
}
