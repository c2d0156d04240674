package com.amazon.avod.client.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.ScrollView;

import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.CastUtils;

/**
 * Animation that 'collapses' the given {@code View} if it is a child of a scrolling parent view.
 * This applies a normal Expand animation but attempts to keep the given view stable by the top or y location of the optional anchor view passed
 * to the constructor and adjusting the scroll accordingly.
 * <p>
 * Note that if the {@code View} is not a child of scrolling view, this animation will act as a normal {@code ExpandingAnimation}, trying to
 * use the animated view top or y location as the anchor.
 */
public class CollapsingInsideScrollableViewAnimation extends ExpandingAnimation {
    /**
     * Pixels subtracted from the anchor's top, so the scroll target stops this far above the
     * anchor.
     */
    private static int SCROLLING_BUFFER = 10; // Trying to keep the actively viewed view stable, only stabilizing towards opening location within reason.
    private final int mAnchorY;
    private final int mScrollingDistanceToAnchor;
    private final ViewGroup mScrollingView;
    private final ListView listViewHack;  // Work-around to support ListView with smoothScrollBy @see scrollToViewTop
    private int mLastScrollY;

    /**
     * Constructor for scrolling animation.
     * @param animatedView The view to be sized and scrolled with respectively
     * @param anchorView The view to be anchored on to keep both animatedView and anchorView stable (this is ignored if there is no scrolling parent)
     * @param scrollingView The scrolling view parent (eg a ListView, ScrollView)
     * @param startHeight The height to start at
     * @param endHeight The height to end at
     */
    public CollapsingInsideScrollableViewAnimation(final View animatedView,
                                                   final View anchorView,
                                                   final ViewGroup scrollingView,
                                                   final int startHeight,
                                                   final int endHeight) {
        super(animatedView, startHeight, endHeight);

        // May be null; every scrolling step below checks for this and falls back to plain height
        // animation.
        mScrollingView = scrollingView;

        // Non-null only for a ListView, which is scrolled by relative smoothScrollBy steps instead
        // of scrollTo.
        listViewHack = (mScrollingView instanceof ListView) ? (ListView) mScrollingView : null;

        // If no anchor view is provided use the animated view instead of null, parent position logic will be skipped based on scrolling parent
        mAnchorY = getPositionInScroll((anchorView == null ? animatedView : anchorView)) - SCROLLING_BUFFER;
        // Negative when the anchor lies above the current scroll position. For example, anchor 90
        // with scrollY 300 gives -210. This is 0 when there is no scrolling view.
        mScrollingDistanceToAnchor = calculateScrollingDistance(mAnchorY);
        // This equals the current scrollY (anchorY minus the distance), and it is the baseline for
        // the first ListView offset.
        mLastScrollY = mAnchorY - mScrollingDistanceToAnchor;

        Assertions.validate(mScrollingView != null, "Odd, Animation being used without a Scrolling View specified");
    }

    /**
     * Constructor for scrolling animation that looks up the scrolling parent of the animated view
     * @param animatedView The view to be sized and scrolled with respectively
     * @param anchorView The view to be anchored on to keep both animatedView and anchorView stable (this is ignored if there is no scrolling parent)
     * @param startHeight The height to start at
     * @param endHeight The height to end at
     */
    public CollapsingInsideScrollableViewAnimation(final View animatedView,
                                                   final View anchorView,
                                                   final int startHeight,
                                                   final int endHeight) {
        // findScrollingParent may return null, in which case this acts as a plain
        // ExpandingAnimation.
        this(animatedView, anchorView, findScrollingParent(animatedView), startHeight, endHeight);
    }

    /**
     * Walks up the ancestors and returns the nearest ScrollView or ListView, or null when the walk
     * runs out.
     */
    private static ViewGroup findScrollingParent(final View view) {
        ViewGroup parentView = CastUtils.castTo(view.getParent(), ViewGroup.class);

        while (parentView != null) {
            if (parentView instanceof ScrollView || parentView instanceof ListView) {
                return parentView;
            }

            parentView = CastUtils.castTo(parentView.getParent(), ViewGroup.class);
        }

        return null;
    }

    private int calculateScrollingDistance(final int yAnchor) {
        return (mScrollingView == null) ? 0 : yAnchor - mScrollingView.getScrollY();
    }

    /**
     * Without a scrolling view, this is the top relative to the direct parent. Otherwise, an empty
     * rect is offset into the scrolling view's coordinates, so its top is the view's offset there.
     */
    private int getPositionInScroll(final View view) {
        if (mScrollingView == null) {
            return view.getTop();
        }

        final Rect childRect = new Rect();
        mScrollingView.offsetDescendantRectToMyCoords(view, childRect);

        return childRect.top;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        // The scroll is updated before the height for each frame.
        scrollToViewTop(interpolatedTime);

        super.applyTransformation(interpolatedTime, t);
    }

    private void scrollToViewTop(final float interpolatedTime) {
        // The scroll is only changed when the anchor is above the current position. If the anchor
        // is already at or below it, the scroll is left untouched.
        if (mScrollingView != null && mScrollingDistanceToAnchor < 0) {
            // Move the scroll position from its starting location towards the anchor as the animation progresses.
            final float interpolatedScrollOffset = mScrollingDistanceToAnchor * (1 - interpolatedTime);
            // Moves from the start scrollY at t=0 to the anchor at t=1, rounding half up. With
            // anchor 90 and distance -210: t=0 gives 300, t=0.5 gives 90+105=195, and t=1 gives
            // 90.
            final int yScroll = mAnchorY - (int) Math.floor(0.5f + interpolatedScrollOffset);

            if (listViewHack != null) {
                // The step since the previous frame's target; for example, 300 to 195 gives -105.
                final int offset = yScroll - mLastScrollY;

                // ListView scrolls relative to the last position
                listViewHack.smoothScrollBy(offset, 0);

                // This stores the target, not the actual scroll, so a smooth scroll that has not
                // finished is not measured.
                mLastScrollY = yScroll;
            } else {
                mScrollingView.scrollTo(mScrollingView.getScrollX(), yScroll);
            }
        }
    }
}
