package com.amazon.avod.client.views.grid;

/**
 * Simple interface of a grid view whose sizes can be reset,
 * e.g. in the event of a device rotation.
 */
public interface ResettableGridView {
    /**
     * Resets the grid to the given column counts and orientation.
     */
    void resetGridSizes(int numColsPortrait, int numColsLandscape, int orientation);
}
