package com.amazon.avod.util;

/**
 * Listener types for views.
 */
public final class ViewListeners {
    private ViewListeners() {
    }

    /**
     * Told when a view's visibility changes.
     */
    public interface OnVisibilityChangeListener {
        /**
         * @param oldVisibility the visibility before ({@link android.view.View#VISIBLE}, ...)
         * @param newVisibility the visibility after
         */
        void onVisibilityChange(int oldVisibility, int newVisibility);
    }
}
