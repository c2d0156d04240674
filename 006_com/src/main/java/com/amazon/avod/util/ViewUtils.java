package com.amazon.avod.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for finding, inflating, showing and sizing views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Finds a child view of the given parent and casts it to the expected type.
     *
     * @param parent the view to search in
     * @param viewId the id of the view to find
     * @param viewClass the type the view must have
     * @return the view, or null if the parent holds no view with that id
     * @throws ClassCastException if the view found is not of the expected type
     */
    @Nullable
    public static <T extends View> T findViewById(@Nonnull final View parent, final int viewId,
            @Nonnull final Class<T> viewClass) {
        Preconditions.checkNotNull(parent, "parent");
        return castView(parent.findViewById(viewId), viewId, viewClass);
    }

    /**
     * Finds a view of the given activity's content and casts it to the expected type.
     *
     * @param activity the activity to search in
     * @param viewId the id of the view to find
     * @param viewClass the type the view must have
     * @return the view, or null if the activity holds no view with that id
     * @throws ClassCastException if the view found is not of the expected type
     */
    @Nullable
    public static <T extends View> T findViewById(@Nonnull final Activity activity, final int viewId,
            @Nonnull final Class<T> viewClass) {
        Preconditions.checkNotNull(activity, "activity");
        return castView(activity.findViewById(viewId), viewId, viewClass);
    }

    private static <T extends View> T castView(@Nullable final View view, final int viewId,
            @Nonnull final Class<T> viewClass) {
        Preconditions.checkNotNull(viewClass, "viewClass");
        if (view == null) {
            DLog.devf("No view found for id 0x%08x (expected %s)", viewId, viewClass.getSimpleName());
            return null;
        }
        return viewClass.cast(view);
    }

    /**
     * Shows the view or hides it (GONE). A null view is ignored.
     *
     * @param view the view to update
     * @param isVisible true to show the view, false to remove it from the layout
     */
    public static void setViewVisibility(@Nullable final View view, final boolean isVisible) {
        if (view == null) {
            return;
        }
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the view or hides it while keeping its place in the layout (INVISIBLE), so that the
     * views around it keep their measured positions. A null view is ignored.
     *
     * @param view the view to update
     * @param isVisible true to show the view, false to make it invisible
     */
    public static void setViewVisibilityMeasured(@Nullable final View view, final boolean isVisible) {
        if (view == null) {
            return;
        }
        view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the layout height of a view and asks for a new layout.
     *
     * @param view the view to resize
     * @param height the new height in pixels
     */
    public static void setViewHeight(@Nonnull final View view, final int height) {
        Preconditions.checkNotNull(view, "view");
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            view.setLayoutParams(params);
        }
        view.requestLayout();
    }

    /**
     * Measures how tall the view wants to be when it is as wide as its parent.
     *
     * @param view the view to measure
     * @return the measured height in pixels
     */
    public static int computeMeasuredViewHeightWithParentsWidth(@Nonnull final View view) {
        Preconditions.checkNotNull(view, "view");
        final ViewParent parent = view.getParent();
        final int parentWidth = parent instanceof View ? ((View) parent).getWidth() : 0;
        final int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * @param view the view to locate
     * @return the {x, y} position of the view on the screen
     */
    @Nonnull
    public static int[] getViewLocationOnScreen(@Nonnull final View view) {
        Preconditions.checkNotNull(view, "view");
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Returns the adapter's recycled view if there is one, otherwise inflates the layout.
     *
     * @param convertView the recycled view, or null
     * @param parent the adapter view the row belongs to
     * @param layoutId the layout to inflate
     * @param attachToRoot whether the inflated view is attached to the parent
     * @return the view to use for the row
     */
    @Nonnull
    public static View inflateViewForAdapter(@Nullable final View convertView, @Nonnull final ViewGroup parent,
            final int layoutId, final boolean attachToRoot) {
        if (convertView != null) {
            return convertView;
        }
        Preconditions.checkNotNull(parent, "parent");
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
    }

    /**
     * Puts a view stub back in the place of the view it was inflated into, so that it can be
     * inflated again. Nothing happens if the inflated view is not in a parent (never inflated, or
     * already reset).
     *
     * @param inflatedView the view the stub made when inflated
     * @param viewStub the stub to put back
     */
    public static void resetViewStub(@Nullable final View inflatedView, @Nonnull final ViewStub viewStub) {
        Preconditions.checkNotNull(viewStub, "viewStub");
        if (inflatedView == null || !(inflatedView.getParent() instanceof ViewGroup)) {
            return;
        }
        final ViewGroup parent = (ViewGroup) inflatedView.getParent();
        final int index = parent.indexOfChild(inflatedView);
        final ViewGroup.LayoutParams params = inflatedView.getLayoutParams();
        parent.removeViewInLayout(inflatedView);
        if (viewStub.getParent() != null) {
            return;
        }
        if (params != null) {
            parent.addView(viewStub, index, params);
        } else {
            parent.addView(viewStub, index);
        }
    }
}
