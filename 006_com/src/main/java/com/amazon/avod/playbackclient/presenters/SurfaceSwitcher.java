package com.amazon.avod.playbackclient.presenters;

/**
 * Switches the player UI surface between its embedded form (in the activity's hierarchy) and its
 * window-based form.
 */
public interface SurfaceSwitcher {
    /**
     * @return true if the UI is currently embedded in the activity.
     */
    boolean isEmbedded();

    /**
     * Moves the UI into the window-based form; does nothing if it is already there.
     */
    void switchToWindowBased();

    /**
     * Moves the UI back into the activity's hierarchy; does nothing if it is already there.
     */
    void switchToEmbedded();
}
