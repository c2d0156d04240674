package com.amazon.avod.media.playback.util;

import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * The rectangle of the screen a video is drawn in, in pixels.
 */
@Immutable
public final class VideoRegion {
    private final int mFromLeft;
    private final int mFromTop;
    private final int mWidth;
    private final int mHeight;

    public VideoRegion(final int fromLeft, final int fromTop, final int width, final int height) {
        mFromLeft = fromLeft;
        mFromTop = fromTop;
        mWidth = width;
        mHeight = height;
    }

    public int getFromLeft() {
        return mFromLeft;
    }

    public int getFromTop() {
        return mFromTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * @param target the region moved to
     * @param fraction how far to move, from 0 (this region) to 1 (the target)
     * @return the region part of the way from this one to the target
     */
    @Nonnull
    public VideoRegion interpolate(@Nonnull final VideoRegion target, final float fraction) {
        return new VideoRegion(
                step(mFromLeft, target.mFromLeft, fraction),
                step(mFromTop, target.mFromTop, fraction),
                step(mWidth, target.mWidth, fraction),
                step(mHeight, target.mHeight, fraction));
    }

    private static int step(final int from, final int to, final float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoRegion)) {
            return false;
        }
        final VideoRegion region = (VideoRegion) other;
        return mFromLeft == region.mFromLeft && mFromTop == region.mFromTop
                && mWidth == region.mWidth && mHeight == region.mHeight;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mFromLeft, mFromTop, mWidth, mHeight);
    }

    @Override
    public String toString() {
        return String.format("VideoRegion[%d,%d %dx%d]", mFromLeft, mFromTop, mWidth, mHeight);
    }
}
