/*
 * Lets a ViewPagerGallery glide freely after a swipe instead of snapping to a page. On a touch
 * release with enough speed it starts a fling, and each computeScroll call then moves the scroll
 * by the current velocity over the elapsed time, slows the velocity, and clamps the position to
 * limits taken from the laid-out children. onPageScrolled records the leftmost item and its offset
 * and works out the rightmost visible item. Those values decide the stop position and the
 * end-visibility events sent to the observer. initialize must run before scrolling, touch handling
 * or limit updates, and an observer must be set before pages scroll, a fling starts or
 * notifyStopped runs.
 */
package com.amazon.avod.widget;

import android.animation.ValueAnimator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.support.v4.view.ViewPagerGallery;
import android.support.v4.view.ViewPagerGallery.ViewPagerGalleryObserver;
import android.support.v4.view.ViewPagerGallery.ViewPagerGalleryObserver.StopPosition;
import android.support.v4.view.ViewPagerProxy;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class ViewPagerGalleryFlingController implements ViewPagerGallery.FlingController {

    /**
     * Unit passed to VelocityTracker so velocities are in pixels per second; also divides velocity
     * times milliseconds to get pixels.
     */
    private static final int UNITS_PIXELS_PER_SECOND = 1_000;
    /**
     * Each frame the velocity loses this factor times the elapsed seconds of itself: 1000 px/s
     * over 16 ms loses (int)(1000*3*16/1000)=48, leaving 952.
     */
    private static final float DECELERATION_FACTOR = 3.0f;
    /**
     * Fraction of the first or last item that must be visible to count as stopped at that edge.
     */
    private static final float EDGE_DETECTION_VISIBILITY = 0.8f;

    private final int mMaximumVelocity;

    /**
     * Speed below which a release does not fling and a running fling stops.
     */
    private final int mMinimumVelocity;

    private ViewPagerGallery mPager;

    private ViewPagerProxy mProxy;

    private boolean mIsFlinging;

    /**
     * Fling position kept here and advanced frame by frame instead of being read back from the
     * pager.
     */
    private int mCurrentScrollX;

    private int mFlingVelocity;

    private long mLastFlingTime;

    /**
     * Scroll range for a fling; set by updateFlingLimits and both zero until then, so canFling is
     * false before the first update.
     */
    private int mRightFlingLimit, mLeftFlingLimit;

    private int mLastReportedLeftItem;

    private float mLastReportedLeftOffset;

    private int mRightVisibleItem;

    private float mRightItemVisibleFraction;

    private ViewPagerGalleryObserver mObserver;

    /**
     * Last end-visibility value sent to the observer; it starts false, so the first event comes
     * only when the end becomes visible.
     */
    private boolean mLastEndItemVisibleNotification;

    public ViewPagerGalleryFlingController(final int minimumVelocity, final int maximumVelocity) {
        mMinimumVelocity = minimumVelocity;
        mMaximumVelocity = maximumVelocity;
    }

    @Override
    public void initialize(@Nonnull final ViewPagerGallery viewPager, @Nonnull final ViewPagerProxy viewPagerProxy) {
        mPager = Preconditions.checkNotNull(viewPager);
        mProxy = Preconditions.checkNotNull(viewPagerProxy);
    }

    public void setViewPagerGalleryObserver(@Nonnull final ViewPagerGalleryObserver observer) {
        mObserver = Preconditions.checkNotNull(observer);
    }

    /**
     * Returns the milliseconds since the previous call and stores the current time as the new
     * reference.
     */
    private int elapsedTimeSinceComputeScroll() {
        final long lastTime = mLastFlingTime;
        mLastFlingTime = currentAnimationTimeMillis();
        return (int) (mLastFlingTime - lastTime);
    }

    /**
     * Clock for fling timing; package-visible so it can be replaced.
     */
    @VisibleForTesting
    long currentAnimationTimeMillis() {
        return AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public boolean computeScroll() {
        boolean keepGoing = false;

        if (mIsFlinging) {
            final int elapsedTimeMs = elapsedTimeSinceComputeScroll();
            // Worked frame: velocity 1000 px/s over 16 ms gives decelerate 48, velocity 952, and
            // the scroll advances (952*16)/1000 = 15 px, with integer division dropping the
            // fraction.
            final int decelerate = (int) (mFlingVelocity * DECELERATION_FACTOR * elapsedTimeMs / 1_000F);
            mFlingVelocity -= decelerate;
            if (Math.abs(mFlingVelocity) < mMinimumVelocity) {
                // Too slow to go on, so the fling ends where it already is.
                stopFling(mCurrentScrollX);
                keepGoing = true;
            } else {
                mCurrentScrollX += mFlingVelocity * elapsedTimeMs / UNITS_PIXELS_PER_SECOND;

                // An overshoot is snapped to the limit it crossed and the fling ends there.
                if (mCurrentScrollX < mLeftFlingLimit) {
                    stopFling(mLeftFlingLimit);
                } else if (mCurrentScrollX > mRightFlingLimit) {
                    stopFling(mRightFlingLimit);
                } else {
                    mPager.scrollTo(mCurrentScrollX, 0);
                    mProxy.pageScrolled(mCurrentScrollX);
                    // Asks for a redraw after one animation frame delay, which keeps the fling
                    // advancing.
                    mPager.postInvalidateDelayed(ValueAnimator.getFrameDelay());
                }
                keepGoing = true;
            }
        }

        return keepGoing;
    }

    /**
     * Ends the fling at x, moves the pager there, reports the position and puts the scroll state
     * back to idle.
     */
    private void stopFling(final int x) {
        mIsFlinging = false;
        mCurrentScrollX = x;
        mPager.scrollTo(x, 0);
        mProxy.pageScrolled(x);
        mProxy.setScrollState(ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void notifyStopped() {
        final StopPosition stoppedAt = determineStopPosition();
        mObserver.onStopScrolling(stoppedAt);
    }

    @Override
    public StopPosition determineStopPosition() {
        final PagerAdapter adapter = mPager.getAdapter();
        // If we can't even scroll to the right, then this is the right position.
        if (null == adapter) {
            return StopPosition.RIGHT;
        }

        if (mRightItemVisibleFraction > EDGE_DETECTION_VISIBILITY
                && mRightVisibleItem == adapter.getCount() -1) {
            return StopPosition.RIGHT;
        } else if (mLastReportedLeftItem == 0 && 1.0f - mLastReportedLeftOffset > EDGE_DETECTION_VISIBILITY) {
            return StopPosition.LEFT;
        } else {
            return  StopPosition.MIDDLE;
        }
    }

    @Override
    public void abortFling() {
        if (mIsFlinging) {
            mIsFlinging = false;
            mProxy.setScrollState(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        final int priorLeftItem = mLastReportedLeftItem;
        mLastReportedLeftItem = position;
        mLastReportedLeftOffset = positionOffset;

        final PagerAdapter adapter = mPager.getAdapter();
        updateRightmostVisibleItem(adapter, position, positionOffset);

        // While flinging across a page boundary, the page coming into view is populated: the
        // rightmost visible item when moving forward, the new leftmost when moving back.
        if (mIsFlinging
                && position != priorLeftItem) {

            final boolean isScrollingForward = position > priorLeftItem;
            final int pageToPopulate = isScrollingForward ? mRightVisibleItem : position;
            mPager.doPopulate(pageToPopulate);

            // Populating can add or remove child views, so the limits are rebuilt from the current
            // children.
            updateFlingLimits();
        }

        notifyAtEndVisibilityIfChanged();
    }

    /**
     * Sends an event only when whether the last item counts as visible has changed since the last
     * event.
     */
    private void notifyAtEndVisibilityIfChanged() {
        final boolean lastItemVisible = determineStopPosition() == StopPosition.RIGHT;
        if (lastItemVisible != mLastEndItemVisibleNotification) {
            mLastEndItemVisibleNotification = lastItemVisible;
            mObserver.onEndItemVisibilityChanged(lastItemVisible);
        }
    }

    // Figures out the rightmost item visible, and how much of it is visible.
    @VisibleForTesting
    void updateRightmostVisibleItem(final PagerAdapter adapter,
                                    final int positionLeft, final float positionOffset) {
        final int adapterCount = adapter.getCount();

        // Page widths are fractions of the pager width, and locationX is the right edge of the
        // leftmost item in those units. With widths of 0.4 and offset 0.25 it starts at 0.3,
        // reaches 1.1 at item 2, and item 2 shows 1 - 0.1/0.4 = 0.75.
        float locationX = (1f - positionOffset) * adapter.getPageWidth(positionLeft);
        int i = positionLeft + 1;
        while (i < adapterCount) {
            final float itemWidth = adapter.getPageWidth(i);
            locationX += itemWidth;
            if (locationX  >= 1f) {
                mRightVisibleItem = i;
                final float fractionOffScreen = (locationX - 1f) / itemWidth;
                mRightItemVisibleFraction = 1f - fractionOffScreen;

                return;
            }

            ++i;
        }

        // The items ran out before filling the width, so the last item is treated as fully
        // visible; with no items this gives -1.
        mRightVisibleItem = adapterCount - 1;
        mRightItemVisibleFraction = 1f;
    }

    public boolean canFling() {
        return mLeftFlingLimit < mRightFlingLimit;
    }

    /**
     * Worked case: non-decor children spanning 0 to 1200 in a 500 px pager with no padding give
     * limits 0 and 700.
     */
    public void updateFlingLimits() {
        final int childCount = mPager.getChildCount();

        final int viewPagerWidth = mPager.getWidth();
        // The sentinels stay if every child is decor or there are no children, which
        // constrainScrollXToFlingLimits reads as "no pages".
        mLeftFlingLimit = Integer.MAX_VALUE;
        mRightFlingLimit = Integer.MIN_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View view = mPager.getChildAt(i);
            final LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

            if (layoutParams.isDecor) { continue; }

            final int left = view.getLeft();
            final int right = view.getRight();

            if (left < mLeftFlingLimit) {
                mLeftFlingLimit = left;
            }

            if (right > mRightFlingLimit) {
                mRightFlingLimit = right;
            }
        }

        if (mLeftFlingLimit != Integer.MAX_VALUE) {
            // Subtracts the content width so the right limit is the scroll at which the rightmost
            // child's right edge meets the right edge of the content.
            mRightFlingLimit -= viewPagerWidth - mPager.getPaddingLeft() - mPager.getPaddingRight();

            // Content narrower than the pager would make the right limit smaller than the left, so
            // it is raised to equal the left limit.
            mRightFlingLimit = Math.max(mRightFlingLimit, mLeftFlingLimit);
        }
    }

    /**
     * Restricts the scroll position to the fling limits.
     */
    public int constrainScrollXToFlingLimits(int scrollX) {
        if (mLeftFlingLimit == Integer.MAX_VALUE) {
            // We have no pages.
            scrollX = 0;
        } else if (mLeftFlingLimit >= mRightFlingLimit) {
            // The left and right limits are the same.
            scrollX = mLeftFlingLimit;
        } else if (scrollX < mLeftFlingLimit) {
            scrollX = mLeftFlingLimit;
        } else if (scrollX > mRightFlingLimit) {
            scrollX = mRightFlingLimit;
        }

        return scrollX;
    }

    /**
     * Handles touch events forwarded by the pager, starting a fling on release
     * when the velocity is high enough.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();

        // Only a release during a drag is handled here; anything else returns false.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
            if (mProxy.isBeingDragged()) {
                final int activePointerId = mProxy.getActivePointerId();
                // The pointer id is read before it is cleared because the velocity lookup needs
                // it.
                mProxy.clearActivePointerId();
                mProxy.setPopulatePending(false);

                final VelocityTracker velocityTracker = mProxy.getVelocityTracker();
                velocityTracker.computeCurrentVelocity(UNITS_PIXELS_PER_SECOND, mMaximumVelocity);
                // Negated because a leftward finger movement (negative x velocity) increases
                // scrollX.
                final int initialVelocity = (int) -velocityTracker.getXVelocity(activePointerId);

                // Limits are rebuilt on release because the children may have changed during the
                // drag.
                updateFlingLimits();

                if (!canFling() || Math.abs(initialVelocity) < mMinimumVelocity) {
                    mProxy.setScrollState(ViewPager.SCROLL_STATE_IDLE);
                } else {
                    // Resets the frame clock so the first fling frame measures time from the
                    // release.
                    elapsedTimeSinceComputeScroll();
                    mIsFlinging = true;
                    mFlingVelocity = initialVelocity;
                    mCurrentScrollX = mPager.getScrollX();
                    mProxy.setScrollState(ViewPager.SCROLL_STATE_SETTLING);
                    mObserver.onStartFlinging();
                }

                mProxy.endDrag();
                // The invalidate asks for a redraw, which lets computeScroll run with the new
                // fling state.
                mPager.invalidate();
                return true;
            }

            break;
        default:
            // Do nothing
        }

        return false;
    }
}
