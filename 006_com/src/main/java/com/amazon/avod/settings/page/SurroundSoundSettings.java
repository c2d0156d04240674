/*
 * Opens the surround sound settings page under its title, finds the toggle by its user-config key,
 * and sets the toggle's checked state from the stored surround sound flag.
 */
package com.amazon.avod.settings.page;

import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.settings.preference.TogglePreference;

/**
 * Surround Sound settings activity.
 */
public class SurroundSoundSettings extends BaseSettings {

    private TogglePreference mSurroundSoundPreference;
 
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle, R.string.preference_surround_sound_5_1);
        mSurroundSoundPreference = (TogglePreference) findPreference(UserConfig.Key.SURROUND_SOUND_5_1.getLookupKey());
        mSurroundSoundPreference.setChecked(getUserConfig().isSurroundSoundEnabled());
    }
}
