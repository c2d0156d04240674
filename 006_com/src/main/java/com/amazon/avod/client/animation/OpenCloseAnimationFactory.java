package com.amazon.avod.client.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import com.amazon.avod.util.ViewUtils;

/**
 * Factory to construct the `open` and `close` animations for associated controls.
 */
public class OpenCloseAnimationFactory {

    /**
     * Alpha values; opening fades in from transparent and closing fades out to transparent.
     */
    private static final float FULLY_OPAQUE = 1.0f;
    private static final float FULLY_TRANSPARENT = 0.0f;

    // Fields to set the endpoint of the ExpandingAnimation when closing
    private int mCollapsingEndpoint;

    // Field to set the starting point of the ExpandingAnimation when opening
    private int mExpandingStartpoint;

    /**
     * Sets the start/end points of a ExpandingAnimations during the open and close animations.
     * <p>
     * Some animations need the start end end points changed, due to the scroll position or view
     * points. If a point is not manually set it will be zero.
     *
     * @param collapsingEndpoint The endpoint of the expanded animation during closing.
     * @param expandingStartpoint The start point of the expanded animation during opening.
     */
    public void setAnimationStartEndpoints(final int collapsingEndpoint, final int expandingStartpoint) {
        // The values stay in effect for every later animation from this factory. Until they are
        // set, both are 0, so closing collapses fully and opening grows from 0.
        mCollapsingEndpoint = collapsingEndpoint;
        mExpandingStartpoint = expandingStartpoint;
    }

    /**
     * Gets an animation with the animation duration set to the supplied value. This will not handle
     * view visibility.
     *
     * @param animatedView
     *            The view to animate the height of, should be invisible or visible, but not gone.
     * @param openDuration
     *            The duration to take to transform
     *
     * @return The animation to transform the view using the given height range
     */
    public Animation getOpenAnimation(final View animatedView, final int openDuration) {
        // The target is the view's measured height at its parent's width, not its current layout
        // height.
        final int endHeight = ViewUtils.computeMeasuredViewHeightWithParentsWidth(animatedView);

        return createAnimation(animatedView, openDuration, mExpandingStartpoint, endHeight, FULLY_TRANSPARENT, FULLY_OPAQUE);
    }

    /**
     * Gets an animation with the animation duration set to the supplied value. This will not handle
     * view visibility.
     *
     * @param animatedView
     *            The view to animate the height of, should be invisible or visible, but not gone.
     * @param closeDuration
     *            The duration to take to transform
     *
     * @return The animation to transform the view using the given height range
     */
    public Animation getCloseAnimation(final View animatedView, final int closeDuration) {
        // Closing starts from the measured height, not the current layout height, so a partly
        // sized view jumps to the measured height first.
        final int startHeight = ViewUtils.computeMeasuredViewHeightWithParentsWidth(animatedView);
        
        return createAnimation(animatedView, closeDuration, startHeight, mCollapsingEndpoint, FULLY_OPAQUE, FULLY_TRANSPARENT);
    }

    private Animation createAnimation(final View animatedView, final int duration, final int startHeight, final int endHeight,
            final float fadeStart, final float fadeEnd) {
        final AnimationSet result = new AnimationSet(false);
        result.setInterpolator(new DecelerateInterpolator());
        
        // The set's duration is also applied to both child animations.
        result.setDuration(duration);

        // Height and alpha run together as siblings in the set, over the same duration.
        final ExpandingAnimation heightAnimation = new ExpandingAnimation(animatedView, startHeight, endHeight);
        final AlphaAnimation fader = new AlphaAnimation(fadeStart, fadeEnd);

        result.addAnimation(heightAnimation);
        result.addAnimation(fader);
        
        return result;
    }
}
