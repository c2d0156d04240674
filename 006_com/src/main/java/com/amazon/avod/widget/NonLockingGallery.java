package com.amazon.avod.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Scroller;

import com.amazon.avod.util.DLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An extension of Android's Gallery widget (https://developer.android.com/reference/android/widget/Gallery.html),
 * with "elastic" behavior that is completely turn-off-able.
 * This is useful if you want a Gallery with elastic behavior in touch mode, but not in non-touch mode.
 */
//suppress the ClickableViewAccessibility warnings, since the overridden onTouchEvent does alter behavior
//based on this Gallery's touch events
@SuppressLint("ClickableViewAccessibility")
public class NonLockingGallery extends Gallery
{

    /**
     * Direction of a one-item step: LEFT goes to the previous item, RIGHT to the next (see
     * animatedSelect).
     */
    protected enum Direction { LEFT, RIGHT }

    /**
     * Hidden Gallery and AdapterView members, looked up once when the class loads. Each may be
     * null, and every use checks for null first and then falls back to stock Gallery behavior or
     * to a plain setSelection.
     */
    private static final Method TRACK_MOTION_SCROLL_METHOD;
    private static final Method MOVE_PREVIOUS_METHOD;
    private static final Method MOVE_NEXT_METHOD;
    private static final Method MAKE_AND_ADD_VIEW_METHOD;
    private static final Field FIRST_POSITION_FIELD;
    private static final Field SPACING_FIELD;
    private static final Field DOWN_TOUCH_POSITION_FIELD;
    private static final Field DOWN_TOUCH_VIEW_FIELD;

    /**
     * When true, touch and fling go to the stock Gallery, which snaps to an item. When false, this
     * class scrolls freely. Starts false in init().
     */
    private boolean mDoLock;
    private GestureDetector mGestureDetector;
    private FlingRunnable mFlingRunnable = new FlingRunnable();

    //required for fix to allow long click to trigger multiple times properly
    private boolean mLongClickTriggered = false;

    static {
        Method trackMotionScroll;
        Method movePrevious;
        Method moveNext;
        Method makeAndAddView;
        Field firstPosition;
        Field spacing;
        Field downTouchPosition;
        Field downTouchView;

        try {
            //rather than lookup by method signature every time we need to use these hidden functions
            //lookup/cache the methods/fields once when this class is loaded
            trackMotionScroll = Gallery.class.getDeclaredMethod("trackMotionScroll", int.class);
            trackMotionScroll.setAccessible(true);

            movePrevious = Gallery.class.getDeclaredMethod("movePrevious");
            movePrevious.setAccessible(true);

            moveNext = Gallery.class.getDeclaredMethod("moveNext");
            moveNext.setAccessible(true);

            //the boolean parameter indicates "add to end of list" rather than "add to beginning"
            makeAndAddView = Gallery.class.getDeclaredMethod("makeAndAddView",
                    int.class, int.class, int.class, boolean.class);
            makeAndAddView.setAccessible(true);

            //get the index of first view in the gallery view list
            firstPosition = AdapterView.class.getDeclaredField("mFirstPosition");
            firstPosition.setAccessible(true);

            //get the spacing between items
            spacing = Gallery.class.getDeclaredField("mSpacing");
            spacing.setAccessible(true);

            //get/set the location of the last touch (required for fix to allow long click to trigger multiple times properly)
            downTouchPosition = Gallery.class.getDeclaredField("mDownTouchPosition");
            downTouchPosition.setAccessible(true);

            //get/set the view of the last touch (required for fix to allow long click to trigger multiple times properly)
            downTouchView = Gallery.class.getDeclaredField("mDownTouchView");
            downTouchView.setAccessible(true);
        } catch (Exception e) {
            //null is an acceptable value; we will fall back to original behavior.
            //for instance in the case where the private methods/fields do not exist in the unit test, we'll fall back.
            DLog.exception(e, "Unable to cache reflection methods and fields needed for CappedScrollGallery; fallback functionality may suck.");
            // All eight are nulled together, so one missing member turns off every reflective
            // path, not only its own.
            trackMotionScroll = null;
            movePrevious = null;
            moveNext = null;
            makeAndAddView = null;
            firstPosition = null;
            spacing = null;
            downTouchPosition = null;
            downTouchView = null;
        }

        TRACK_MOTION_SCROLL_METHOD = trackMotionScroll;
        MOVE_PREVIOUS_METHOD = movePrevious;
        MOVE_NEXT_METHOD = moveNext;
        MAKE_AND_ADD_VIEW_METHOD = makeAndAddView;
        FIRST_POSITION_FIELD = firstPosition;
        SPACING_FIELD = spacing;
        DOWN_TOUCH_POSITION_FIELD = downTouchPosition;
        DOWN_TOUCH_VIEW_FIELD = downTouchView;
    }

    public NonLockingGallery(final Context context) {
        super(context);
        init();
    }

    public NonLockingGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NonLockingGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDoLock = false;

        //need to recreate our own gesture detector so that we'll handle the elastic behavior the same as the Gallery
        mGestureDetector = new GestureDetector(getContext(), this);
        mGestureDetector.setIsLongpressEnabled(true);

        mFlingRunnable = new FlingRunnable();
    }

    /**
     * Put the gallery back at the first position, with the first item in the center of the screen
     * (which is a bit different behavior than what is implemented here:
     * {@link android.widget.Gallery#resetList()}, but seems to make more sense for this use case).
     */
    public void resetToStartingPosition() {
        // setSelection and the centering step need a laid-out child and a selected view. Without
        // trackMotionScroll the call does nothing at all, not even the selection change.
        if (TRACK_MOTION_SCROLL_METHOD != null && getChildCount() > 0 && getSelectedView() != null) {
            //don't bother with animation here.
            //we want this transition to be quick so the shelf isn't "twitchy"
            setSelection(0);

            View selectedView = getSelectedView();

            // Center of the content area. Example: width 1000, padding 40 left and 60 right: 900 /
            // 2 + 40 = 490.
            int galleryCenterX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                    + getPaddingLeft();
            int selectedViewCenterX = selectedView.getLeft() + (selectedView.getWidth() / 2);

            // A positive value moves the children right. Example: item left 100 and width 200
            // gives a center of 200, so diffX = 490 - 200 = 290.
            int diffX = galleryCenterX - selectedViewCenterX;
            try {
                TRACK_MOTION_SCROLL_METHOD.invoke(this, diffX);
            } catch (IllegalArgumentException e) {
                DLog.exception(e, "Unable to trackMotionScroll; gallery may be out of position.");
            } catch (IllegalAccessException e) {
                DLog.exception(e, "Unable to trackMotionScroll; gallery may be out of position.");
            } catch (InvocationTargetException e) {
                DLog.exception(e, "Unable to trackMotionScroll; gallery may be out of position.");
            }
        }
    }

    /**
     * Overridden to fix a bug where super would check first to see whether the long click was handled before
     * its descendents, even when the click did not occur on the View itself.  Insert a check to ensure that
     * the click happened on our view before actually triggering the behavior.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // The stock long press runs only when this view accepts long clicks, so a long press on a
        // child does not also start the gallery's own handling.
        if (isLongClickable()) {
            super.onLongPress(e);
        }
    }

    /**
     * Overridden to force the Gallery to handle multiple context menu long clicks in succession properly.
     * ListView exhibits this behavior without the need for this override, for some reason
     */
    @Override
    public boolean showContextMenu() {
        boolean result;

        if (DOWN_TOUCH_POSITION_FIELD == null || DOWN_TOUCH_VIEW_FIELD == null) {
            //if we failed to retrieve the fields that we need to access via reflection then just exit
            result = super.showContextMenu();
        } else {
            //a long click should only "count" if the widget is pressed and has a selected item
            if (isPressed() && getSelectedItemPosition() >= 0) {
                // Read by onKeyUp, which then consumes the next center or enter key-up so the
                // release does not also count as a click.
                mLongClickTriggered = true;

                try {
                    final int selectedItemPosition = getSelectedItemPosition();
                    final int lastDownPosition = DOWN_TOUCH_POSITION_FIELD.getInt(this);

                    // When the stored down position matches the selection, the stock path already
                    // targets the right item.
                    if (lastDownPosition == selectedItemPosition) {
                        //if the position of the "down" touch is still the same as the selected position,
                        //then allow the longclick to proceed normally
                        return super.showContextMenu();
                    } else {
                        //if the last longclick was on a different view than this one,
                        //then we need to set the down position, so this one will trigger the long click as well
                        final int position = getFirstVisiblePosition();
                        // A child index counts from the first visible position. Example: selected
                        // 7 and first visible 5 gives child 2.
                        final View childAt = getChildAt(selectedItemPosition - position);

                        // The context menu that follows is then built for the selected item, not
                        // for the item of an earlier touch.
                        DOWN_TOUCH_POSITION_FIELD.set(this, selectedItemPosition);
                        DOWN_TOUCH_VIEW_FIELD.set(this, childAt);
                    }
                } catch (IllegalArgumentException e) {
                    DLog.exception(e, "Unable to set down touch position/view; long click will likely fail");
                } catch (IllegalAccessException e) {
                    DLog.exception(e, "Unable to set down touch position/view; long click will likely fail");
                }
            }

            //original behavior will take place, if we did not return out in the if block above
            result = super.showContextMenu();
        }

        return result;
    }

    /**
     * Do not send TYPE_VIEW_SELECTED accessibility events for this widget.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Only TYPE_VIEW_SELECTED is dropped. Every other event type passes through unchanged.
        if (eventType != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.sendAccessibilityEvent(eventType);
        }
    }

    public void setDoLock(final boolean isLocked) {
        mDoLock = isLocked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY)
    {
        // Locked: the stock fling, which ends on an item. Unlocked: a free fling with no snapping,
        // which returns true so the gesture counts as handled.
        if (mDoLock) {
            return super.onFling(e1, e2, velocityX, velocityY);
        } else {
            mFlingRunnable.startUsingVelocity((int) velocityX);
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Give everything to the gesture detector
        boolean retValue;

        // Unlocked, the stock onTouchEvent is skipped entirely, so its own up and cancel handling
        // never runs. onUp clears the pressed state in its place.
        if (mDoLock) {
            retValue = super.onTouchEvent(event);
        } else {
            retValue = mGestureDetector.onTouchEvent(event);

            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // Helper method for lifted finger
                onUp();
                // Up and cancel are always reported as handled, whatever the detector returned.
                retValue = true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                onCancel();
                retValue = true;
            }
        }

        return retValue;
    }

    private void onUp() {
        final int childCount = getChildCount();

        // Make sure there's nothing pressed
        for (int i = childCount - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
        setPressed(false);
    }

    private void onCancel() {
        onUp();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running free fling at once, so the finger takes over from the
        // momentum scroll.
        mFlingRunnable.stop();

        return super.onDown(e);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        //fix to allow long click to trigger MULTIPLE times in succession

        //first check to see if we should even bothering execute the center click
        boolean doHandleKeyUp = keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                                && keyCode != KeyEvent.KEYCODE_ENTER;
        // Passed through unless the key is center or enter and a long click fired earlier. In that
        // one case the key-up is consumed and the flag is reset.
        doHandleKeyUp |= !mLongClickTriggered;

        //only call super.onKeyUp if 1) the key code was not the center key or 2) the long click
        //was not triggered previously
        if (doHandleKeyUp) {
            result = super.onKeyUp(keyCode, event);
        } else {
            //we did a long click; reset for next time
            mLongClickTriggered = false;

            result = true;
        }

        return result;
    }

    public void onFlingEnd() {
        //no-op, for override
    }

    public void onFlingScroll() {
        //no-op, for override
    }

    /**
     * Moves the gallery's selection to one of the gallery items that becomes visible as a result of the gallery children
     * being "rolled" left or right (see Gallery's movePrevious() and moveNext())
     *
     * @param direction The direction need to be snapped with animate.
     */
    protected boolean animatedSelect(Direction direction) {
        // Returns false only when there are fewer than two items. A snap fallback still counts as
        // success.
        boolean result = true;

        if (getCount() < 2) {
            //if super calls moveNext/movePrevious before the adapter has loaded items and informed us of "now have dataset" (via setSelection)
            //AND if we attempt to move forward/backward then an array bounds exception will be thrown within Gallery

            DLog.dev("Not enough children in gallery for animated scroll. (Maybe gallery is not visible)");
            result = false;
        } else {

            boolean moveFinished = false;
            try {
                // add new children first
                if (getChildCount() < 2) {
                    // With fewer than two children there is no laid-out neighbor to move to, so
                    // the next item is built first.
                    addOffscreenView(direction);
                }


                // A missing method leaves moveFinished false, and the code below snaps instead. A
                // false result from moveNext or movePrevious snaps the same way.
                if (direction == Direction.LEFT && MOVE_PREVIOUS_METHOD != null) {
                    moveFinished = (Boolean) MOVE_PREVIOUS_METHOD.invoke(this);
                } else if (direction == Direction.RIGHT && MOVE_NEXT_METHOD != null) {
                    moveFinished = (Boolean) MOVE_NEXT_METHOD.invoke(this);
                }
            } catch (Exception e) {
                DLog.exception(e, "Unable to do an animated select to the next item (will try to snap instead)");

                //fall back to snapping to the next item below
                moveFinished = false;
            }


            if (!moveFinished) {
                // Moves the selection by exactly one item, with no animation.
                int directionValue = direction == Direction.LEFT ? -1 : 1;
                setSelection(getSelectedItemPosition() + directionValue);
            }
        }
        return result;
    }

    /**
     * Calls Gallery's private method to create, measure, and layout the next gallery item to the left or right (depending on direction),
     * and add that view to Gallery's internal view list.
     *
     * @param direction Indicates if the right or left child view should be added.
     * @throws Exception For various reasons (failure to cache necessary private methods at time of class loading, invoke fails, etc)
     */
    private void addOffscreenView(Direction direction) throws Exception {
        if (MAKE_AND_ADD_VIEW_METHOD == null || FIRST_POSITION_FIELD == null || SPACING_FIELD == null) {
            // Returns with no error when a reflective member is missing, so the caller then relies
            // on moveNext or movePrevious, or on the snap.
            return;
        }

        int spacing = SPACING_FIELD.getInt(this);

        int currentPosition;
        int newPosition;
        int currentEdge;
        boolean addToLeftEdge;
        if (direction == Direction.LEFT) {
            currentPosition = getFirstVisiblePosition();
            newPosition = currentPosition - 1;
            // Needs at least one child. Otherwise the exception reaches animatedSelect, which
            // snaps instead. The new view goes one spacing gap outside the current outer edge.
            // Example: left edge 30, spacing 10 gives an edge of 20.
            currentEdge = getChildAt(0).getLeft() - spacing;
            addToLeftEdge = false;    //add to beginning of list
        } else {
            currentPosition = getFirstVisiblePosition() + getChildCount() - 1;
            newPosition = currentPosition + 1;
            currentEdge = getChildAt(getChildCount() - 1).getRight() + spacing;
            addToLeftEdge = true;    //add to end of list
        }

        // The second argument is the offset from the selection. Example: new position 4 with
        // selection 5 gives -1.
        MAKE_AND_ADD_VIEW_METHOD.invoke(this, newPosition, newPosition - getSelectedItemPosition(), currentEdge, addToLeftEdge);

        // Adding a view at the start shifts every child index. Without this update, index math
        // such as getChildAt(position - getFirstVisiblePosition()) would be off by one.
        if (direction == Direction.LEFT) {
            //the first position must be updated when a view is added at the beginning
            FIRST_POSITION_FIELD.set(this, newPosition);
        }
    }

    /**
     * Since we can't extend the inner class in {@link android.widget.Gallery}, copy/paste it here.
     */
    private class FlingRunnable implements Runnable
    {
        /**
         * Tracks the decay of a fling scroll
         */
        private Scroller mScroller;

        /**
         * X value reported by mScroller on the previous fling
         */
        private int mLastFlingX;

        private final MotionEvent NO_MOTION_EVENT = null;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        void startUsingVelocity(int initialVelocity) {
            // A zero velocity starts nothing and leaves a running fling as it is.
            if (initialVelocity == 0) {
                return;
            }

            // Removing the pending callback first keeps a single fling loop going, even when
            // flings come quickly one after another.
            removeCallbacks(this);

            // The scroller clamps to 0..Integer.MAX_VALUE, so a leftward (negative) fling starts
            // at the top of the range and a rightward one at 0. Each one then has room to travel.
            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;
            mScroller.fling(initialX, 0, initialVelocity, 0,
                    0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }

        void stop() {
            removeCallbacks(this);
            endFling();
        }

        private void endFling() {
            // Runs on every stop, including the stop from onDown when no fling is running.
            onFlingEnd();

            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            // With no scroll range there is nothing to move, so the fling ends at once.
            if (computeHorizontalScrollRange() == 0) {
                endFling();
                return;
            }

            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();

            // Change since the last frame. A rising x gives a negative delta, which scrolls the
            // content right.
            int delta = mLastFlingX - x;

            if (delta > 0) {
                // Each frame moves at most the content width minus one pixel. Example: width 1080
                // with 20 padding on each side caps delta at 1039.
                delta = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 1, delta);
            } else {
                delta = Math.max(-(getWidth() - getPaddingLeft() - getPaddingRight() - 1), delta);
            }

            try {
                // The stock scroll handling moves the children and updates the selection. The null
                // events are passed on purpose.
                NonLockingGallery.super.onScroll(NO_MOTION_EVENT, NO_MOTION_EVENT, delta, 0);
            } catch (NullPointerException e) {
                //occurs because super has a null motion event
                //this class overrides onDown so it never actually has a cached motion event (but expects one to exist)
                //whatever, just swallow this exception
                DLog.warn("Ignoring NullPointerException caused by NonLockingGallery sending onScroll event in FlingRunnable");
            }

            onFlingScroll();

            // Keeps the last x only while the scroller is still running, so each frame's delta
            // stays relative to the previous frame.
            if (more) {
                mLastFlingX = x;
                post(this);
            } else {
                endFling();
            }
        }
    }
}
