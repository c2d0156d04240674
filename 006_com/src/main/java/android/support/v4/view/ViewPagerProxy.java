package android.support.v4.view;

import android.view.VelocityTracker;
import android.widget.Scroller;

import com.amazon.avod.util.ReflectionUtils;

import javax.annotation.Nonnull;

/**
 * Proxy to grab access to internal {@link ViewPager} state and methods.
 */
public class ViewPagerProxy {
    /**
     * Stored in ViewPager's active-pointer field to mean that no pointer is being tracked.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Every field and method below is looked up by its private name on ViewPager itself. Renaming
     * any of them in ViewPager breaks these lookups.
     */
    private static final Class<?> BASE_CLZ = ViewPager.class;
    private static final ReflectionUtils.MethodWrapperFactory<Void> END_DRAG = new ReflectionUtils.MethodWrapperFactory<Void>(false, ViewPager.class, "endDrag");
    private static final ReflectionUtils.MethodWrapperFactory<Void> SET_SCROLL_STATE = new ReflectionUtils.MethodWrapperFactory<Void>(false, ViewPager.class,
            "setScrollState", Integer.TYPE);
    /**
     * Integer.TYPE is primitive int, which must match the parameter type of the private method
     * exactly for the lookup to succeed.
     */
    private static final ReflectionUtils.MethodWrapperFactory<Boolean> PAGE_SCROLLED = new ReflectionUtils.MethodWrapperFactory<Boolean>(false, ViewPager.class,
            "pageScrolled", Integer.TYPE);

    private final ReflectionUtils.FieldWrapper<VelocityTracker> mVelocityTracker;
    private final ReflectionUtils.FieldWrapper<Scroller> mScroller;
    private final ReflectionUtils.FieldWrapper<Boolean> mIsBeingDragged;
    private final ReflectionUtils.FieldWrapper<Integer> mActivePointerId;
    private final ReflectionUtils.FieldWrapper<Integer> mCurItem;
    private final ReflectionUtils.FieldWrapper<Boolean> mPopulatePending;
    private final ReflectionUtils.FieldWrapper<Integer> mScrollState;

    /**
     * The static method factories are shared, and each pager gets its own bound wrappers.
     */
    private final ReflectionUtils.MethodWrapper<Void> mEndDrag;
    private final ReflectionUtils.MethodWrapper<Void> mSetScrollState;
    private final ReflectionUtils.MethodWrapper<Boolean> mPageScrolled;

    /**
     * Constructor with a target ViewPager.
     * 
     * @param pager Target ViewPager.
     */
    public ViewPagerProxy(@Nonnull ViewPager pager) {
        // Each wrapper is bound to this pager, so a proxy must never be shared between pagers.
        mVelocityTracker = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mVelocityTracker");
        mScroller = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mScroller");
        mIsBeingDragged = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mIsBeingDragged");
        mActivePointerId = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mActivePointerId");
        mCurItem = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mCurItem");
        mPopulatePending = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mPopulatePending");
        mScrollState = new ReflectionUtils.FieldWrapper<>(BASE_CLZ, pager, "mScrollState");

        mEndDrag = END_DRAG.createForInstance(pager);
        mSetScrollState = SET_SCROLL_STATE.createForInstance(pager);
        mPageScrolled = PAGE_SCROLLED.createForInstance(pager);
    }

    /**
     * Access to pageScrolled of underlying {@link ViewPager}.
     * 
     * @param xPosition of center of pager
     */
    public void pageScrolled(int xPosition) {
        mPageScrolled.call(xPosition);
    }

    /**
     * Access to setScrollState of underlying {@link ViewPager}.
     * 
     * @param state New scroll state
     */
    public void setScrollState(int state) {
        // Goes through ViewPager's method rather than writing mScrollState, so ViewPager's own
        // handling of the state change still runs.
        mSetScrollState.call(state);
    }

    /**
     * Access to mScrollState of underlying {@link ViewPager}.
     * 
     * @return Current scroll state
     */
    public int getScrollState() {
        return mScrollState.get();
    }

    /**
     * Access to endDrag of underlying {@link ViewPager}.
     */
    public void endDrag() {
        mEndDrag.call();
    }

    /**
     * Access to mPopulatePending of underlying {@link ViewPager}.
     * 
     * @param populate New state for pending populate boolean.
     */
    public void setPopulatePending(boolean populate) {
        mPopulatePending.set(populate);
    }

    public VelocityTracker getVelocityTracker() {
        return mVelocityTracker.get();
    }

    public Scroller getScroller() {
        return mScroller.get();
    }

    public void setScroller(Scroller scroller) {
        // ViewPager picks up the new scroller the next time it reads the field.
        mScroller.set(scroller);
    }

    public boolean isBeingDragged() {
        // Unboxed on return, so the wrapped field value must be non-null.
        return mIsBeingDragged.get();
    }

    public int getActivePointerId() {
        return mActivePointerId.get();
    }

    public int getCurrentItem() {
        return mCurItem.get();
    }

    public void clearActivePointerId() {
        mActivePointerId.set(INVALID_POINTER);
    }
}
