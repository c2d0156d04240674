package com.amazon.avod.playbackclient.usercontrols;

import android.content.res.Configuration;
import android.view.View;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.ViewUtils;

import javax.annotation.Nonnull;

/**
 * This class is responsible for nudging the {@link com.amazon.avod.playbackclient.controls.UserControlsView}
 * from any System UI that is present (such as the StatusBar and NavigationBar) using padding.
 * The source of truth of these nudges is the window containing the {@link com.amazon.avod.playbackclient.PlaybackActivity}.
 *
 * <b>
 * It is crucial to call the {@link #getScreenSizeBeforeSurfaceRendering()} and {@link #getScreenSizeAfterSurfaceRendering()}
 * methods</b> to ensure this class works as expected.
 */
public class SystemUiNudger {

    /**
     * The window's decor view is the reference frame: its edge positions before and after
     * rendering give the padding deltas.
     */
    private final View mDecorView;
    private final View mUserControlsView;

    /**
     * Bounds captured by getScreenSizeBeforeSurfaceRendering; they stay 0 until it runs, and the
     * after-call then treats the full edge positions as deltas.
     */
    private int mTop;
    private int mBottom;
    private int mLeft;
    private int mRight;

    private int mNavBarWidth;

    public SystemUiNudger(@Nonnull final View decorView) {
        mDecorView = decorView;
        // The controls are looked up inside the decor view, so the UserControls id must already be
        // in this window's hierarchy when this is constructed.
        mUserControlsView = ViewUtils.findViewById(mDecorView, R.id.UserControls, View.class);
    }

    /**
     * Retrieves the size the screen was before the surface rendering with video takes places.
     * Used to properly nudge based on the {@link com.amazon.avod.util.system.SystemUiOccupant}.
     */
    public void getScreenSizeBeforeSurfaceRendering() {
        // This must run before getScreenSizeAfterSurfaceRendering, which subtracts these values.
        mTop = mDecorView.getTop();
        mBottom = mDecorView.getBottom();
        mLeft = mDecorView.getLeft();
        mRight = mDecorView.getRight();

    }

    /**
     * Retrieves the size the screen was after the surface rendering with video takes places.
     * Used to properly nudge based on the {@link com.amazon.avod.util.system.SystemUiOccupant}.
     */
    public void getScreenSizeAfterSurfaceRendering() {
        int top = mDecorView.getTop();
        int bottom = mDecorView.getBottom();
        int left = mDecorView.getLeft();
        int right = mDecorView.getRight();

        // Each edge's shift is added on top of the existing padding, so every call accumulates.
        // For example, right edge 1920 before and 2016 after adds 96 to the right padding.
        int newLeftPadding = mLeft - left + mUserControlsView.getPaddingLeft();
        int newRightPadding = right - mRight + mUserControlsView.getPaddingRight();
        int newTopPadding = mTop - top + mUserControlsView.getPaddingTop();
        int newBottomPadding = bottom - mBottom + mUserControlsView.getPaddingBottom();

        // It may seem strange why we are calculating the Nav bar size from the right and bottom positions,
        // so let me explain.
        // The decorView's rect is relative to the entire screen. When screen rotates, the height and width of
        // the decor view changes, depending on the orientation of the screen. In portrait, this will be fine.
        // However, when switching to landscape, with the nav bar on the right, the right of the rect will increase
        // by a width of the nav bar, which would be incorrect. However, the nav bar effect is felt on the bottom
        // since the Black Bars reduce the height of ground, with sky having the nav bar. This explains why
        // nav bar width = new right padding + new bottom padding. The new right padding should be 0 if not a portrait
        // orientation since there wouldn't be a navbar there to overlap it. Reversing for new bottom padding.
        mNavBarWidth = newRightPadding + newBottomPadding;

        // Left and top get their shifts applied here; the right-plus-bottom sum is kept for the
        // orientation handler.
        setPadding(newLeftPadding, newTopPadding, newRightPadding, newBottomPadding);
    }

    /**
     * Adjusts the padding of the user controls based on the incoming orientation.
     *
     * @param orientation Either {@link android.content.res.Configuration#ORIENTATION_PORTRAIT} or
     *                    {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}
     */
    public void onOrientationChanged(final int orientation) {
        // Moves the stored nav bar inset between right (landscape) and bottom (portrait), zeroing
        // the other side and keeping left and top. Any other orientation value leaves padding
        // unchanged.
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setPadding(mUserControlsView.getPaddingLeft(), mUserControlsView.getPaddingTop(), 0, mNavBarWidth);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setPadding(mUserControlsView.getPaddingLeft(), mUserControlsView.getPaddingTop(), mNavBarWidth, 0);
                break;
            default:
                break;
        }
    }

    private void setPadding(final int newLeftPadding, final int newTopPadding, final int newRightPadding,
                            final int newBottomPadding) {
        mUserControlsView.setPadding(newLeftPadding, newTopPadding, newRightPadding, newBottomPadding);
    }

    /**
     * This is 0 until getScreenSizeAfterSurfaceRendering has run.
     */
    public int getNavBarWidth() {
        return mNavBarWidth;
    }
}
