/*
 * Persists the debug toggler's switches in a private SharedPreferences file and applies them to
 * DLog and DebugConfig. The single instance must get a Context through initialize before any other
 * call, because that call opens the preferences handle and pushes the stored flags out. Setters
 * only write the file, so the live DLog and DebugConfig flags change again only when initialize
 * runs. getAllPrefs and storeAllPrefs read and write the whole file at once.
 */
package com.amazon.avod.debugtoggler.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.avod.config.DebugConfig;
import com.amazon.avod.util.DLog;

import java.util.Map;

public class DebugTogglerPrefsController {
    /*
     * SharedPreferences data handling
     */
    private static final String SHARED_PREFERENCE_STRING = "dt_preferences";
    /**
     * Stays null until initialize runs, and every other method dereferences it, so calling any of
     * them first throws NullPointerException.
     */
    private SharedPreferences prefs = null;

    private static final String DLOG_TOGGLE_PREF_STRING = "dlog_toggled";
    private static final String DLOG_DEV_PREF_STRING = "dlog_dev_toggled";
    private static final String DLOG_TIMESTAMP_PREF_STRING = "dlog_timestamp_toggled";
    private static final String DLOG_STRIPPING_PREF_STRING = "dlog_strip_toggled";
    private static final String NETWORK_OVERLAY_PREF_STRING = "network_overlay_toggle_pref";
    private static final String FPS_OVERLAY_PREF_STRING = "fps_overlay_toggle_pref";
    private static final String IMAGE_PRIORITY_OVERLAY_PREF_STRING = "image_priority_overlay_toggle_pref";
    private static final String PROFILER_OVERLAY_PREF_STRING = "profiler_overlay_toggle_pref";
    private static final String TOP_OVERLAY_PREF_STRING = "top_overlay_toggle_pref";

    /**
     * These defaults apply when a key has never been written: tracing and sensitive-data stripping
     * start on, and everything else starts off. The getters and setAllFlagsFromPrefs use the same
     * key and default pairs, so they agree on a fresh install.
     */
    private static final boolean DLOG_TOGGLE_PREF_DEFAULT = true;
    private static final boolean DLOG_DEV_PREF_DEFAULT = false;
    private static final boolean DLOG_TIMESTAMP_PREF_DEFAULT = false;
    private static final boolean DLOG_STRIPPING_PREF_DEFAULT = true;
    private static final boolean OVERLAY_NETWORK_PREF_DEFAULT = false;
    private static final boolean OVERLAY_FPS_PREF_DEFAULT = false;
    private static final boolean OVERLAY_IMAGE_PRIORITY_PREF_DEFAULT = false;
    private static final boolean OVERLAY_PROFILER_PREF_DEFAULT = false;
    private static final boolean OVERLAY_TOP_PREF_DEFAULT = false;


    private DebugTogglerPrefsController() {
    }
    /**
     * The JVM initializes this holder class only when getInstance first touches it, so the
     * instance is created lazily and exactly once.
     */
    private static class SingletonHolder {
        public static final DebugTogglerPrefsController INSTANCE = new DebugTogglerPrefsController();
    }

    public static DebugTogglerPrefsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initialize(final Context context) {
        prefs = context.getSharedPreferences(SHARED_PREFERENCE_STRING, Context.MODE_PRIVATE);
        setAllFlagsFromPrefs();
    }

    public boolean isInitialized() {
        // Returns true once initialize has run at least once.
        return (prefs == null) ? false : true;
    }

    /**
     * Writes each entry according to its runtime type, and values of any other type, including
     * null, are skipped without error. Keys not in the map are left as they are, so this call
     * merges into the file rather than replacing it.
     */
    public void storeAllPrefs(final Map<String, ?> prefsToWrite) {
        final SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefsToWrite.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            } else if (value instanceof String) {
                editor.putString(key, (String)value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer)value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long)value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float)value);
            }
        }
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public Map<String, ?> getAllPrefs() {
        // Only keys that were actually written appear here; defaults for switches that were never
        // set are not included.
        return prefs.getAll();
    }

    /**
     * Reads each key with its default and pushes the value into DLog or DebugConfig. For example,
     * with an empty file, tracing and stripping end up enabled and all five overlays disabled.
     */
    private void setAllFlagsFromPrefs() {
        final DebugConfig dc = DebugConfig.getInstance();
        DLog.setTracingEnable(prefs.getBoolean(DLOG_TOGGLE_PREF_STRING, DLOG_TOGGLE_PREF_DEFAULT));
        DLog.setDevEnable(prefs.getBoolean(DLOG_DEV_PREF_STRING, DLOG_DEV_PREF_DEFAULT));
        DLog.setTimestampEnable(prefs.getBoolean(DLOG_TIMESTAMP_PREF_STRING, DLOG_TIMESTAMP_PREF_DEFAULT));
        DLog.setStripSensitiveData(prefs.getBoolean(DLOG_STRIPPING_PREF_STRING, DLOG_STRIPPING_PREF_DEFAULT));
        dc.setNetworkOverlayEnabled(prefs.getBoolean(NETWORK_OVERLAY_PREF_STRING, OVERLAY_NETWORK_PREF_DEFAULT));
        dc.setFPSOverlayEnabled(prefs.getBoolean(FPS_OVERLAY_PREF_STRING, OVERLAY_FPS_PREF_DEFAULT));
        dc.setImagePriorityOverlayEnabled(prefs.getBoolean(IMAGE_PRIORITY_OVERLAY_PREF_STRING, OVERLAY_IMAGE_PRIORITY_PREF_DEFAULT));
        dc.setProfilerOverlayEnabled(prefs.getBoolean(PROFILER_OVERLAY_PREF_STRING, OVERLAY_PROFILER_PREF_DEFAULT));
        dc.setTopCommandOverlayEnabled(prefs.getBoolean(TOP_OVERLAY_PREF_STRING, OVERLAY_TOP_PREF_DEFAULT));
    }

    /**
     * Like every set...Pref method here, this only stores the value; DLog and DebugConfig keep
     * their current state until initialize runs again.
     */
    public void setDLogTogglePref(boolean enabled) {
        setBooleanPreference(DLOG_TOGGLE_PREF_STRING, enabled);
    }

    public void setDLogDevPref(boolean enabled) {
        setBooleanPreference(DLOG_DEV_PREF_STRING, enabled);
    }

    public void setDLogTimestampPref(boolean enabled) {
        setBooleanPreference(DLOG_TIMESTAMP_PREF_STRING, enabled);
    }

    public void setDLogStrippingPref(boolean enabled) {
        setBooleanPreference(DLOG_STRIPPING_PREF_STRING, enabled);
    }

    /**
     * Reports the stored value, not the live DLog state, and the two can differ after a setter
     * call.
     */
    public boolean isDLogTogglePrefEnabled() {
        return prefs.getBoolean(DLOG_TOGGLE_PREF_STRING, DLOG_TOGGLE_PREF_DEFAULT);
    }

    public boolean isDLogDevPrefEnabled() {
        return prefs.getBoolean(DLOG_DEV_PREF_STRING, DLOG_DEV_PREF_DEFAULT);
    }

    public boolean isDLogTimestampPrefEnabled() {
        return prefs.getBoolean(DLOG_TIMESTAMP_PREF_STRING, DLOG_TIMESTAMP_PREF_DEFAULT);
    }

    public boolean isDLogStrippingPrefEnabled() {
        return prefs.getBoolean(DLOG_STRIPPING_PREF_STRING, DLOG_STRIPPING_PREF_DEFAULT);
    }

    public void setNetworkOverlayPref(boolean enabled) {
        setBooleanPreference(NETWORK_OVERLAY_PREF_STRING, enabled);
    }

    public void setFpsCommandOverlayPref(boolean enabled) {
        setBooleanPreference(FPS_OVERLAY_PREF_STRING, enabled);
    }

    public void setImagePriorityCommandOverlayPref(boolean enabled) {
        setBooleanPreference(IMAGE_PRIORITY_OVERLAY_PREF_STRING, enabled);
    }

    public void setProfilerOverlayPref(boolean enabled) {
        setBooleanPreference(PROFILER_OVERLAY_PREF_STRING, enabled);
    }

    public void setTopCommandOverlayPref(boolean enabled) {
        setBooleanPreference(TOP_OVERLAY_PREF_STRING, enabled);
    }

    public boolean isNetworkCommandOverlayPrefEnabled() {
        return prefs.getBoolean(NETWORK_OVERLAY_PREF_STRING, OVERLAY_NETWORK_PREF_DEFAULT);
    }

    public boolean isFpsCommandOverlayPrefEnabled() {
        return prefs.getBoolean(FPS_OVERLAY_PREF_STRING, OVERLAY_FPS_PREF_DEFAULT);
    }

    public boolean isImagePriorityCommandOverlayPrefEnabled() {
        return prefs.getBoolean(IMAGE_PRIORITY_OVERLAY_PREF_STRING, OVERLAY_IMAGE_PRIORITY_PREF_DEFAULT);
    }

    public boolean isProfilerOverlayPrefEnabled() {
        return prefs.getBoolean(PROFILER_OVERLAY_PREF_STRING, OVERLAY_PROFILER_PREF_DEFAULT);
    }

    public boolean isTopCommandOverlayPrefEnabled() {
        return prefs.getBoolean(TOP_OVERLAY_PREF_STRING, OVERLAY_TOP_PREF_DEFAULT);
    }

    /**
     * All setters go through this method, which writes one key per commit.
     */
    private void setBooleanPreference(final String preference, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preference, value);
        editor.commit();
    }
}
