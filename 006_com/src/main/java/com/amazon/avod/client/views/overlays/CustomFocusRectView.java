package com.amazon.avod.client.views.overlays;

import android.graphics.Rect;

/**
 * A view that tells the focus overlay which area to outline when it has focus, instead of its
 * whole bounds.
 */
public interface CustomFocusRectView {

    /**
     * @return the area to outline, in the view's own coordinates.
     */
    Rect getCustomFocusRect();
}
