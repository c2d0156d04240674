package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;

import com.amazon.avod.playbackclient.PlaybackContext;

import javax.annotation.Nonnull;

/**
 * Lifecycle driven by PlaybackFeatureManager. initialize comes first, then prepareForPlayback and
 * reset for each playback session, then destroy.
 */
public interface PlaybackFeature {

    /**
     * Initialization work for this feature.
     */
    void initialize(@Nonnull Activity playbackActivity);

    /**
     * Should perform any activities here that must be done before the player is ready to use.
     */
    void prepareForPlayback(@Nonnull PlaybackContext playbackContext);

    /**
     * Reset the given feature.
     * Called between the end of one playback session and the beginning of another.
     */
    void reset();

    /**
     * This will get invoked when the application is being destroyed
     */
    void destroy();
}
