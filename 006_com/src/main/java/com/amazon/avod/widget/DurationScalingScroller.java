package com.amazon.avod.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose startScroll durations are multiplied by a settable factor. fling is not
 * overridden, so flings are not scaled.
 */
public class DurationScalingScroller extends Scroller {
    private static final float DEFAULT_SCROLL_FACTOR = 1f;
    /**
     * 1 leaves scroll durations unchanged.
     */
    private float mDurationFactor = DEFAULT_SCROLL_FACTOR;
    
    public DurationScalingScroller(final Context context) {
        super(context);
    }
    
    public DurationScalingScroller(final Context context, final Interpolator interpolator) {
        super(context, interpolator);
    }

    public DurationScalingScroller(final Context context, final Interpolator interpolator, final boolean flywheel) {
        super(context, interpolator, flywheel);
    }
    
    /**
     * 
     * @param durationFactor Factor applied to the duration of every scroll.
     */
    public void setDurationFactor(final float durationFactor) {
        // No range check is made. A factor of 0 gives zero-length scrolls, and a negative factor
        // gives negative durations.
        this.mDurationFactor = durationFactor;
    }
    
    /*
     * Start scrolling by providing a starting point, the distance to travel, and
     * the duration of the scroll.
     *
     * @param startX Starting horizontal scroll offset in pixels. Positive
     *        numbers will scroll the content to the left.
     * @param startY Starting vertical scroll offset in pixels. Positive numbers
     *        will scroll the content up.
     * @param dx Horizontal distance to travel. Positive numbers will scroll the
     *        content to the left.
     * @param dy Vertical distance to travel. Positive numbers will scroll the
     *        content up.
     * @param duration Duration of the scroll in milliseconds.
     */
    @Override
    public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
        // The product is truncated toward zero. For example, 1.5 × 250 ms gives 375 ms, and 0.333
        // × 100 ms gives 33 ms.
        super.startScroll(startX, startY, dx, dy, (int) (mDurationFactor * duration));
    }
}
