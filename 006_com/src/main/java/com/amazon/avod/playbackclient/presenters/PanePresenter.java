package com.amazon.avod.playbackclient.presenters;

/**
 * Presenter of a menu made of panes that are shown and hidden together.
 */
public interface PanePresenter {
    /**
     * Shows the menu's panes.
     */
    void showMenuPanes();

    /**
     * Hides the menu's panes.
     */
    void hideMenuPanes();
}
