package com.amazon.avod.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Copies device (platform) settings into the app's user settings: each mapping names a secure
 * system setting and the user preference key that takes its value.
 */
public class PlatformSettingsMapper {
    private static class SingletonHolder {
        private static final PlatformSettingsMapper INSTANCE = new PlatformSettingsMapper();
    }

    public static PlatformSettingsMapper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    PlatformSettingsMapper() {
    }

    /**
     * Copies the mapped platform settings that are set into the user preferences.
     *
     * @param context any context of the app
     * @param platformToUserKeys platform setting name to user preference key
     */
    public void initialize(@Nonnull final Context context, @Nonnull final Map<String, String> platformToUserKeys) {
        Preconditions.checkNotNull(context, "context");
        final ImmutableMap<String, String> mappings =
                ImmutableMap.copyOf(Preconditions.checkNotNull(platformToUserKeys, "platformToUserKeys"));
        if (mappings.isEmpty()) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (final Map.Entry<String, String> mapping : mappings.entrySet()) {
            final String value = Settings.Secure.getString(context.getContentResolver(), mapping.getKey());
            if (value != null) {
                DLog.devf("Platform setting %s -> user setting %s", mapping.getKey(), mapping.getValue());
                editor.putString(mapping.getValue(), value);
            }
        }
        editor.apply();
    }
}
