/*
 * Extends a common grid view so that flings cannot exceed a maximum scroll speed. The speed is
 * read from the layout attributes, converted from dp to pixels, and applied through
 * AbsListViewUtils.
 */
package com.amazon.avod.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.avod.R;
import com.amazon.avod.client.views.grid.CommonControlGridView;
import com.amazon.avod.util.AbsListViewUtils;

/**
 * GridView subclass that is capable of constraining the maximum speed at which the grid will
 * scroll from a fling gesture.
 */
public class GridViewWithMaxScrollSpeed extends CommonControlGridView {
    public static final int DEFAULT_MAXIMUM_SCROLL_SPEED = 5000;

    public GridViewWithMaxScrollSpeed(final Context context) {
        super(context);
    }

    public GridViewWithMaxScrollSpeed(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Uses DEFAULT_MAXIMUM_SCROLL_SPEED (5000) when the attribute is absent. The view built
        // from code alone keeps whatever limit the parent view has.
        final int maximumScrollSpeedInDp = attrs.getAttributeIntValue(R.attr.maximumScrollSpeed, DEFAULT_MAXIMUM_SCROLL_SPEED);
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        // Only half the screen density is used. For example, density 2.0 gives a multiplier of
        // 1.0, so 5000 dp becomes 5000 px, and density 3.0 gives 7500 px.
        densityMultiplier *= 0.5f;
        final int maximumScrollSpeedInPx = (int) (maximumScrollSpeedInDp * densityMultiplier);
        AbsListViewUtils.setMaxScrollSpeed(this, maximumScrollSpeedInPx);
    }
}
