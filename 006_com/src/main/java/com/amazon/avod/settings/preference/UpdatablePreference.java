package com.amazon.avod.settings.preference;

import android.preference.PreferenceActivity;

/**
 * Adds additional functionality on top of {@link Preference} to allow for updating the
 *  state of the {@link Preference} when lifecycle events occur.
 */
public interface UpdatablePreference {
    /**
     * Called during onCreate() of the {@link PreferenceActivity} that the {@link Preference} belongs to.
     */
    void onCreate(PreferenceActivity activity);

    /**
     * Called during onResume() of the {@link PreferenceActivity} that the {@link Preference} belongs to.
     */
    void onResume();

    /**
     * Called during onPause() of the {@link PreferenceActivity} that the {@link Preference} belongs to.
     */
    void onPause();
}
