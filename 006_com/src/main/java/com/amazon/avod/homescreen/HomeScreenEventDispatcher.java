package com.amazon.avod.homescreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.avod.client.views.RotationVolatile;
import com.amazon.avod.client.views.ScrollViewWithFadingEdge;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * This class manages the internal state necessary to dispatch events about scroll position to the
 * registered {@link HomeScreenEventListener}s, grouped by the minimum percent visible requirement that
 * is defined by individual listeners.
 * Besides {@link HomeScreenEventType#SCROLL}, it also dispatches other events, like
 * {@link HomeScreenEventType#LOW_MEMORY}, {@link HomeScreenEventType#SECTION_LOAD},
 * {@link HomeScreenEventType#RESUME} and {@link HomeScreenEventType#ROTATE}, which listeners should
 * still take action in response to.
 *
 * The vertical ranges of the section views are tracked by the {@link HomeScreenScrollData} object,
 * which allows for correctly handling invisible views. A {@link HomeScreenOffsetCalculator} per
 * required percentage then determines the indices of the views that are visible.
 */
public class HomeScreenEventDispatcher implements ScrollViewWithFadingEdge.OnScrollListener, RotationVolatile {

    /**
     * Various types of events that this class will monitor and notify listeners
     * about.  Each listener is expected to react differently based on the specific
     * event type during its update invocation.
     */
    public enum HomeScreenEventType { SCROLL, SECTION_LOAD, RESUME, ROTATE, LOW_MEMORY }

    /**
     * One calculator per required percentage, shared by every listener that asked for it. Keys
     * always match mListeners because addListener fills both maps together, and notifyListeners
     * relies on that.
     */
    private final Map<Integer, HomeScreenOffsetCalculator> mOffsetCalculators = Maps.newHashMap();
    private final Map<Integer, Set<HomeScreenEventListener>> mListeners = Maps.newHashMap();
    private final View mHomeScreenScrollView;
    private final HomeScreenScrollData mScrollData;
    /**
     * Last scroll position and height read from the scroll view. They are passed to every
     * calculator as the visible window.
     */
    private int mLastScrollY = 0;
    private int mWindowHeight = 0;
    private int mOrientation;

    /**
     * Create an instance configured to the given {@link LinearLayout} and the scroll view
     * that controls the visible scroll position.
     *
     * @param context used to read the current screen orientation.
     * @param homeSectionsViewContainer the layout that actually contains the views. This class
     *                                  tracks the vertical ranges belonging to each of these vs.
     *                                  the amount scrolled within the {@code homeScreenScrollView}.
     * @param homeScreenScrollView the view that manages the vertical scroll position of the children
     *                             it holds.
     */
    public HomeScreenEventDispatcher(final Context context,
            final LinearLayout homeSectionsViewContainer, final View homeScreenScrollView) {
        mHomeScreenScrollView = homeScreenScrollView;
        mScrollData = new HomeScreenScrollData(homeSectionsViewContainer);
        mOrientation = context.getResources().getConfiguration().orientation;
        // No calculators exist yet, so this only reads the view's current scroll position and
        // height and builds the section ranges.
        refreshScrollData();
    }

    @Override
    public void handleRotate(final Context context) {
        // The orientation is read now, but the ranges are refreshed only in the posted task, after
        // the layout for the new orientation has run.
        mOrientation = context.getResources().getConfiguration().orientation;
        // Wait until after the layout update before notifying listeners
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                onRotate();
            }
        });
    }

    @Override
    public void onScrollChanged(final int finalScrollY) {
        // Only notify when the scroll position actually changed
        if (mLastScrollY != finalScrollY) {
            mLastScrollY = finalScrollY;
            updateScrollPositionAndNotify(HomeScreenEventType.SCROLL);
        }
    }

    /**
     * Notifies all subscribers that a set of sections has finished loading, which may require
     * some additional adjustment regardless of the change to the scroll position.
     */
    public void onSectionLoad() {
        // The ranges must be rebuilt before notifying, since loaded sections change their heights.
        refreshScrollData();
        updateScrollPositionAndNotify(HomeScreenEventType.SECTION_LOAD);
    }

    /**
     * Forces recalculation of the vertical ranges of the sections and notifies all listeners.
     */
    public void onResume() {
        refreshScrollData();
        updateScrollPositionAndNotify(HomeScreenEventType.RESUME);
    }

    private void onRotate() {
        refreshScrollData();
        updateScrollPositionAndNotify(HomeScreenEventType.ROTATE);
    }

    /**
     * Notifies all registered {@link HomeScreenEventListener} items of a low memory event.
     */
    public void onLowMemory() {
        // Low memory does not recompute bounds; listeners get the visible indices from the last
        // calculation.
        for (final int percent : mOffsetCalculators.keySet()) {
            final HomeScreenOffsetCalculator offsetCalculator = mOffsetCalculators.get(percent);
            notifyListeners(percent, offsetCalculator, HomeScreenEventType.LOW_MEMORY);
        }
    }

    private void refreshScrollData() {
        // The scroll position is re-read here, because a layout change can move it without an
        // onScrollChanged call.
        mLastScrollY = mHomeScreenScrollView.getScrollY();
        mWindowHeight = mHomeScreenScrollView.getHeight();
        mScrollData.refreshVerticalRanges();
        // recalculateVerticalBounds drops the cached min and max. The following update then
        // usually reports no change, which is why non-scroll events notify regardless.
        for (final HomeScreenOffsetCalculator carouselVerticalBounds : mOffsetCalculators.values()) {
            carouselVerticalBounds.recalculateVerticalBounds(mLastScrollY, mWindowHeight);
        }
    }

    /**
     * Registers the {@code eventListener} object for its required percentage via the {@code mListeners} field.
     * When there is no set of listeners for that percentage yet, the associated
     * {@link HomeScreenOffsetCalculator} is also created and added to {@code mOffsetCalculators}.
     * The listener is immediately updated with the current visible indices.
     *
     * @param eventListener the recipient of all scroll and monitored event changes.
     */
    public void addListener(final HomeScreenEventListener eventListener) {
        // Listeners with the same percentage share one calculator and receive the same visible set
        // instance. A listener that changes that set changes it for the others too.
        final Integer percent = eventListener.getRequiredPercentVisible();
        final Set<HomeScreenEventListener> listenerSet = mListeners.get(percent);
        if (listenerSet != null) {
            listenerSet.add(eventListener);
            final HomeScreenOffsetCalculator offsetCalculator = mOffsetCalculators.get(percent);
            eventListener.update(offsetCalculator.getVisibleCarouselIndexes(),
                                 HomeScreenEventType.SCROLL,
                                 mOrientation);
        } else {
            // A new calculator is stored and computed against the current scroll state, so the
            // first update already carries real indices.
            final HomeScreenOffsetCalculator offsetCalculator = new HomeScreenOffsetCalculator(percent, mScrollData);
            mOffsetCalculators.put(percent, offsetCalculator);
            offsetCalculator.recalculateVerticalBounds(mLastScrollY, mWindowHeight);
            eventListener.update(offsetCalculator.getVisibleCarouselIndexes(),
                    HomeScreenEventType.SCROLL,
                    mOrientation);
            final Set<HomeScreenEventListener> newListenerSet = Sets.newHashSet();
            newListenerSet.add(eventListener);
            mListeners.put(percent, newListenerSet);
        }
    }

    /**
     * Updates the vertical bounds of every calculator and notifies its listeners. Scroll events
     * are only dispatched when the bounds actually changed.
     */
    private void updateScrollPositionAndNotify(final HomeScreenEventType event) {
        for (final int percent : mOffsetCalculators.keySet()) {
            final HomeScreenOffsetCalculator offsetCalculator = mOffsetCalculators.get(percent);
            final boolean verticalBoundsChanged = offsetCalculator.updateVerticalBounds(mLastScrollY, mWindowHeight);
            // Scroll events go out only when the first or last visible index changed. Every other
            // event type always notifies.
            if (verticalBoundsChanged || event != HomeScreenEventType.SCROLL) {
                notifyListeners(percent, offsetCalculator, event);
            }
        }
    }

    /**
     * Notifies {@code offsetCalculator} state and the given {@code eventType} to all the listeners that
     * have been added for that offset percentage.
     *
     * @param percent the offset percentage the listeners registered for.
     * @param offsetCalculator the source object used to determine the current range of visible indices.
     * @param eventType the reason for the notification.
     */
    private void notifyListeners(final Integer percent, final HomeScreenOffsetCalculator offsetCalculator,
            final HomeScreenEventType eventType) {
        final Set<HomeScreenEventListener> listenerSet = mListeners.get(percent);
        for (final HomeScreenEventListener listener : listenerSet) {
            listener.update(offsetCalculator.getVisibleCarouselIndexes(), eventType, mOrientation);
        }
    }

}
