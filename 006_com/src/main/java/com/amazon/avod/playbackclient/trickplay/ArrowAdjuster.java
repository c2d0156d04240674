package com.amazon.avod.playbackclient.trickplay;

/**
 * Moves the arrow of a popup's background sideways, so the arrow keeps pointing at its anchor when
 * the popup itself is held inside the screen.
 */
public interface ArrowAdjuster {
    /**
     * Sets the width of the popup the arrow belongs to; the arrow never leaves it.
     *
     * @param width The width in pixels.
     */
    void setWidth(int width);

    /**
     * Moves the arrow away from the popup's horizontal center.
     *
     * @param offsetPixels The offset in pixels: positive to the right, negative to the left, 0 for
     * the center.
     */
    void adjustBalance(int offsetPixels);
}
