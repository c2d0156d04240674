package com.amazon.avod.playbackclient.presenters;

/**
 * Presenter of the player's navigation buttons (back and home). Implementations wire the buttons
 * when they are created.
 */
public interface PlaybackNavigationPresenter {
}
