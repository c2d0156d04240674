package com.amazon.avod.widget;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.views.ATVBadgeableCoverView;
import com.amazon.avod.client.views.overlays.CustomFocusRectView;
import com.amazon.avod.client.views.overlays.FocusRectUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizard;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizardListeningView;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This gallery is implemented by providing an enormous {@link #getCount() count of items},
 * and then falsifying the current position to give the illusion of scrolling through an infinite number of items.
 * This in turn keeps the Adapter's "modulo" value permanently in scope, only needing to be
 * called when selecting a visible child.
 *
 * This class is also capable of locking down the touch interface, preventing arbitrary scrolling
 * and disabling interaction with the child views within the Gallery itself.
 */
public class InfiniteGallery extends NonLockingGallery implements CustomFocusRectView, TouchEventWizardListeningView {

    /**
     * Units for computeCurrentVelocity: 1000 makes the tracked velocity pixels per second.
     */
    private static final int PIXELS_PER_SEC_UNITS = 1000;
    private static final String TRACE_MARKER_ON_LAYOUT = "InfiniteGallery:onLayout";
    private static final String TRACE_MARKER_RELOAD_ITEM_IMAGES = "InfiniteGallery:reloadItemImages";

    /**
     * The following constants and fields should be used to determine which scroll speeds should
     * correspond to which scroll behaviors. Remember that scrolling and flinging are actually
     * separate events in this gallery, not two speeds of the same event. Scrolling is 1-to-1 with
     * finger movement and flinging is when the finger lifts off the viewport with some velocity,
     * causing the gallery to continue scrolling.
     */
    private static final long BUSY_SCROLL_TIMEOUT_MS = 600;
    /**
     * These two constants set the fling cap in onMeasure: cap = 12000 / (3600 / width), that is
     * width * 10/3.
     */
    private static final float DEFAULT_FLING_VELOCITY_CAP_WIDTH_SCALING_PX = 3600f;
    private static final float DEFAULT_FLING_VELOCITY_CAP_PX_PER_SEC = 12000f;
    /**
     * Only onScroll feeds this tracker, so fling velocity never affects the scroll busy cause.
     */
    private VelocityTracker mScrollVelocityTracker; //Not updated during flings, only handled scrolls
    private boolean mScrollDisabled = false;
    @Nullable
    private OnGalleryNotBusyListener mOnGalleryNotBusyListener = null;
    /**
     * floorEntry picks the cause by absolute speed. Speeds from 0 to below 1200 px/s give SLOW,
     * and 1200 or more give FAST. The 0.0 key means a non-negative speed always finds an entry.
     */
    private static final NavigableMap<Float, BusyAdapter.BusyCause> SCROLL_SPEED_MAP;
    static {
        SCROLL_SPEED_MAP = new TreeMap<>();
        SCROLL_SPEED_MAP.put(0.0f, BusyAdapter.BusyCause.SCROLL_SLOW);
        SCROLL_SPEED_MAP.put(1200.0f, BusyAdapter.BusyCause.SCROLL_FAST);
    }
    private static final NavigableMap<Float, BusyAdapter.BusyCause> FLING_SPEED_MAP;
    static {
        FLING_SPEED_MAP = new TreeMap<>();
        FLING_SPEED_MAP.put(0.0f, BusyAdapter.BusyCause.FLING_SLOW);
        FLING_SPEED_MAP.put(1200.0f, BusyAdapter.BusyCause.FLING_FAST);
    }

    /**
     * After a fling ends, busy clears after 50 ms. After a scroll it clears 600 ms after the last
     * scroll event, because each scroll re-posts the timeout.
     */
    private static final long BUSY_FLING_END_TIMEOUT_MS = 50;
    /**
     * Clears the busy cause and notifies the not-busy listener. Nothing happens if the adapter is
     * not a BusyAdapter.
     */
    private final Runnable mBusyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasBusyAdapter()) {
                getBusyAdapter().setBusyCause(BusyAdapter.BusyCause.NONE);
                if (mOnGalleryNotBusyListener != null) {
                    mOnGalleryNotBusyListener.onGalleryNotBusy();
                }
            }
        }
    };

    /**
     * A set of listeners that will be called if this InfiniteGallery is scrolled. Unmodifiable
     * to clients, but changes via {@link #addOnScrollListener} and {@link #removeOnScrollListener}.
     * Note: All listeners are notified on the main thread.
     */
    private final Set<OnGalleryScrollListener> mOnScrollListeners = Sets.newLinkedHashSet();

    /**
     * Replaced on every measure with the width-scaled cap.
     */
    private float mCapVelocity = 3000.0f; //Pretty arbitrary default value for velocity cap.

    private Optional<OnItemSelectedListener> mOnItemSelectedListener = Optional.absent();
    /**
     * Registered with super in init(). Clients set mOnItemSelectedListener instead, so selection
     * changes always reach the scroll listeners first.
     */
    private final OnItemSelectedListener mOnItemSelectedListenerInternal = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            informScrollListeners();
            if (mOnItemSelectedListener.isPresent()) {
                mOnItemSelectedListener.get().onItemSelected(adapterView, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mOnItemSelectedListener.isPresent()) {
                mOnItemSelectedListener.get().onNothingSelected(parent);
            }
        }
    };

    /**
     * Wizard that controls touch events on this view.
     */
    @Nonnull
    private TouchEventWizard mTouchEventWizard = TouchEventWizard.DEFAULT_WIZARD;

    /**
     * Interface that can be used to provide the item dimensions to the gallery.
     */
    public interface InfiniteGalleryDisplayData {
        public int getGalleryWidthLandscape();
        public int getGalleryWidthPortrait();
        public int getGalleryItemHeightDimenResId();
        public int getGalleryItemSpacing();
    }

    /**
     * Listener which can be attached to this InfiniteGallery to receive updates on scrolling.
     */
    public interface OnGalleryScrollListener {

        /**
         * Note: This callback is executed on the main thread.
         * It will be notified when scrolling afterwards, so should not directly query instance state
         * of the InfiniteGallery in which it is called
         *
         * @param infiniteGallery The InfiniteGallery which fires this event.
         * @param firstVisiblePosition The absolute position of the first item in view.
         * @param lastVisiblePosition The absolute position of the last item in view.
         * @param itemCount The number of (infinite) items in the gallery's adapter.
         */
        void onScroll(InfiniteGallery infiniteGallery, int firstVisiblePosition, int lastVisiblePosition, int itemCount);
    }

    /**
     * Listener which can be attached to this InfiniteGallery to receive updates when this gallery's adapter's
     * BusyCause is set to NONE.
     */
    public interface OnGalleryNotBusyListener {

        /**
         * Note: This callback is executed on the main thread.
         * It will be notified when scrolling afterwards, so should not directly query instance state
         * of the InfiniteGallery in which it is called, nor initiate scrolling or fling scrolling gestures
         */
        void onGalleryNotBusy();
    }

    public InfiniteGallery(final Context context) {
        super(context);
        init();
    }

    public InfiniteGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfiniteGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScrollVelocityTracker = VelocityTracker.obtain();
        // Lock is turned off here; touch locking is left to the TouchEventWizard.
        setDoLock(false);
        super.setOnItemSelectedListener(mOnItemSelectedListenerInternal);
    }

    @Override
    public void setTouchEventWizard(@Nonnull final TouchEventWizard wizard) {
        // The wizard is never null. Use DEFAULT_WIZARD to restore default handling.
        mTouchEventWizard = Preconditions.checkNotNull(wizard,
                "Cannot attach null wizard. Did you mean to use DEFAULT_WIZARD?");
    }

    @Override
    public boolean defaultOnTouchEvent(final MotionEvent event) {
        // Calls super directly, bypassing the wizard, so the wizard can fall back to default
        // gallery handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event, final boolean firstAfterReset) {
        return mTouchEventWizard.onTouchEvent(this, event, firstAfterReset);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Route through onTouchEvent(MotionEvent, boolean) so the TouchEventWizard handles the event.
        return onTouchEvent(event, false);
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // The wrapper is installed even for a null listener and then does nothing on click. An ATV
        // cover view is pressed before the listener runs.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressClickstreamReason("Handled in the passed-in listener")
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                if (listener != null) {
                    BadgeableCoverView badgeableCoverView =
                            (BadgeableCoverView) view.findViewById(R.id.Image);
                    if (badgeableCoverView != null && badgeableCoverView instanceof ATVBadgeableCoverView) {
                        ((ATVBadgeableCoverView) badgeableCoverView).press();
                    }
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            @SuppressClickstreamReason("Handled in the passed-in listener")
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                boolean handled = false;
                // Returns false, meaning not handled, when there is no listener or no view.
                if (listener != null && view != null) {
                    BadgeableCoverView badgeableCoverView =
                            (BadgeableCoverView) view.findViewById(R.id.Image);
                    if (badgeableCoverView != null && badgeableCoverView instanceof ATVBadgeableCoverView) {
                        ((ATVBadgeableCoverView) badgeableCoverView).press();
                    }
                    handled = listener.onItemLongClick(parent, view, position, id);
                }
                return handled;
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // Null clears the client listener; the internal listener stays registered with super.
        mOnItemSelectedListener = Optional.fromNullable(listener);
    }

    public void setNotBusyListener(final OnGalleryNotBusyListener onGalleryNotBusyListener) {
        mOnGalleryNotBusyListener = onGalleryNotBusyListener;
    }

    /**
     * Maps the positions reported in scroll accessibility events onto the real item positions of the adapter.
     */
    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The gallery reports virtual (pseudo-infinite) positions; use the adapter's modulo
        // to convert the accessibility indices into real item positions.

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            final CommonGalleryAdapter galleryAdapter = getGalleryAdapter();
            if (galleryAdapter != null) {
                // The item count becomes the real count and the indices become real positions, so
                // accessibility reports are not in the millions.
                event.setItemCount(galleryAdapter.getItemCount());
                event.setCurrentItemIndex(galleryAdapter.getItemPosition(event.getCurrentItemIndex()));
                event.setFromIndex(galleryAdapter.getItemPosition(event.getFromIndex()));
                event.setToIndex(galleryAdapter.getItemPosition(event.getToIndex()));
            }
        }
    }

    /**
     * Can be called to manually update the cover art for every visible item in the gallery.
     */
    public void reloadItemImages() {
        Profiler.beginTrace(TRACE_MARKER_RELOAD_ITEM_IMAGES, Profiler.TRACE_LV_2);
        final CommonGalleryAdapter galleryAdapter = getGalleryAdapter();
        if (galleryAdapter != null) {
            final int firstPosition = getFirstVisiblePosition();
            final int lastPosition = getLastVisiblePosition();
            // Child index i and adapter position advance together: child 0 is the first visible
            // position.
            for (int position = firstPosition, i = 0; position <= lastPosition; ++position, ++i) {
                final View view = getChildAt(i);
                if (view != null) {
                    galleryAdapter.refetchImageForView(this, view, position);
                }
            }
            Profiler.endTrace(TRACE_MARKER_RELOAD_ITEM_IMAGES, Profiler.TRACE_LV_2);
        }
    }

    /**
     * Can be called to manually remove the cover art for every visible item in the gallery.
     */
    public void removeItemImages() {
        final CommonGalleryAdapter galleryAdapter = getGalleryAdapter();
        if (galleryAdapter != null) {
            final int firstPosition = getFirstVisiblePosition();
            final int lastPosition = getLastVisiblePosition();
            for (int position = firstPosition, i = 0; position <= lastPosition; ++position, ++i) {
                final View view = getChildAt(i);
                if (view != null) {
                    galleryAdapter.removeImageForView(view, position);
                }
            }
        }
    }

    public boolean isGalleryBusy() {
        final BusyAdapter busyAdapter = getBusyAdapter();
        // An adapter that is not a BusyAdapter counts as never busy.
        return busyAdapter != null ? busyAdapter.isBusy() : false;
    }

    /**
     * Adds a listener that will be notified when this InfiniteGallery is scrolled.
     *
     * @param onGalleryScrollListener The listener to add
     */
    public void addOnScrollListener(@Nonnull final OnGalleryScrollListener onGalleryScrollListener) {
        // Listeners are notified in insertion order, and adding the same listener twice has no
        // effect.
        mOnScrollListeners.add(Preconditions.checkNotNull(onGalleryScrollListener));
    }

    /**
     * Removes as long as it exists a previously-added listener from the list being notified when
     * this InfiniteGallery is scrolled. There will be no effect if the argument was not already
     * added.
     *
     * @param onGalleryScrollListener The listener to remove
     */
    public void removeOnScrollListener(@Nonnull final OnGalleryScrollListener onGalleryScrollListener) {
        mOnScrollListeners.remove(Preconditions.checkNotNull(onGalleryScrollListener));
    }

    /**
     * Never call this method directly unless you want to manually scroll a gallery that it either
     * tracks a finger or is animating a scroll. Use {@link #onFling} to programmatically scroll with
     * an initial velocity.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        if (mScrollDisabled) {
            // While disabled, no velocity is tracked, no busy state is set and no listeners are
            // notified.
            return true; //Ignore, but return true for consistency when called externally
        }
        if (hasBusyAdapter()) {
            mScrollVelocityTracker.addMovement(e2);
            mScrollVelocityTracker.computeCurrentVelocity(PIXELS_PER_SEC_UNITS);
            final float velocityX = Math.abs(mScrollVelocityTracker.getXVelocity());
            // Busy cause follows the current finger speed.
            getBusyAdapter().setBusyCause(SCROLL_SPEED_MAP.floorEntry(velocityX).getValue());

            removeCallbacks(mBusyTimeoutRunnable);
            // Re-posted on every scroll event, so busy clears 600 ms after scrolling stops.
            postDelayed(mBusyTimeoutRunnable, BUSY_SCROLL_TIMEOUT_MS);
        }
        informScrollListeners();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Never call this method directly unless you want to manually fling scroll this Gallery.
     * This method will cap the velocity at the pre-defined value and then set the gallery
     * to busy, before calling into the superclass.
     *
     * A timeout setting this gallery's adapter's state to not busy is scheduled when the fling ends.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (mScrollDisabled) {
            return true;
        }
        // Caps the magnitude but keeps the direction. For example, -5000 with a cap of 3600 gives
        // -3600.
        final float velocity = Math.abs(velocityX) < mCapVelocity ? Math.abs(velocityX) : mCapVelocity;
        final float cappedVelocityX = velocity * Math.signum(velocityX);
        if (hasBusyAdapter()) {
            final float absVelocity = Math.abs(cappedVelocityX);
            // The cause is chosen from the capped speed, not the raw fling speed.
            getBusyAdapter().setBusyCause(FLING_SPEED_MAP.floorEntry(absVelocity).getValue());

            // The pending timeout is cancelled so the gallery stays busy for the whole fling;
            // onFlingEnd posts it again.
            removeCallbacks(mBusyTimeoutRunnable);
        }
        return super.onFling(e1, e2, cappedVelocityX, velocityY);
    }

    @Override
    public void onFlingScroll() {
        informScrollListeners();
    }

    @Override
    public void onFlingEnd() {
        removeCallbacks(mBusyTimeoutRunnable);
        postDelayed(mBusyTimeoutRunnable, BUSY_FLING_END_TIMEOUT_MS);
    }

    /**
     * Calls performItemClick() for the item being tapped.
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        if (e == null) {
            return super.onSingleTapUp(null);
        }
        // pointToPosition returns a negative value when the tap hits no item, and the tap is then
        // reported as unhandled.
        final int itemNumber = pointToPosition((int) e.getX(), (int) e.getY());
        if (itemNumber >= 0) {
            // Child index is the adapter position minus the first visible position.
            final View view = this.getChildAt(itemNumber - this.getFirstVisiblePosition());
            performItemClick(view, itemNumber, this.getAdapter().getItemId(itemNumber));
            return true;
        }
        return false;
    }

    public void disableScroll(final boolean isScrollDisabled) {
        mScrollDisabled = isScrollDisabled;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    private CommonGalleryAdapter getGalleryAdapter() {
        return CastUtils.castTo(getAdapter(), CommonGalleryAdapter.class);
    }

    private BusyAdapter getBusyAdapter() {
        return CastUtils.castTo(getAdapter(), BusyAdapter.class);
    }

    private boolean hasBusyAdapter() {
        return getBusyAdapter() != null;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        Profiler.beginTrace(TRACE_MARKER_ON_LAYOUT, Profiler.TRACE_LV_2);
        super.onLayout(changed, l, t, r, b);
        // Layout can change the visible range, so listeners are told after every pass.
        informScrollListeners();
        Profiler.endTrace(TRACE_MARKER_ON_LAYOUT, Profiler.TRACE_LV_2);
    }

    @Override
    public Rect getCustomFocusRect() {
        return FocusRectUtils.getFocusRectForAdapterView(this);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a width of 1080 px gives 12000 / (3600 / 1080) = 3600 px/s. A width of 0
        // divides to Infinity, and the cap becomes 0.
        mCapVelocity = DEFAULT_FLING_VELOCITY_CAP_PX_PER_SEC / (DEFAULT_FLING_VELOCITY_CAP_WIDTH_SCALING_PX / getMeasuredWidth());
    }

    /**
     * Informs the the {@link OnGalleryScrollListener} attached to this InfiniteGallery that
     * it has been scrolled.
     */
    private void informScrollListeners() {
        for (final OnGalleryScrollListener onGalleryScrollListener : mOnScrollListeners) {
            // itemCount is the virtual getCount(), not the adapter's real item count.
            onGalleryScrollListener.onScroll(this, getFirstVisiblePosition(), getLastVisiblePosition(), getCount());
        }
    }

}
