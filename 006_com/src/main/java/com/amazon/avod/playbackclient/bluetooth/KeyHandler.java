package com.amazon.avod.playbackclient.bluetooth;

import android.view.KeyEvent;

import javax.annotation.Nonnull;

/**
 * Handles the key events (remote, keyboard, Bluetooth) sent to the player.
 */
public interface KeyHandler {
    /**
     * @param event The key event.
     * @return true if the event was handled.
     */
    boolean dispatchKeyEvent(@Nonnull KeyEvent event);

    /**
     * @param event The key event.
     * @return true if the system, not the user, sent the event.
     */
    boolean isSystemEvent(@Nonnull KeyEvent event);
}
