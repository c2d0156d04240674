package com.amazon.avod.client.views.overlays;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.avod.util.KeyboardUtils;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

import net.jcip.annotations.NotThreadSafe;

/**
 * sShowKeyboardSelector is static, so showing or hiding the selector in one overlay affects every
 * FocusOverlay.
 */
@NotThreadSafe
public class FocusOverlay extends BaseOverlay {
    /**
     * Duration, in terms of frames (60fps) for the selector to fade in (if keyboard focused).
     */
    private static final int FADE_IN_FRAMES = 40;

    /**
     * The delay to use when motion is detected while fading in the selector.
     */
    private static final int IN_MOTION_INVALIDATION_DELAY_MILLIS = 16;

    /**
     * The alpha (opacity) of the selector when in motion.
     */
    private static final int IN_MOTION_OPACITY = 0; // Essentially invisible

    /**
     * The alpha (opacity) of the selector when there is no motion.
     */
    private static final int NO_MOTION_OPACITY = 255; // Fully opaque

    /**
     * Whether the selector should opt-out all children of a view.
     */
    public static final boolean OPT_OUT_CHILDREN = true;

    /**
     * If a KeyEvent with this device id is dispatched to the view we assume it is not from a
     * keyboard and the keyboard selector is not shown for it.
     */
    private static final int NON_KEYBOARD_ID = -1;

    /**
     * Whether or not the keyboard selector should be shown.
     */
    private static boolean sShowKeyboardSelector = false;

    /**
     * The interpolator used when fading a keyboard selector in.
     */
    private static final Interpolator FADE_IN_INTERPOLATOR = new DecelerateInterpolator(1.6F);

    /**
     * A list of View classes that don't get a FocusOverlay by default, unless they are
     * CustomFocusRectViews.
     */
    private static final ImmutableList<Class<? extends View>> NO_FOCUS_OVERLAY_VIEW_CLASSES =
            ImmutableList.<Class<? extends View>>builder()
                    .add(GridView.class)
                    .add(ListView.class)
                    .add(RadioButton.class)
                    .build();

    private final View mView;
    @Nonnull
    private final Set<View> mOptOutOfFocusOverlayViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private final Drawable mSelector;
    private final Rect mSelectorPaddingRect = new Rect();
    private final Rect mFocusedRect = new Rect();
    private final Rect mLastFocusedRect = new Rect();
    private View mFocusedView;
    private float mFadeInProgress = 0.0F;
    private int mSelectorAlpha = NO_MOTION_OPACITY;
    private int[] focusOverlayScreen;

    /**
     * Keyboard focus selector drawn over the given view.
     *
     * @param view     The view this selector is attached to.
     * @param selector The resource id of the drawable to use as the selector.
     */
    public FocusOverlay(final View view, final int selector) {
        mView = view;
        // The selector's padding is read only once. Later padding changes of the drawable are not
        // picked up.
        mSelector = view.getResources().getDrawable(selector);
        mSelector.getPadding(mSelectorPaddingRect);
        // The initial visibility depends on whether the configuration reports any keyboard.
        showKeyboardSelector(isHardwareKeyboardAvailable());
    }

    /**
     * Registers a view to opt it out of the FocusOverlay.
     *
     * @param view
     *  The view to opt out.  Note that you only need call this once. Views are held weakly
     *  and drop out once they are garbage collected.
     * @param optOutChildren
     *  Whether to opt-out all descendants of the view or not.
     */
    public void optOutOfFocusOverlay(@Nonnull final View view, final boolean optOutChildren) {
        // Only children present at call time are registered. Views added later are not opted out.
        // The recursion always passes OPT_OUT_CHILDREN, so the whole subtree is covered.
        mOptOutOfFocusOverlayViews.add(view);
        if (optOutChildren && view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                optOutOfFocusOverlay(viewGroup.getChildAt(i), OPT_OUT_CHILDREN);
            }
        }
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        if (sShowKeyboardSelector) {
            // The view is in motion if the focus rectangle changed by this check.
            final boolean inMotion;

            // Must run before updateSelectorAlpha(), because the motion result resets the fade.
            inMotion = updateFocusedRect();
            if (!mFocusedRect.isEmpty()) {
                updateSelectorAlpha(inMotion);
                mSelector.setBounds(mFocusedRect);
                mSelector.setAlpha(mSelectorAlpha);
                mSelector.draw(canvas);

                // The delay is about one frame at 60fps. The next pass sees an unchanged rect and
                // starts the fade. While fading, each frame invalidates again until alpha reaches
                // 255.
                if (inMotion) {
                    // Schedule another invalidation to show the selector once the view is out of motion.
                    mView.postInvalidateDelayed(IN_MOTION_INVALIDATION_DELAY_MILLIS);
                } else if (mSelectorAlpha < NO_MOTION_OPACITY) {
                    mView.invalidate();
                }

            }
        }
    }

    /**
     * Fades in the keyboard focus selector ONLY if nothing is in motion.
     *
     * @param inMotion Whether or not keyboard focus is in motion or not.
     */
    private void updateSelectorAlpha(final boolean inMotion) {
        if (inMotion) {
            mSelectorAlpha = IN_MOTION_OPACITY;
            mFadeInProgress = 0.0F;
        } else {
            if (mSelectorAlpha < NO_MOTION_OPACITY) {
                // Each frame adds 0.025, so a full fade takes about 40 frames, roughly 0.67 s at
                // 60fps. Float accumulation can fall just short of 1.0, and the snap below covers
                // that.
                mFadeInProgress += 1.0F / FADE_IN_FRAMES;
                // Finish the fade once it is within a percent of completion.
                if (mFadeInProgress + 0.01F >= 1.0F) {
                    mFadeInProgress = 1.0F;
                }
                // getInterpolation(1.0) is 1, so alpha ends at exactly 255, which stops the
                // invalidation loop.
                mSelectorAlpha = (int) (NO_MOTION_OPACITY * FADE_IN_INTERPOLATOR.getInterpolation(mFadeInProgress));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        if (sShowKeyboardSelector) {
            // A touch hides the selector for all overlays. Returning false leaves the event
            // unconsumed.
            showKeyboardSelector(false);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // Ignore events that don't come from a keyboard device.
        if (keyEvent.getDeviceId() != NON_KEYBOARD_ID
                && !KeyboardUtils.isDeviceHardwareKey(keyEvent.getKeyCode())) {
            // Show the selector for keys other than the device's own hardware keys.
            showKeyboardSelector(true);
        }
        // Never consumes the key event.
        return false;
    }

    /**
     * DO NOT USE THIS UNLESS YOU KNOW SPECIFICALLY WHAT YOU ARE DOING.
     *
     * @param flag show/hide the selector
     */
    private void showKeyboardSelector(final boolean flag) {
        // Static flag, but only this overlay's view is invalidated.
        sShowKeyboardSelector = flag;
        mView.invalidate();
    }

    /**
     * Updates the rectangle in which the selector will be drawn and return whether or
     * not the focus has changed since the previous invocation of this function.
     *
     * @return Whether the focused view was looked up again and the focus rectangle changed.
     */
    private boolean updateFocusedRect() {
        // Snapshot of the previous rect, used for the motion check in the return value.
        mLastFocusedRect.set(mFocusedRect);

        // Only look up the focused view again if the previous one lost focus.
        final boolean viewHasChanged = mFocusedView == null || !mFocusedView.isFocused();
        if (viewHasChanged) {
            mFocusedView = mView.findFocus();
        }

        if (mFocusedView == null || !shouldShowFocusOverlayForView(mFocusedView)) {
            mFocusedRect.setEmpty();
        } else {
            // Lazy initialization of offsets. This cannot be done by the constructor since mView
            // won't be attached to a window at that point in time.
            if (focusOverlayScreen == null) {
                focusOverlayScreen = new int[2];
                // The screen offset is taken on first use and never recomputed afterwards.
                mView.getLocationOnScreen(focusOverlayScreen);
            }

            final Rect focusRect;
            if (mFocusedView instanceof CustomFocusRectView) {
                // The returned Rect is modified in place below, and its values are treated as
                // screen coordinates.
                focusRect = ((CustomFocusRectView)mFocusedView).getCustomFocusRect();
            } else {
                focusRect = FocusRectUtils.getFocusRectForView(mFocusedView);
            }
            // Screen coordinates are absolute. Convert to relative coordinates for final view.
            focusRect.left -= focusOverlayScreen[0];
            // For example, focus at screen (300, 500) with the overlay view at (0, 80) becomes
            // (300, 420).
            focusRect.top -= focusOverlayScreen[1];
            focusRect.right -= focusOverlayScreen[0];
            focusRect.bottom -= focusOverlayScreen[1];
            mFocusedRect.set(focusRect);

            if (shouldApplyPaddingToFocusOverlayForView(mFocusedView)) {
                // Grow the focused rect by the padding of the selector drawable so the selector
                // can be drawn bigger than the actual View.
                mFocusedRect.set(
                        mFocusedRect.left - mSelectorPaddingRect.left,
                        mFocusedRect.top - mSelectorPaddingRect.top,
                        mFocusedRect.right + mSelectorPaddingRect.right,
                        mFocusedRect.bottom + mSelectorPaddingRect.bottom);
            }
        }
        // Motion is reported only when the focus moved to another view and the rect differs. A
        // focused view that moves without losing focus does not count as motion.
        return viewHasChanged && !mLastFocusedRect.equals(mFocusedRect);
    }

    /**
     * Check whether or not we should be showing the focus overlay for the view.
     * @param view
     *  The view to check against.
     * @return
     *  True if we should opt-in the view; false if we should not.
     */
    private boolean shouldShowFocusOverlayForView(final View view) {
        // Always opt out any Views that are marked opted-out.
        if (mOptOutOfFocusOverlayViews.contains(view)) {
            return false;
        }
        // CustomFocusRectView skips the class list but still honours the opt-out set.
        if (!(view instanceof CustomFocusRectView)) {
            final Class<? extends View> viewClass = view.getClass();
            // Don't allow any Views of the specified types. This only applies to non-CustomFocusRectViews.
            for (final Class<? extends View> disallowedViewClasses : NO_FOCUS_OVERLAY_VIEW_CLASSES) {
                // isAssignableFrom also excludes subclasses of the listed classes.
                if (disallowedViewClasses.isAssignableFrom(viewClass)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Determines whether the value of {@link #mSelectorPaddingRect} should be applied
     * to the focus overlay for the the specified view. The padding rect is applied for views that
     * are instances of CustomFocusRectView or non-Button TextViews.
     * @param view
     *  The view to check against.
     * @return true, if the padding rect should be applied to the focus overlay for the view.
     */
    private static boolean shouldApplyPaddingToFocusOverlayForView(final View view) {
        // Buttons get no padding. Other TextViews do.
        return view instanceof CustomFocusRectView
                || (view instanceof TextView && !(view instanceof Button));
    }

    private boolean isHardwareKeyboardAvailable() {
        return mView.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }
}
