package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.PointF;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

/**
 * The rectangle a plotter draws in and the content-time window it shows: the last
 * {@link #WINDOW} of content before the play head, with the play head at the right edge.
 */
final class GraphArea {
    static final TimeSpan WINDOW = TimeSpan.fromSeconds(120.0);

    private PointF mBottomLeft;
    private PointF mTopRight;

    void init(final PointF bottomLeft, final PointF topRight) {
        mBottomLeft = Preconditions.checkNotNull(bottomLeft, "bottomLeft");
        mTopRight = Preconditions.checkNotNull(topRight, "topRight");
    }

    boolean isInitialized() {
        return mBottomLeft != null;
    }

    float left() {
        return mBottomLeft.x;
    }

    float right() {
        return mTopRight.x;
    }

    float bottom() {
        return mBottomLeft.y;
    }

    float top() {
        return mTopRight.y;
    }

    /**
     * @return the x of a content time, given the play head at the right edge
     */
    float x(final TimeSpan time, final TimeSpan playHead) {
        final long windowStart = playHead.getTotalMilliseconds() - WINDOW.getTotalMilliseconds();
        final float fraction = (time.getTotalMilliseconds() - windowStart) / (float) WINDOW.getTotalMilliseconds();
        return left() + fraction * (right() - left());
    }

    /**
     * @return the y of a value on an axis from 0 (bottom) to max (top), clamped to the area
     */
    float y(final double value, final double max) {
        final double fraction = max <= 0 ? 0 : Math.max(0.0, Math.min(1.0, value / max));
        return (float) (bottom() + fraction * (top() - bottom()));
    }

    boolean containsX(final float x) {
        return x >= left() && x <= right();
    }
}
