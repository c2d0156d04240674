package com.amazon.avod.playbackclient.creators.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates a transparent window covering the visible area of the activity's window (the screen
 * less the system bars), which takes touches but not the key focus.
 */
public class VisibleAreaUserControlsWindowFactory implements PlaybackUserControlsWindowFactory {
    @Nonnull
    @Override
    public PopupWindow getOptionalWindow(@Nonnull final Activity activity, @Nonnull final View contentView) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(contentView, "contentView");

        final Rect visibleArea = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleArea);
        final int width = visibleArea.width() > 0 ? visibleArea.width() : ViewGroup.LayoutParams.MATCH_PARENT;
        final int height = visibleArea.height() > 0 ? visibleArea.height() : ViewGroup.LayoutParams.MATCH_PARENT;

        final PopupWindow window = new PopupWindow(contentView, width, height, false);
        window.setTouchable(true);
        // A background lets the window receive touches outside its content on all API levels.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return window;
    }
}
