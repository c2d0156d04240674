package com.amazon.avod.playbackclient.windows;

import android.app.Activity;

import com.amazon.avod.playbackclient.PlaybackContext;

import javax.annotation.Nonnull;

/**
 * Interface used to provide the presentation mode for the playback experience for different device types
 */
public interface ScreenModeProvider {
    /**
     * Initializes the screen mode using the {@link Activity} and the {@link PlaybackContext}
     * @param activity The {@link Activity} to which the playback experience is bound
     * @param playbackContext The {@link PlaybackContext}
     */
    void initialize(@Nonnull Activity activity, @Nonnull PlaybackContext playbackContext);

    /**
     * Prepares the screen mode prior to the first full screen change
     */
    void prepareInitialScreenMode();

    /**
     * Prepares the full screen mode
     */
    void prepareFullScreenMode();

    /**
     * Prepares the overlay mode
     */
    void prepareOverlayScreenMode();
}
