package com.amazon.avod.playbackclient.creators;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the window the player's user controls can move into (the window-based form of the
 * player UI), if the device uses one.
 */
public interface PlaybackUserControlsWindowFactory {
    /**
     * @param activity The player activity.
     * @param contentView The window's content.
     * @return The window, not yet shown; null if the controls stay in the activity.
     */
    @Nullable
    PopupWindow getOptionalWindow(@Nonnull Activity activity, @Nonnull View contentView);

    /**
     * A factory for devices whose controls always stay in the activity.
     */
    class NullUserControlsWindowFactory implements PlaybackUserControlsWindowFactory {
        @Nullable
        @Override
        public PopupWindow getOptionalWindow(@Nonnull final Activity activity, @Nonnull final View contentView) {
            return null;
        }
    }
}
