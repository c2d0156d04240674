/*
 * Supplies the key-code sets that the user controls and the overflow menu react to, each returned
 * unchanged from the default constants in KeyEventUtils. CommonFeatureModule and
 * LocalPlaybackFeatureModule pass an instance to their feature providers.
 */
package com.amazon.avod.playbackclient.activity.feature;

import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.google.common.collect.ImmutableSet;

/**
 * Default key configuration for media playback.
 */
public class DefaultKeyConfiguration implements UserControlsKeyConfiguration {
    @Override
    public ImmutableSet<Integer> getPlayPauseKeyCodes() {
        return KeyEventUtils.DEFAULT_PLAY_PAUSE_KEY_CODES;
    }

    @Override
    public ImmutableSet<Integer> getSpeedSkipKeyCodes() {
        return KeyEventUtils.DEFAULT_SPEED_SKIP_KEY_CODES;
    }

    @Override
    public ImmutableSet<Integer> getOverflowMenuKeyCodes() {
        return KeyEventUtils.DEFAULT_OVERFLOW_MENU_CODES;
    }
}
