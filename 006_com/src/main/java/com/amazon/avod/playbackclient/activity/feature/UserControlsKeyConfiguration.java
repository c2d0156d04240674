package com.amazon.avod.playbackclient.activity.feature;

import com.google.common.collect.ImmutableSet;

/**
 * Supplies the key codes for each playback control action. Every getter returns an ImmutableSet,
 * so callers cannot change the configuration through the returned set.
 */
public interface UserControlsKeyConfiguration {
    /**
     * Obtain a set of key codes that will trigger a playback pause or play
     *
     * @return Key codes to trigger playback pause/play
     */
    ImmutableSet<Integer> getPlayPauseKeyCodes();

    /**
     * Obtain a set of key codes that will trigger a playback's speed to change (usually
     * forwarding or rewinding)
     *
     * @return Key codes to trigger playback speed changes
     */
    ImmutableSet<Integer> getSpeedSkipKeyCodes();

    /**
     * Obtain a set of key codes that will trigger the overflow menu to open
     *
     * @return Key codes to trigger opening the overflow menu
     */
    ImmutableSet<Integer> getOverflowMenuKeyCodes();
}
