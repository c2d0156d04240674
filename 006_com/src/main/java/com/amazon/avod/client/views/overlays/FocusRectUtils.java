package com.amazon.avod.client.views.overlays;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functions for finding out where focus highlights should be displayed.
 */
public class FocusRectUtils {

    private static final Rect ERROR_RECT = new Rect(42, 42, 9001, 9001);    // For debugging

    /** Refer {@link #getRotationDegrees(View)} */
    @Nullable
    private static final Method VIEW_GET_ROTATION_METHOD;

    // Look up the rotation method via reflection once
    static {
        Method tempMethod = null;
        try {
            // View.getRotation() exists from API 11, hence the version check. Any lookup failure
            // leaves the method null, and null means no rotation.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                tempMethod = View.class.getDeclaredMethod("getRotation");
            }
        } catch (final Exception e) {
            // An exception is OK here (we'll stick to the non-rotation case)
        }
        VIEW_GET_ROTATION_METHOD = tempMethod;
    }

    /**
     * <p>
     * Attempts to return a sane guess as to where a focus rectangle should be placed when
     * overlaying FocusOverlay onto a given view.
     * </p>
     *
     * Should NOT be used for views using a {@link CustomFocusRectView}
     *
     * @param view
     *            The view that was just given focus.
     * @return The rectangle containing where we feel the focus rectangle should be located. Will
     *         return an empty Rect if the view is null.
     */
    public static Rect getFocusRectForView(@Nullable final View view) {
        final Rect rect;
        // If null then just return an empty Rect
        if (view == null) {
            rect = new Rect();
            // If window visibility is gone then use the globally visible rect of the view.
        } else if (view.getWindowVisibility() == View.GONE) {
            rect = new Rect();
            // A view whose window is GONE uses its globally visible rect instead of its screen
            // location plus size.
            view.getGlobalVisibleRect(rect);
            // If our visibility isn't gone, then we can just get the Rect we're currently on.
        } else {
            // Getting the location on the screen
            final int[] xy = { 0, 0 };
            view.getLocationOnScreen(xy);

            // Determining the rotation and dimensions of the rect
            final float rotationDegrees = getRotationDegrees(view);
            final int width = view.getWidth();
            final int height = view.getHeight();

            // Covers 0, 360 and -360 degrees.
            if ((rotationDegrees % 360) == 0) {
                // The (left, top, right, bottom) rect occupied by the view
                rect = new Rect(xy[0], xy[1], xy[0] + width, xy[1] + height);
            } else if ((rotationDegrees % 270) == 0) {
                // A 270deg rotated rect occupied by the view
                rect = new Rect(xy[0], xy[1] - width, xy[0] + height, xy[1]);
            } else {
                // Any other angle, including 90 and 180, gets a copy. The copy means callers that
                // modify the result, as FocusOverlay does, never change the shared constant.
                rect = new Rect(ERROR_RECT);
            }
        }

        return rect;
    }

    /**
     * Get the rotation angle of a given view in degrees from {@link View#getRotation()}
     * (if supported).
     *
     * @param view
     *            The view to get the rotation angle of (should be the result of findFocus()).
     * @return 0 degrees if no rotation is found or isn't supported.
     */
    private static float getRotationDegrees(@Nonnull final View view) {
        float rotationDegrees = 0;

        // Assume no rotation if the rotation method is unavailable
        if (VIEW_GET_ROTATION_METHOD != null) {
            try {
                rotationDegrees = (float) VIEW_GET_ROTATION_METHOD.invoke(view);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                // The rotation method was found but couldn't be invoked; assume no rotation
                // rather than crash.
            }
        }

        return rotationDegrees;
    }

    /**
     * A wrapper function used to get the focus rectangle of a given adapterView.
     *
     * @param adapterView
     *            The adapterView, ala ListView and GridView, object to get the selectedView of.
     * @return The rectangle containing where we feel the focus rectangle should be located. Will
     *         return an empty Rect if the adapterView is null.
     */
    public static Rect getFocusRectForAdapterView(@Nullable final AdapterView<?> adapterView) {
        final Rect rect;
        if (adapterView == null) {
            rect = new Rect();
        } else {
            final View view = adapterView.getSelectedView();
            // A null selected view yields an empty Rect.
            rect = FocusRectUtils.getFocusRectForView(view);
        }
        return rect;
    }
}
