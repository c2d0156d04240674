package com.amazon.avod.playbackclient.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * View geometry helpers of the player screen.
 */
public final class PlaybackViewUtils {
    private PlaybackViewUtils() {
    }

    /**
     * @param view A view attached to a window.
     * @return The view's rectangle in screen coordinates.
     */
    @Nonnull
    public static Rect computeRectOnScreenForView(@Nonnull final View view) {
        Preconditions.checkNotNull(view, "view");
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * @param event A touch event.
     * @param rectOnScreen An area in screen coordinates.
     * @param extendLeft Pixels added to the area on the left.
     * @param extendTop Pixels added to the area on the top.
     * @param extendRight Pixels added to the area on the right.
     * @param extendBottom Pixels added to the area on the bottom.
     * @return true if the touch falls in the extended area.
     */
    public static boolean isTouchInExtendedTouchArea(@Nonnull final MotionEvent event, @Nonnull final Rect rectOnScreen,
            final int extendLeft, final int extendTop, final int extendRight, final int extendBottom) {
        Preconditions.checkNotNull(event, "event");
        Preconditions.checkNotNull(rectOnScreen, "rectOnScreen");
        final Rect extended = new Rect(rectOnScreen.left - extendLeft, rectOnScreen.top - extendTop,
                rectOnScreen.right + extendRight, rectOnScreen.bottom + extendBottom);
        return extended.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
