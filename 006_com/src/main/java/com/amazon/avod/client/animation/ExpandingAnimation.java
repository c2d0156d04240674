package com.amazon.avod.client.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.amazon.avod.util.ViewUtils;

/**
 * Animation that expands a given {@code View} along the X/Y axis of the height. This makes the {@code View} appear to expand or contract
 * depending on the how the size is used (size such as starting size of 0 to infinite size).
 */
public class ExpandingAnimation extends Animation {
    private final int mStartHeight;
    private final int mDeltaHeight; // end value - start value
    private final View mAnimatedView;
    private AnimationListener mListener;
    private boolean mEndFlag = false;

    /**
     * A Constructor to grow a view to avoid having to use the clunky
     * <p>
     * <pre>
     * view.getLayoutParams().height (dp) = x
     * view.requestLayout()
     * return = x
     * </pre>
     * <p>
     * @see {@link ViewUtils}
     * <p>
     * @param animatedView The view to animate height. View must be shown but can be invisible.
     * @param startHeight The starting height. This should be the same as what sizes the view.
     * @param endHeight The value to end end animation at.
     */
    public ExpandingAnimation(final View animatedView, final int startHeight, final int endHeight) {
        mStartHeight = startHeight;
        // Negative when the view shrinks, which is how the same class collapses.
        mDeltaHeight = endHeight - startHeight;
        mAnimatedView = animatedView;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        // Truncates toward zero. For example, start 200 and delta -200 at t=0.3 gives 140; start 0
        // and delta 250 at t=0.5 gives 125.
        final int newHeight = (int) (mStartHeight + (mDeltaHeight * interpolatedTime));

        ViewUtils.setViewHeight(mAnimatedView, newHeight);

        // Start is reported only when t is exactly 0. End is reported only when t is exactly 1,
        // and only once, because mEndFlag is never reset for this instance.
        if (mListener != null) {
            if (interpolatedTime == 0) {
                mListener.onAnimationStart(this);
            } else if (interpolatedTime == 1 && !mEndFlag) {
                // Making sure the end wasn't reported before to avoid calling two ends
                mListener.onAnimationEnd(this);
                mEndFlag = true;
            }
        }
    }

    /**
     * Tells the framework that layout bounds change during the animation.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public void setAnimationListener(final AnimationListener listener) {
        // super is not called, so the base Animation holds no listener, and events come only from
        // applyTransformation.
        mListener = listener;
    }
}
