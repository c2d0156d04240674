package com.amazon.avod.util.actions;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link Action}s on views.
 */
public final class ViewActions {
    private ViewActions() {
    }

    /** Makes the view visible. */
    public static final Action<View> SHOW_VIEW = new Action<View>() {
        @Override
        public void perform(final View view) {
            view.setVisibility(View.VISIBLE);
        }
    };

    /** Removes the view from the layout (GONE). */
    public static final Action<View> HIDE_VIEW = new Action<View>() {
        @Override
        public void perform(final View view) {
            view.setVisibility(View.GONE);
        }
    };

    /** Takes the view out of its parent, if it has one. */
    public static final Action<View> REMOVE_FROM_PARENT = new Action<View>() {
        @Override
        public void perform(final View view) {
            final ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    };

    /**
     * @param parent the view group to add to
     * @param layoutParams the layout parameters the view gets, or null to keep its own
     * @return an action that moves a view to the end of the parent's children
     */
    @Nonnull
    public static Action<View> createAddToParentAtEndAction(@Nonnull final ViewGroup parent,
            @Nullable final ViewGroup.LayoutParams layoutParams) {
        Preconditions.checkNotNull(parent, "parent");
        return new Action<View>() {
            @Override
            public void perform(final View view) {
                REMOVE_FROM_PARENT.perform(view);
                if (layoutParams == null) {
                    parent.addView(view);
                } else {
                    parent.addView(view, layoutParams);
                }
            }
        };
    }
}
