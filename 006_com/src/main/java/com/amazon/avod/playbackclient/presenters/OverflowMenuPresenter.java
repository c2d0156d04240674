package com.amazon.avod.playbackclient.presenters;

import android.view.View;

import com.amazon.avod.playbackclient.PlaybackContext;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Presenter of the player's overflow menu.
 */
public interface OverflowMenuPresenter {
    /**
     * Sets the presenter up for a playback.
     *
     * @param overflowMenu The view holding the menu.
     * @param menuItemList The menu's items, from top to bottom.
     * @param context The playback context.
     */
    void prepareForPlayback(@Nonnull View overflowMenu, @Nonnull List<View> menuItemList,
            @Nonnull PlaybackContext context);

    /**
     * Called when the player's feature focus changes.
     *
     * @param focusType The focus type that changed.
     * @param hasFocus true if the focus was gained, false if it was lost.
     */
    void onFocusChanged(@Nonnull PlaybackFeatureFocusManager.FocusType focusType, boolean hasFocus);

    /**
     * Shows the menu.
     */
    void showMenu();

    /**
     * Hides the menu.
     */
    void hideMenu();

    /**
     * @return true if the menu is visible.
     */
    boolean isVisible();

    /**
     * Sets whether focus starts at the menu's top item (true) or its bottom item (false).
     */
    void setFocusFromTop(boolean focusFromTop);

    /**
     * Enables the menu.
     */
    void enable();

    /**
     * Disables the menu.
     */
    void disable();

    /**
     * @return true if the menu is enabled.
     */
    boolean isEnabled();

    /**
     * Resets the menu's state for the next show.
     */
    void reset();
}
