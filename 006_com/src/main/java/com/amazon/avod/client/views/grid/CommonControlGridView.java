/*
 * Grid view with a transparent selector that adapts scroll accessibility events to a GridAdapter.
 * Scrolled events report how many items were actually put into the adapter, and a scroll while
 * only position 0 is visible sends one extra event directly when accessibility is on.
 * resetGridSizes applies the cell width and column count, and the focus rectangle comes from
 * FocusRectUtils for this adapter view.
 */
package com.amazon.avod.client.views.grid;

import amazon.widget.EnhancedGridView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.client.views.overlays.CustomFocusRectView;
import com.amazon.avod.client.views.overlays.FocusRectUtils;
import com.amazon.avod.util.CastUtils;

/**
 * Represents an {@link EnhancedGridView} that reports the grid adapter's item count in scroll
 * accessibility events. It uses a transparent selector.
 */
public class CommonControlGridView extends EnhancedGridView implements ResettableGridView, CustomFocusRectView {

    public CommonControlGridView(final Context context) {
        super(context);
        // The transparent selector hides the default item highlight; both constructors set it.
        setSelector(android.R.color.transparent);
    }

    public CommonControlGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setSelector(android.R.color.transparent);
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            // getNumberValidItems counts entries put into the adapter, not getCount, so a grid
            // sized 50 with 12 items loaded reports 12. If the cast gives null, the count set by
            // super stays.
            final GridAdapter gridAdapter = CastUtils.castTo(getAdapter(), GridAdapter.class);
            if (gridAdapter != null) {
                event.setItemCount(gridAdapter.getNumberValidItems());
            }
        }
    }

    @Override
    public void resetGridSizes(final int cellWidth, final int coverHeight, final int columns) {
        setColumnWidth(cellWidth);
        setNumColumns(columns);
    }

    @Override
    public Rect getCustomFocusRect() {
        return FocusRectUtils.getFocusRectForAdapterView(this);
    }

    /**
     * When a scroll event is sent while only the first item is visible, an additional unchecked
     * event is sent if accessibility is enabled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void sendAccessibilityEvent(final int eventType) {
        super.sendAccessibilityEvent(eventType);

        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            final int first = this.getFirstVisiblePosition();
            final int last = this.getLastVisiblePosition();

            // True only when position 0 is both the first and last visible, e.g. first 0 and last
            // 0; with last 3 nothing extra is sent.
            if (first == 0 && first == last) {
                final AccessibilityManager manager = (AccessibilityManager)getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                // sendAccessibilityEventUnchecked skips the enabled check that
                // sendAccessibilityEvent performs, so that check is done here.
                if (manager.isEnabled()) {
                    final AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
                    sendAccessibilityEventUnchecked(event);
                }
            }
        }
    }
}
