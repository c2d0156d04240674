// Stand-in for the device settings service (com.amazon.dcp.settings) of another product, which
// cannot be had. It holds no settings, so every setting reads as its default value.
package com.amazon.dcp.settings;

import android.content.Context;

/**
 * The local copy of the device settings. This stand-in has no service to sync with: the initial
 * sync is complete at once and the copy stays empty.
 */
public final class SettingsCache {
    private static volatile Context sContext;

    private SettingsCache() {
    }

    public static void setContext(final Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns once the settings are synced, which for this stand-in is immediately.
     *
     * @throws IllegalStateException when no context was set
     */
    public static void waitForInitialSync() {
        if (sContext == null) {
            throw new IllegalStateException("SettingsCache has no context");
        }
    }
}
