package android.support.v4.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.amazon.avod.xray.card.view.ProxyOnPageChangeListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Customized {@link ViewPager} implementation to support gallery/page based views with controlled flings.
 * <br><br>
 * The modifications implemented here are as follows:
 * 
 * <pre>
 * Fling support:
 * - add support for replacing the {@link Scroller} (see {@link #setScroller(Scroller)})
 * - a {@link FlingController} decides how scrolling, touch events and stopping of a fling are handled
 * 
 * Page transformation:
 * - support for page transformers that won't get confused by a pager width that is different than the view width
 * 
 * Misc:
 * - support for transient un-draggable pages
 * - override methods to allow calling of internal ViewPager methods we need
 * - support for save/restoring of item and page position
 * </pre>
 */
public class ViewPagerGallery extends ViewPager {

    /**
     * Normalized width of the {@link ViewPager} viewport used by the page converting transform.
     */
    public static final float NORMALIZED_VIEW_PAGER_WIDTH = 1.0f;

    /**
     * Forwards every callback to the wrapped listener, but first tells the fling controller when
     * scrolling reaches idle. initialize() must have run before the pager scrolls, because
     * mFlingController is null until then.
     */
    private ProxyOnPageChangeListener mProxyOnPageChangeListener = new ProxyOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE) {
                mFlingController.notifyStopped();
            }
            super.onPageScrollStateChanged(state);
        }
    };

    /**
     * Optional delegate to set {@link PageTransformer} values.
     */
    private PageTransformer mPageTransformDelegate;

    private ViewPagerGalleryObserver mObserver;

    private FlingController mFlingController;

    /**
     * Dragging needs both flags to be true. mIsDraggable is the caller's setting, and
     * mInternalIsDraggable lets a page turn dragging off for a while without losing that setting.
     */
    private boolean mIsDraggable;
    private boolean mInternalIsDraggable;

    private ViewPagerProxy mProxy;

    /**
     * Constructor for XML instantiation.
     * 
     * @param context Current {@link Context}.
     * @param attrs XML layout attributes.
     */
    public ViewPagerGallery(Context context, AttributeSet attrs) {
        // Field initializers run after super() returns, so both the proxy listener and the
        // converting transform already exist here.
        super(context, attrs);
        // The proxy reads ViewPager's private fields of this instance, so it can only be built
        // after super() has run.
        mProxy = new ViewPagerProxy(this);

        // Make sure we don't override a super's call
        super.setOnPageChangeListener(mProxyOnPageChangeListener);
        // We do override this though; we assume everyone initializing one of these
        // wants a "correct" transform
        super.setPageTransformer(false, mPageConvertingTransform);

        // mIsDraggable still defaults to false, so the pager ignores drags until
        // setDraggable(true) is called.
        setInternalDraggable(true);
    }

    public ViewPagerGallery(Context context) {
        this(context, null);
    }

    /**
     * Initialize this {@link ViewPagerGallery} with required dependencies.
     * 
     * @param observer Observer interface to call on pager events.
     * @param flingController {@link FlingController} which handles the ViewPager Scroller and tracks the fling state.
     * @param transformerDelegate {@link PageTransformer} for actually transforming the pages (optional)
     */
    public void initialize(@Nonnull ViewPagerGalleryObserver observer,
                           @Nonnull FlingController flingController,
                           @Nullable PageTransformer transformerDelegate) {
        // Both dependencies are required. The controller receives the pager and the proxy before
        // any later callback can reach it.
        mObserver = Preconditions.checkNotNull(observer);
        mFlingController = Preconditions.checkNotNull(flingController);
        mFlingController.initialize(this, mProxy);
        mPageTransformDelegate = transformerDelegate;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager#setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener)
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The proxy is the listener actually installed on ViewPager, so callers' listeners are
        // wrapped and the idle notification is never replaced.
        mProxyOnPageChangeListener.setOnPageChangeListener(listener);
    }

    /**
     * From the user's perspective, allow enabling/disabling of dragging (scrolling) for this particular ViewPager.
     * 
     * @param isDraggable If set to true, item scrolling will be enabled.
     */
    public void setDraggable(boolean isDraggable) {
        mIsDraggable = isDraggable;
    }

    /**
     * Set draggability of this pager to allow certain pages to disable scroll temporarily, without affecting normal state.
     * 
     * @param isDraggable If set to true, scroll will be enabled.
     */
    public void setInternalDraggable(boolean isDraggable) {
        mInternalIsDraggable = isDraggable;
    }

    /**
     * Is this {@link ViewPagerGallery} draggable.
     * 
     * @return True if scrolling, etc events will be processed by this view.
     */
    public boolean isDraggable() {
        return mIsDraggable && mInternalIsDraggable;
    }

    /**
     * Check if this pager is currently scrolling.
     * 
     * @return True if it is scrolling.
     */
    public boolean isScrolling() {
        // Only SETTLING counts as scrolling. An active finger drag (DRAGGING) returns false.
        return mProxy.getScrollState() == SCROLL_STATE_SETTLING;
    }

    /**
     * Get the {@link PagerAdapter} index of the current item that should be current.
     * Note that this might not always reflect the item AFTER fling and environment manipulations,
     * it will reflect the item that this ViewPager has currently locked in.
     * 
     * @return The index of the current item (does not include any offset that might be applied to the listener's callback).
     */
    public int getCurrentItemIndex() {
        return mProxy.getCurrentItem();
    }

    /**
     * If we are moving with a controlled 'fling' then determine where we should stop.
     * 
     * @return LEFT or RIGHT if the content will show the left or right part (e.g. separator) at end of fling.
     */
    public ViewPagerGalleryObserver.StopPosition determineStopPosition() {
        return mFlingController.determineStopPosition();
    }

    /**
     * Overridden without change so that callers such as a fling controller can reach ViewPager's
     * smoothScrollTo.
     */
    @Override
    public void smoothScrollTo(int x, int y) {
        super.smoothScrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        // The controller gets the first chance at each scroll frame. ViewPager's own scroll
        // handling runs only when the controller returns false.
        if (!mFlingController.computeScroll()) {
            super.computeScroll();
        }
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Runs after ViewPager has updated its own state, so the controller sees the new offset.
        mFlingController.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are always consumed, even when dragging is off, so a touch on this pager never
        // reaches the views behind it. A controller that handles the event keeps it from
        // ViewPager.
        if (isDraggable() && !mFlingController.onTouchEvent(ev)) {
            return super.onTouchEvent(ev);
        }
        return true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When dragging is off, children always receive the whole gesture.
        if (!isDraggable()) {
            // never intercept the touch event
            return false;
        }

        final int action = ev.getAction();
        // ACTION_MASK strips the pointer index so that multi-touch downs compare as plain actions.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A finger landing during a settle stops the animation, the controller's fling and
                // the settling state together. This lets ViewPager's intercept logic start a fresh
                // gesture.
                if (mProxy.getScrollState() == SCROLL_STATE_SETTLING) {
                    // Bail out if a fling is settling
                    mProxy.getScroller().abortAnimation();
                    mFlingController.abortFling();
                    mProxy.setScrollState(SCROLL_STATE_IDLE);
                }
                break;
            }
        }


        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Replace the scroller being used by this ViewPager (will not take affect until next time scrolling happens).
     * 
     * @param scroller A different {@link Scroller} to use.
     */
    public void setScroller(@Nonnull Scroller scroller) {
        // Replaces ViewPager's private scroller through reflection. Any running animation
        // continues on the old scroller.
        mProxy.setScroller(Preconditions.checkNotNull(scroller));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not written by this class is passed through unchanged, and the observer is not
        // notified.
        if (!(state instanceof GallerySavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final GallerySavedState savedState = (GallerySavedState) state;
        // The superclass restores its item first, and the observer then adjusts the result using
        // the saved values.
        super.onRestoreInstanceState(savedState.getSuperState());

        // Let the observer know to restore this position
        mObserver.onRestorePosition(savedState.mCurrentItem, savedState.mScreenPosX);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mObserver.onLayout();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        final GallerySavedState savedState = new GallerySavedState(super.onSaveInstanceState());
        // Current item
        int currentItem = getCurrentItemIndex();
        savedState.mCurrentItem = currentItem;
        try {
            final int pagerRelativePositionX = getPagerRelativeXForIndex(savedState.mCurrentItem);
            // This is the on-screen offset of the current page. For example, a left edge of 2000
            // with scrollX 1900 gives 100.
            savedState.mScreenPosX = pagerRelativePositionX - getScrollX();
        } catch (ViewPagerInfoNotFound | ViewNotFoundForObject e) {
            // The page may have no ItemInfo or child view yet, for example before the first
            // populate. It is then saved as aligned with the viewport.
            savedState.mScreenPosX = 0;
        }
        return savedState;
    }

    /**
     * Get the position of the left side of the view with given index relative to this ViewPager.
     * 
     * @param index The index of the view we are retrieving the position for.
     * @return Position of the left side of the view for the given index, relative to this ViewPager.
     * @throws ViewPagerInfoNotFound Thrown if we do not have {@link ItemInfo} for the given index.
     * @throws ViewNotFoundForObject Thrown if we do not have the object created for the given index.
     */
    public int getPagerRelativeXForIndex(int index) throws ViewPagerInfoNotFound, ViewNotFoundForObject {
        // Get the current page offset in pixels. Up to code calling this method to
        // determine if this is valid.
        final ItemInfo pageInfo = infoForPosition(index);
        // infoForPosition and ItemInfo are package-private in ViewPager, which is why this class
        // is declared in ViewPager's package.
        if (pageInfo == null || pageInfo.object == null) {
            throw new ViewPagerInfoNotFound("No ItemInfo found for item " + index);
        }
        final View view = getViewForObject(pageInfo.object);
        return view.getLeft();
    }

    /**
     * The pending flag is cleared first so that populate actually lays out around newCurrentItem
     * instead of waiting for a later pass.
     */
    public void doPopulate(int newCurrentItem) {
        mProxy.setPopulatePending(false);
        populate(newCurrentItem);
    }

    /**
     * Given the key used by the PagerAdapter, attempt to get the child View associated with that object.
     * 
     * @param key The object with value associated by PagerAdapter.
     * @return The View associated with the key.
     * @throws ViewNotFoundForObject Thrown if we cannot find a view for the given object used as a key.
     */
    @Nonnull
    private View getViewForObject(@Nonnull Object key) throws ViewNotFoundForObject {
        Preconditions.checkNotNull(key);
        final PagerAdapter adapter = getAdapter();

        // Find the child view belonging to the key
        for (int i = 0; i < getChildCount(); ++i) {
            final View view = getChildAt(i);
            if (adapter.isViewFromObject(view, key)) {
                return view;
            }
        }

        // Thrown when the adapter object exists but its view is not attached.
        throw new ViewNotFoundForObject("Could not find view for key " + key);
    }

    /**
     * A page transformer that converts the pager based position of a page to the fraction of the page that is hidden,
     * based on {@link View#getWidth()} of the page, and passes it to the delegate.
     */
    private PageTransformer mPageConvertingTransform = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            if (mPageTransformDelegate != null) {
                // Example: a 300px page in a 1000px pager gives 0.3. Position -0.1 yields -0.1/0.3
                // ≈ -0.33. Position 0.5 ends at 0.8, which is inside the viewport, so it yields 0.
                // Position 0.8 ends at 1.1, which yields 0.1/0.3 ≈ 0.33. Position 1.2 yields 1.67,
                // which is clamped to 1.
                final float pageWidth = page.getWidth();
                final float normalizedPageWidth = pageWidth / getWidth();

                // Normalized position of the right edge of the page
                final float positionOffset = position + normalizedPageWidth;
                float delegatePosition;
                if (positionOffset < 0f) {
                    // The page is fully offscreen on the left
                    delegatePosition = -1f;
                } else if (position < 0f) {
                    // Else if our view is partially offscreen show the offset position (need to fully divide by normalized page width)
                    delegatePosition = position / normalizedPageWidth;
                } else if (positionOffset <= NORMALIZED_VIEW_PAGER_WIDTH) {
                    // Else if we are not overlapping any edge, center it; this should be the most frequent occurrence
                    delegatePosition = 0;
                } else {
                    // Else at the right edge, make sure the position is off by the normalized amount the positionOffset.
                    delegatePosition = (positionOffset - NORMALIZED_VIEW_PAGER_WIDTH) / normalizedPageWidth;
                }
                // make the position reflect the total percentage offscreen relative to the pager viewport
                final float finalPosition = Math.max(-1f,
                        Math.min(delegatePosition,
                                1f));
                // The delegate always receives a value in [-1, 1].
                mPageTransformDelegate.transformPage(page, finalPosition);
            }
        }
    };


    /**
     * Controller for managing the state of a fling and the 'settle' logic.
     */
    public static interface FlingController {

        /**
         * May take place at construction time.
         * 
         * @param pager {@link ViewPagerGallery} which this instance will manipulate.
         * @param proxy {@link ViewPagerProxy} which provides pager state information
         */
        void initialize(@Nonnull ViewPagerGallery pager, @Nonnull ViewPagerProxy proxy);

        /**
         * Handle scrolling.
         * 
         * @return True if action was taken. False if another computeScroll processor will handle it.
         */
        boolean computeScroll();

        /**
         * Called when the pager stops scrolling.
         */
        void notifyStopped();

        /**
         * Called when pager is receiving touch events
         * 
         * @param event Touch event
         * @return True if handled.
         */
        boolean onTouchEvent(MotionEvent event);

        /**
         * Called when paging occurs on the pager. Can be used to handle fling-specific cases in paging.
         * 
         * @param position Position index of the first page currently being displayed. Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * If we are moving with a controlled 'fling' then determine where we should stop.
         * 
         * @return LEFT or RIGHT if the content will show the left or right part (e.g. separator) at end of fling.
         */
        ViewPagerGalleryObserver.StopPosition determineStopPosition();

        /**
         * Abort any fling created by this controller.
         */
        void abortFling();
    }

    /**
     * Observer events on a {@link ViewPagerGallery}.
     */
    public static interface ViewPagerGalleryObserver {

        /**
         * Way to communicate current position of the ViewPagerGallery.
         */
        public static enum StopPosition {
            /**
             * Values reported to the observer by the fling controller.
             */
            LEFT,
            MIDDLE,
            RIGHT
        };

        /**
         * Called when pager is going to start sticking to item at the stop position.
         * 
         * @param stopPosition Position that pager is about to stick to
         */
        void onStopScrolling(StopPosition stopPosition);

        /**
         * Called when flinging starts.
         */
        void onStartFlinging();

        /**
         * Called when dragging starts.
         */
        void onStartDragging();

        /**
         * Called when the view has been laid out.
         */
        void onLayout();

        /**
         * Called upon a state restore to give a chance to tweak the fling/position values that have already been restored by the superclass.
         * 
         * @param currentItem Identify the visible item.
         * @param screenPosX The pixel offset of the current item from the normal viewport.
         */
        void onRestorePosition(int currentItem, int screenPosX);

        /**
         * Called when a scroll has moved the 'end item' from invisible to visible or vice-versa.
         * 
         * @param visible If the end item is visible.
         */
        void onEndItemVisibilityChanged(boolean visible);
    }

    // Custom implementation of a SavedState for a ViewPagerGallery, saving the current item and its on-screen position.
    private static class GallerySavedState extends BaseSavedState {
        public GallerySavedState(Parcelable superState) {
            super(superState);
        }

        private GallerySavedState(Parcel savedState) {
            super(savedState);

            // Read order must match writeToParcel: the superclass state first, then the current
            // item, then the offset.
            mCurrentItem = savedState.readInt();
            mScreenPosX = savedState.readInt();
        }

        int mCurrentItem;

        int mScreenPosX;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // Current item
            dest.writeInt(mCurrentItem);

            // Position
            dest.writeInt(mScreenPosX);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state after process recreation.
         */
        public static final Parcelable.Creator<GallerySavedState> CREATOR = new Parcelable.Creator<GallerySavedState>() {
            @Override
            public GallerySavedState createFromParcel(Parcel in) {
                return new GallerySavedState(in);
            }

            @Override
            public GallerySavedState[] newArray(final int size) {
                return new GallerySavedState[size];
            }
        };
    }

    /**
     * The ViewPager does not have the needed {@link ItemInfo} for a given index.
     */
    public static class ViewPagerInfoNotFound extends Exception {
        /**
         * Checked, so every caller of getPagerRelativeXForIndex must handle a page that is not yet
         * created.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor with a message to be logged.
         * 
         * @param msg Message to be logged.
         */
        public ViewPagerInfoNotFound(String msg) {
            super(msg);
        }
    }

    /**
     * The ViewPager does not have a child view for the given object key.
     */
    public static class ViewNotFoundForObject extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor with a message to be logged.
         * 
         * @param msg Message to be logged.
         */
        public ViewNotFoundForObject(String msg) {
            super(msg);
        }
    }
}
