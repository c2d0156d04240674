/*
 * Key-code sets for the Ed user controls and overflow menu. Play/pause keeps the default codes,
 * while speed skip uses the D-pad set and the overflow menu uses the third-party TV set from
 * KeyEventUtils.
 */
package com.amazon.avod.playbackclient.activity.feature;

import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.google.common.collect.ImmutableSet;

public class EdKeyConfiguration implements UserControlsKeyConfiguration {
    @Override
    public ImmutableSet<Integer> getPlayPauseKeyCodes() {
        return KeyEventUtils.DEFAULT_PLAY_PAUSE_KEY_CODES;
    }

    @Override
    public ImmutableSet<Integer> getSpeedSkipKeyCodes() {
        return KeyEventUtils.DPAD_SPEED_SKIP_KEY_CODES;
    }

    @Override
    public ImmutableSet<Integer> getOverflowMenuKeyCodes() {
        return KeyEventUtils.THIRDPARTY_TV_OVERFLOW_MENU_CODES;
    }
}
