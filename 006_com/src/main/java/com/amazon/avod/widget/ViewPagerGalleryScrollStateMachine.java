package com.amazon.avod.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPagerGallery;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Queue;

import javax.annotation.Nonnull;

/**
 * A StateMachine for ViewPagerGallery which queues and performs scroll commands and helps determine scroll state.
 *
 * This class must be initialized before use via
 * {@link #initialize(ViewPagerGallery, ViewPagerGallery.ViewPagerGalleryObserver)}.
 *
 * As a ViewPagerGalleryObserver, this class is notified whenever the ViewPager scroll or drag state changes, which
 *    then triggers this class to transition from one ScrollState value to another.
 */
public class ViewPagerGalleryScrollStateMachine implements ViewPagerGallery.ViewPagerGalleryObserver {

    public static final int BEFORE_LEFT_ITEM = -1;

    // ABSOLUTE_X uses the screenPosX parameter as the pixel offset of the item's left edge relative to the
    // pager view.
    private enum PendingScrollAction {
        ABSOLUTE_X,
        SCROLL_ITEM_TO_RIGHT_EDGE,
        SCROLL_ITEM_OFF_RIGHT_EDGE
    }

    public enum ScrollType { NONE, JUMP, SMOOTH }
    // The operational state of a ViewPager
    public enum ScrollState {
        UNINITIALIZED,
        /** The ViewPager is drawn and not actively scrolling */
        REST,
        /** The ViewPager is scrolling, but the scroll was not caused by user interaction or fling */
        SCROLLING,
        /** The ViewPager is scrolling as the result of the user dragging their finger on the screen */
        DRAGGING,
        /** The ViewPager is scrolling as the result of the user flinging their finger on the screen then lifting */
        FLINGING
    }
    // Defines when in the draw lifecycle a pending command may be performed
    public enum WhenToRunCommand {
        /** The command can be performed immediately */
        IMMEDIATE,
        /** The command must be posted to the ViewPager as a Runnable */
        POST_RUNNABLE,
        /** The command is configured to run the next time ViewPager's onLayout() callback is called */
        ON_LAYOUT
    }

    /**
     * Starts UNINITIALIZED. getScrollState() moves it to REST on the first call made after the
     * pager has a measured width.
     */
    private ScrollState mState = ScrollState.UNINITIALIZED;
    /**
     * Total item width as a fraction of the pager width. It is recomputed on every transition to
     * REST.
     */
    private float mSumWidth;

    private ViewPagerGallery.ViewPagerGalleryObserver mObserverDelegate;
    private ViewPagerGallery mViewPager;

    /**
     * Commands run strictly in FIFO order. A blocked head command holds back every command queued
     * behind it.
     */
    private Queue<PendingCommand> mCommandQueue = Lists.newLinkedList();
    private Runnable mCommandRunnable = new Runnable() {
        public void run() {
            // The flag is cleared before running so that a command that is still blocked can post
            // this runnable again.
            mWasCommandRunnablePosted = false;
            runCommands(WhenToRunCommand.POST_RUNNABLE);
        }
    };
    // Flags to keep track of whether onLayout() or CommandRunnable have been requested, so that
    // redundant layout requests and runnables are not posted.
    private boolean mWasCommandRunnablePosted;
    private boolean mWasLayoutRequested;

    /**
     * Initializes the state machine with a ViewPagerGallery and an observer delegate to which the observer
     * callbacks received by this state machine are passed on.
     *
     * @param viewPager Cannot be null.
     * @param observerDelegate Delegate for observer callbacks.  Cannot be null.
     */
    public void initialize(@Nonnull final ViewPagerGallery viewPager,
                           @Nonnull final ViewPagerGallery.ViewPagerGalleryObserver observerDelegate) {
        mViewPager = Preconditions.checkNotNull(viewPager);
        mObserverDelegate = Preconditions.checkNotNull(observerDelegate);
    }

    /**
     * Determine if the gallery can be scrolled manually when in the REST state.
     */
    @VisibleForTesting
    /* package */ void setState(final ScrollState updatedState) {
        // Don't attempt to set the state until the ViewPager has been laid out
        if (mViewPager == null || mViewPager.getMeasuredWidth() == 0) {
            return;
        }

        mState = updatedState;
        switch(mState) {
            case REST:
                mSumWidth = computeItemsWidth();
                // Dragging is allowed only when the items together are wider than the pager. For
                // example, two items of 0.4 with no margin sum to 0.8, so the pager cannot be
                // dragged.
                mViewPager.setInternalDraggable(mSumWidth > 1.0f);
                break;
            default:
                break;
        }
    }

    /** Compute the sum of the width of the items in the adapter. If this is <= 1, then we won't scroll. */
    public float computeItemsWidth() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return 0.0f;
        }

        final int pagerWidthPx = mViewPager.getMeasuredWidth();
        // The margin is expressed as a fraction of the pager width, e.g. a 20px margin on a 400px
        // pager is 0.05. The measured width must be non-zero here; setState() checks this before
        // calling.
        final float pageMarginPct = mViewPager.getPageMargin() / (float) pagerWidthPx;
        float sumWidth = 0.0f;
        int numItems = adapter.getCount();
        // The loop stops once the sum reaches 1, so the result is exact only below 1. For example,
        // widths 0.5, 0.5, 0.5 with margin 0.05 stop at 1.1.
        for (int i = 0; i < numItems && sumWidth < 1.0f; i++) {
            float itemWidth = adapter.getPageWidth(i);
            // Items with zero or negative width are skipped, and their margin is not counted
            // either.
            if (itemWidth > 0.0f) {
                sumWidth += itemWidth + pageMarginPct;
            }
        }
        return sumWidth;
    }

    public ScrollState getScrollState() {
        if (mState == ScrollState.UNINITIALIZED) {
            setState(ScrollState.REST);
        }
        return mState;
    }

    public void reset() {
        setState(ScrollState.REST);
    }

    @Override
    public void onStartDragging() {
        setState(ScrollState.DRAGGING);
        if (mObserverDelegate != null) {
            mObserverDelegate.onStartDragging();
        }
    }

    @Override
    public void onStartFlinging() {
        setState(ScrollState.FLINGING);
        if (mObserverDelegate != null) {
            mObserverDelegate.onStartFlinging();
        }
    }

    @Override
    public void onStopScrolling(final ViewPagerGallery.ViewPagerGalleryObserver.StopPosition stoppedAt) {
        setState(ScrollState.REST);
        if (mObserverDelegate != null) {
            mObserverDelegate.onStopScrolling(stoppedAt);
        }
    }

    @Override
    public void onEndItemVisibilityChanged(boolean mostlyVisible) {
        if (mObserverDelegate != null) {
            mObserverDelegate.onEndItemVisibilityChanged(mostlyVisible);
        }
    }

    /**
     * While FLINGING, pager state changes are ignored; onStopScrolling() or a jump scroll ends the
     * fling. Only dragging is passed on to the delegate.
     */
    public void onPageScrollStateChanged(final int state) {
        ScrollState scrollState = getScrollState();
        if (scrollState != ScrollState.FLINGING) {
            switch (state) {
                case 1: // dragging
                    onStartDragging();
                    break;
                case 0: // idle
                    setState(ScrollState.REST);
                    break;
                case 2: // settling
                    setState(ScrollState.SCROLLING);
                    break;
                default:
                    break;
            }
        }
    }

    public void clearScrollCommandQueue() {
        // A runnable that was already posted, or a layout that was already requested, can still
        // arrive. runCommands() then finds nothing, or runs whatever was queued since.
        mCommandQueue.clear();
        mWasLayoutRequested = false;
        mWasCommandRunnablePosted = false;
    }

    /** Scroll to the given (screen) x-position, specified in relative pixels. */
    public void scrollToXPosition(final WhenToRunCommand whenToRunScroll, final int itemIndex, final int screenPosX) {
        setPendingScroll(whenToRunScroll, PendingScrollAction.ABSOLUTE_X, itemIndex, screenPosX, ScrollType.JUMP, true);
    }

    /** Scroll the given item to the right-edge (e.g. x=1) of this ViewPager. */
    public void scrollItemToRightEdge(final WhenToRunCommand whenToRunScroll,
                                      final int itemIndex,
                                      final ScrollType scrollType,
                                      final boolean shouldPopulate) {
        setPendingScroll(
                whenToRunScroll,
                PendingScrollAction.SCROLL_ITEM_TO_RIGHT_EDGE,
                itemIndex,
                0,
                scrollType,
                shouldPopulate);
    }

    /** Scroll the left-edge of the given item to the right-edge (e.g. x=1) of the container. */
    public void scrollItemOffRightEdge(final WhenToRunCommand whenToRunScroll,
                                       final int itemIndex,
                                       final ScrollType scrollType,
                                       boolean shouldPopulate) {
        setPendingScroll(
                whenToRunScroll,
                PendingScrollAction.SCROLL_ITEM_OFF_RIGHT_EDGE,
                itemIndex,
                0,
                scrollType,
                shouldPopulate);
    }

    @Override
    public void onRestorePosition(final int itemIndex, final int screenPosX) {
        // Restoring waits for the next layout, because item positions are not known before it.
        scrollToXPosition(WhenToRunCommand.ON_LAYOUT, itemIndex, screenPosX);
    }

    @Override
    public void onLayout() {
        // The flag is cleared first so that a command that is still blocked can request another
        // layout.
        mWasLayoutRequested = false;
        runCommands(WhenToRunCommand.ON_LAYOUT);
    }

    private void runCommands(final WhenToRunCommand currentContext) {
        // Run all of the pending scroll commands
        PendingCommand command = mCommandQueue.peek();
        while (command != null) {
            // IMMEDIATE commands may run from any context. A command that needs its view populated
            // runs only once the target is the pager's current item.
            if ((command.whenToRunCommand == currentContext || command.whenToRunCommand == WhenToRunCommand.IMMEDIATE)
                    // verify that an view has been populated for the specified item, if this command needs one
                    && (!command.needsPopulate() ||
                        normalizeItemIndex(command.item) == mViewPager.getCurrentItemIndex())) {
                mCommandQueue.remove();
                doScrollCommand(command);

                command = mCommandQueue.peek();
            } else {
                // pause until the next time runCommands() is called from the correct context
                break;
            }
        }

        // The head command could not run. An IMMEDIATE head schedules nothing and waits for the
        // next runCommands() call from any context.
        if (command != null) {
            // post the next command to run
            if (command.needsPopulate()) {
                // This command depends on a populate call, populate the View it needs then post the command.
                mViewPager.doPopulate(normalizeItemIndex(command.item));
                command.setHasPopulated();
            }

            // Once we've popped up the View then post the command to run on the next drawing hook
            if (command.whenToRunCommand == WhenToRunCommand.POST_RUNNABLE && !mWasCommandRunnablePosted) {
                mWasCommandRunnablePosted = true;
                mViewPager.post(mCommandRunnable);
            } else if (command.whenToRunCommand == WhenToRunCommand.ON_LAYOUT && !mWasLayoutRequested) {
                mWasLayoutRequested = true;
                mViewPager.requestLayout();
            }
        }
    }

    private int normalizeItemIndex(final int index) {
        // Normalize the item index across the size of the adapter
        PagerAdapter adapter = mViewPager.getAdapter();
        // Clamps to the range 0 to count-1, e.g. 7 with 5 items gives 4, and -1 gives 0. An empty
        // adapter gives 0.
        return (adapter != null) ? Math.max(0, Math.min(index, adapter.getCount() - 1)) : 0;
    }

    private void doScrollCommand(final PendingCommand command) {
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no items, the pager scrolls back to the origin and the state is left unchanged.
        if (adapter == null || adapter.getCount() == 0) {
            mViewPager.scrollTo(0, 0);
            return;
        }

        final int item = command.item;

        int screenPosX;
        switch (command.scrollAction) {
            case ABSOLUTE_X:
                screenPosX = command.screenPosX;
                break;
            case SCROLL_ITEM_TO_RIGHT_EDGE:
                float itemWidth = adapter.getPageWidth(command.item);
                // Places the item's left edge so that its right edge meets the pager's right edge.
                // For example, width 0.25 on an 800px pager gives 0.75 * 800 = 600px.
                float offsetWithinPager = 1.0f - itemWidth;
                screenPosX = (int) (offsetWithinPager * mViewPager.getWidth());
                break;
            case SCROLL_ITEM_OFF_RIGHT_EDGE:
                // The item's left edge lands exactly on the right edge, so the item sits just off
                // screen.
                screenPosX = mViewPager.getWidth();
                break;
            default:
                return;
        }

        try {
            final int relativeLeft = mViewPager.getPagerRelativeXForIndex(item);
            // Scrolls so the item's left edge appears at screenPosX. For example, relativeLeft
            // 1200 with screenPosX 600 gives scrollTo 600.
            final int scrollTo = relativeLeft - screenPosX;
            if (command.isSmoothScroll) {
                mViewPager.smoothScrollTo(scrollTo, 0);
                // A smooth scroll stays SCROLLING until the pager reports idle or stop. A jump is
                // finished at once, so the state goes to REST.
                setState(ScrollState.SCROLLING);
            } else {
                mViewPager.scrollTo(scrollTo, 0);
                setState(ScrollState.REST);
            }
        } catch (ViewPagerGallery.ViewPagerInfoNotFound | ViewPagerGallery.ViewNotFoundForObject exceptn) {
            // The item's position could not be determined, so the scroll is skipped
        }
    }

    /** Configure the state machine to scroll to the given (screen) x-position. Specified in relative pixels. */
    private void setPendingScroll(final WhenToRunCommand whenToRunScroll,
                                  final PendingScrollAction scrollAction,
                                  final int toPosition,
                                  final int screenX,
                                  final ScrollType scrollType,
                                  final boolean needsPopulate) {
        // NONE queues nothing, and existing commands are not run.
        if (scrollType == ScrollType.NONE) {
            return;
        }

        boolean isSmoothScroll = scrollType == ScrollType.SMOOTH;
        final PendingCommand cmd = new PendingCommand(
                whenToRunScroll,
                scrollAction,
                toPosition,
                screenX,
                isSmoothScroll,
                needsPopulate);
        queueCommand(cmd);
    }

    private void queueCommand(final PendingCommand command) {
        mCommandQueue.add(command);
        // An IMMEDIATE command whose conditions hold runs synchronously, inside the scroll call
        // that queued it.
        runCommands(WhenToRunCommand.IMMEDIATE);
    }

    /**
     * Does the Carousel have a scroll action pending?
     * @return True, if the Carousel scrolling command queue contains at least one command that still needs to be run.
     *         False, otherwise.
     */
    public boolean isScrollActionPending() {
        // True while any command is queued, including ones waiting for layout, a post or a
        // populate.
        return (mCommandQueue.size() == 0) ? false : true;
    }

    /**
     * One queued scroll. The populate flag is the only field that changes after construction.
     */
    private static class PendingCommand {

        final WhenToRunCommand whenToRunCommand;
        final PendingScrollAction scrollAction;
        final int item;
        final int screenPosX;
        final boolean isSmoothScroll;
        final boolean shouldPopulate;
        private boolean mHasPopulated;

        PendingCommand(final WhenToRunCommand whenToRunScroll,
                       final PendingScrollAction actionToPosition,
                       final int toItem, final int atScreenPosX,
                       final boolean isSmoothScrollCmd,
                       final boolean requiresViewPopulate) {
            this.whenToRunCommand = whenToRunScroll;
            this.scrollAction = actionToPosition;
            this.item = toItem;
            this.screenPosX = atScreenPosX;
            this.isSmoothScroll = isSmoothScrollCmd;
            this.shouldPopulate = requiresViewPopulate;
        }

        public void setHasPopulated() {
            mHasPopulated = true;
        }

        public boolean needsPopulate() {
            return !mHasPopulated && shouldPopulate;
        }

        @Override
        public String toString() {
            return String.format("PendingCommand[%s %s item[%d] screenPosX: %d %s %s]",
                    whenToRunCommand,
                    scrollAction,
                    item,
                    screenPosX,
                    isSmoothScroll ? "smooth scroll" : "jump scroll",
                    shouldPopulate ? "populate needed" : "no populate");
        }
    }
}
