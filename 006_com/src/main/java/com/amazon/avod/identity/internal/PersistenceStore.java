package com.amazon.avod.identity.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Storage system (backed by {@link SharedPreferences}) for maintaining marketplace state
 */
public class PersistenceStore {

    private static final String LEGACY_PREFERENCES = "DevicePreferences";
    private static final String IDENTITY_PREFERENCES = "IdentityPreferences";
    private static final String KEY_PFM_ID = "current_pfm_id";
    private static final String KEY_DIRECTED_ID = "current_directed_id";

    // Legacy support to get the PfmId from DevicePreferences
    private static final String LEGACY_KEY_PFM_ID = "com.amazon.avod.config.annotate.PrefsEditorForAppPersistence:" + KEY_PFM_ID;

    /**
     * Null until initialize runs. Every public getter and setter checks it first and throws
     * IllegalStateException if it is unset.
     */
    private SharedPreferences mPreferencesEditor;

    public void initialize(final Context context) {
        mPreferencesEditor = context.getSharedPreferences(IDENTITY_PREFERENCES, Context.MODE_PRIVATE);

        // Migration runs only while the identity store has no PFM ID key at all. Once any value is
        // stored, even "", the legacy store is no longer read.
        if (getCurrentPfmId() == null) {
            Context deviceContext = context;
            // The legacy value lives in a separate preferences file, under a prefixed key.
            final SharedPreferences legacySharedPreferences = deviceContext.getSharedPreferences(LEGACY_PREFERENCES, Context.MODE_PRIVATE);
            final String legacyPfmIdValue = safeReadLegacyMarketplaceString(legacySharedPreferences);

            // Populate preferences with legacy entry so other code (e.g., CustomerId) will find the correct value
            if (legacyPfmIdValue != null) {
                // A missing legacy value leaves the key absent, so the legacy lookup repeats on
                // every initialize.
                safeWriteString(KEY_PFM_ID, legacyPfmIdValue);
            }
        }
    }

    /**
     * @return The PfmId currently persisted in storage, or null if none has been stored yet.
     */
    public String getCurrentPfmId() {
        Preconditions.checkState(mPreferencesEditor != null, "PersistenceStore must be initialized prior to use");
        // Returns null only when the key was never written. setCurrentPfmId(null) stores "", which
        // is returned as "".
        return safeReadString(KEY_PFM_ID, null);
    }

    /**
     * Sets the PFM ID of the processed account; a null value is stored as an empty string.
     */
    public void setCurrentPfmId(final String pfmId) {
        Preconditions.checkState(mPreferencesEditor != null, "PersistenceStore must be initialized prior to use");
        // Disambiguate the null cache and missing cached values
        final String cachedPfmId = Strings.nullToEmpty(pfmId);
        safeWriteString(KEY_PFM_ID, cachedPfmId);
    }

    /**
     * @return The directed ID currently persisted in storage, or null if none has been stored yet.
     */
    @Nullable
    public String getCurrentDirectedId() {
        Preconditions.checkState(mPreferencesEditor != null, "PersistenceStore must be initialized prior to use");
        return safeReadString(KEY_DIRECTED_ID, null);
    }

    /**
     * Sets the directed ID of the processed account; a null value is stored as an empty string.
     */
    public void setCurrentDirectedId(@Nullable final String directedId) {
        Preconditions.checkState(mPreferencesEditor != null, "PersistenceStore must be initialized prior to use");
        // Disambiguate the null cache and missing cached values
        final String cachedDirectedId = Strings.nullToEmpty(directedId);
        safeWriteString(KEY_DIRECTED_ID, cachedDirectedId);
    }

    /**
     * Wrapper method for a {@link SharedPreferences#getString(String, String)}.
     * @param key Key to find in the storage system.
     * @param defaultValue The value to return if the target value is not found.
     * @return The preferences value if found; the {@code defaultValue} otherwise.
     */
    @Nullable
    private String safeReadString(final String key, final String defaultValue) {
        return safeReadString(key, defaultValue, mPreferencesEditor);
    }

    /**
     * @param legacySharedPreferences The legacy preferences that contain the marketplace key value string to be read.
     * @return The marketplace valued by the legacy key in the device preferences.  Note that null is a valid value for marketplace.
     */
    @Nullable
    private String safeReadLegacyMarketplaceString(@Nonnull final SharedPreferences legacySharedPreferences) {
        return safeReadString(LEGACY_KEY_PFM_ID, null, legacySharedPreferences);
    }

    /**
     * Wrapper method for a {@link SharedPreferences#getString(String, String)}.
     * @param key Key to find in the storage system.
     * @param defaultValue The value to return if the target value is not found.
     * @param sharedPreferences The SharedPreferences to get the string value from.
     * @return The preferences value if found; the {@code defaultValue} otherwise.
     */
    @Nullable
    private String safeReadString(final String key, final String defaultValue,
            final SharedPreferences sharedPreferences) {
        String returnValue = defaultValue;
        Profiler.beginTrace("PersistenceStore:ReadString");

        try {
            // getString throws ClassCastException if the key holds a non-string value. That and
            // any other exception yield defaultValue instead of propagating.
            returnValue = sharedPreferences.getString(key, defaultValue);
        } catch (final Exception e) {
            DLog.errorf("Exception caught in %s while reading secure storage for key=[%s]. Returning defaultValue=[%s].",
                    getClass().getSimpleName(), key, defaultValue);
            return defaultValue;
        } finally {
            Profiler.endTrace("PersistenceStore:ReadString");
        }

        DLog.logf("Read persistence store for key=[%s] to value=[%s]", key, returnValue);
        return returnValue;
    }

    /**
     * Wrapper method for a {@link SharedPreferences.Editor#putString(String, String)} used
     * for {@link SharedPreferences.Editor#apply()}.
     * @param key Key to store the value under.
     * @param value The value to store.
     */
    private void safeWriteString(final String key, final String value) {
        Profiler.beginTrace("PersistenceStore:WriteString");
        try {
            final SharedPreferences.Editor editor = mPreferencesEditor.edit();
            editor.putString(key, value);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following read in this process sees the new value.
            editor.apply();
        } catch (final Exception e) {
            DLog.errorf("Exception caught in %s while writing secure storage for key=[%s].",
                    getClass().getSimpleName(), key);
            // A failed write is logged and swallowed; callers cannot tell that the value was not
            // stored.
            return;
        } finally {
            Profiler.endTrace("PersistenceStore:WriteString");
        }

        DLog.logf("Write to persistence store for key=[%s] to value=[%s]", key, value);
    }
}
