package com.amazon.avod.playbackclient.presenters;

import javax.annotation.Nonnull;

/**
 * Controls switching between different user-specified layouts of the playback screen.
 */
public interface LayoutModeSwitcher {
    
    /**
     * Contains the names of the supported layout modes.
     */
    enum LayoutMode {
        /**
         * Listeners are handed these constants. Renaming or reordering them changes the values of
         * name() and ordinal(), so any code that stores or compares those values would change too.
         */
        DEFAULT,
        XRAY,
        ADS
    }

    /**
     * This interface should be used by classes interested in receiving layout mode update notifications. Listeners implementing this interface
     * can be added through the {@code addModeChangeListener(@Nonnull LayoutModeChangeListener) method}.
     */
    interface LayoutModeChangeListener {

        /**
         * Called as a notification for a layout mode change.
         *
         * @param newLayoutMode New layout mode.
         */
        void onModeUpdated(@Nonnull LayoutMode newLayoutMode);
    }

    /**
     * Sets up the layout mode controller and shows the initial layout.
     * This should only be called once an activity is attached to this object.
     */
    void initialize();

    /**
     * Gets the current layout mode.
     *
     * @return Current {@link LayoutMode}.
     */
    LayoutMode getCurrentLayoutMode();

    /**
     * Switches to the specified layout mode.
     *
     * @param layoutMode {@link LayoutMode} to switch to.
     */
    void switchToMode(@Nonnull LayoutMode layoutMode);

    /**
     * Add a {@link LayoutModeChangeListener} to hear about updates.
     *
     * @param listener Listener.
     */
    void addModeChangeListener(@Nonnull LayoutModeChangeListener listener);

    /**
     * Remove a {@link LayoutModeChangeListener}.
     *
     * @param listener Listener.
     */
    void removeModeChangeListener(@Nonnull LayoutModeChangeListener listener);
}
