/*
 * Lets the holder of a surface ask for it to be sized to a video's width and height.
 */
package com.amazon.blasthtml5android;

public interface SurfaceResizer {
    void setSurfaceSize(int width, int height);
}
