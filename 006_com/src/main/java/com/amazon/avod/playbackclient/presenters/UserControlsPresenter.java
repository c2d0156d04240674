package com.amazon.avod.playbackclient.presenters;

/**
 * Presents a part of the player's user controls that can be shown and hidden, and tells its
 * listeners when it is.
 */
public interface UserControlsPresenter {

    /**
     * Shows the controls.
     */
    void show();

    /**
     * Hides the controls.
     */
    void hide();

    /**
     * @return true if the controls are currently shown.
     */
    boolean isShowing();

    /**
     * Adds a listener told of every show and hide.
     *
     * @param listener The listener to add.
     */
    void addOnShowHideListener(OnShowHideListener listener);

    /**
     * Removes a listener added with {@link #addOnShowHideListener(OnShowHideListener)}.
     *
     * @param listener The listener to remove.
     */
    void removeOnShowHideListener(OnShowHideListener listener);

    /**
     * Listener for the show and hide of a {@link UserControlsPresenter}.
     */
    interface OnShowHideListener {
        /**
         * Called when the controls have been shown.
         */
        void onShow();

        /**
         * Called when the controls have been hidden.
         */
        void onHide();
    }
}
