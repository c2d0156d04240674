package com.amazon.avod.util;

import android.widget.AbsListView;

import java.lang.reflect.Field;

/**
 * Helper class to circumvent blocking API's in {@code AbsListView}
 */
public class AbsListViewUtils {

    /**
     * Sets the maximum fling velocity of the list view through reflection.
     */
    public static void setMaxScrollSpeed(final AbsListView listView, final int px_per_seconds) {
        try {
            // Reads a private framework field. If it is missing or inaccessible, the exception is
            // logged and the list keeps its default speed.
            final Field reflection = AbsListView.class.getDeclaredField("mMaximumVelocity");   
            reflection.setAccessible(true);      
            // The value is in pixels per second and is boxed to Integer for the int field.
            reflection.set(listView, px_per_seconds);
        } catch (final Exception cause) {
            DLog.exceptionf(cause, "failure to set scroll speed: %s", listView.getClass().getSimpleName());
        }
    }
}
