package com.amazon.avod.settings;

import android.preference.PreferenceActivity;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The settings objects. These will create the settings page depending on the
 * {@link PreferenceActivity} passed in.
 */
public class SettingsCreator {

    private final ImmutableMap<Class<? extends PreferenceActivity>, Integer> mPreferences;

    /**
     * @param preferences preference resource ids keyed by the {@link PreferenceActivity} class they populate.
     */
    public SettingsCreator(final Map<Class<? extends PreferenceActivity>, Integer> preferences) {
        // Later changes to the caller's map have no effect. A null key or value makes copyOf
        // throw.
        mPreferences = ImmutableMap.copyOf(preferences);
    }

    /**
     * Populates the settings page with preferences.
     *
     * @param activity The {@link PreferenceActivity} to populate.
     */
    public void addPreferences(final PreferenceActivity activity) {
        // Lookup is by exact runtime class, so a subclass of a registered activity gets nothing.
        // Unregistered activities are left unchanged.
        final Integer resId = mPreferences.get(activity.getClass());
        if (resId != null) {
            activity.addPreferencesFromResource(resId);
        }
    }
}
