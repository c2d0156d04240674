package com.amazon.avod.client.clicklistener;

import android.view.View;

/**
 * A click listener that may decline a click: {@link #performClick(View)} runs only when
 * {@link #suppressClick(View)} does not suppress it.
 */
public abstract class ConditionalOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(final View clickedView) {
        if (!suppressClick(clickedView)) {
            performClick(clickedView);
        }
    }

    /**
     * @param clickedView the view that was clicked
     * @return true to ignore this click. Returns false unless overridden.
     */
    public boolean suppressClick(final View clickedView) {
        return false;
    }

    /**
     * Handles a click that was not suppressed.
     *
     * @param clickedView the view that was clicked
     */
    public abstract void performClick(View clickedView);
}
