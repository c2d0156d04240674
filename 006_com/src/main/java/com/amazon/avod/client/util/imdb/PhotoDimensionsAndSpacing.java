package com.amazon.avod.client.util.imdb;

import com.google.common.base.Preconditions;

/**
 * The size of each photo in a row of photos, and the space between them, in pixels.
 */
public class PhotoDimensionsAndSpacing {
    private final int mWidth;
    private final int mHeight;
    private final int mSpacing;

    public PhotoDimensionsAndSpacing(final int width, final int height, final int spacing) {
        Preconditions.checkArgument(width >= 0 && height >= 0 && spacing >= 0, "dimensions cannot be negative");
        mWidth = width;
        mHeight = height;
        mSpacing = spacing;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getSpacing() {
        return mSpacing;
    }

    @Override
    public String toString() {
        return String.format("PhotoDimensionsAndSpacing[width=%d, height=%d, spacing=%d]", mWidth, mHeight, mSpacing);
    }
}
