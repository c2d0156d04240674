package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * A {@link ServerConfigEditor} encapsulates the read-only semantics of a
 * {@link SharedPreferences} holding server config values.
 */
public final class ServerConfigEditor implements ConfigEditor {

    /**
     * The {@link SharedPreferences} to read from.
     */
    private final Supplier<SharedPreferences> mSharedPrefSupplier;

    /**
     * Constructor.
     * @param sharedPrefSupplier lazy supplier for the {@link SharedPreferences} to read from
     */
    ServerConfigEditor(final Supplier<SharedPreferences> sharedPrefSupplier) {
        // The first successful lookup is cached. Failures are not cached, so access before
        // initialization can be retried.
        mSharedPrefSupplier = Suppliers.memoize(sharedPrefSupplier);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mSharedPrefSupplier.get();
    }

    @Override
    public int getIntConfig(final String configKey, final int defValue) {
        // Server config values are stored as strings.
        int ret = defValue;
        try {
            // The default is passed as text so that a missing key parses back to it. For example,
            // defValue 5 gives "5", which parses to 5.
            final String asString = getStringConfig(configKey, Integer.toString(defValue));
            // Stored text such as "abc" throws NumberFormatException, which is logged, and
            // defValue is returned.
            ret = Integer.parseInt(asString);
        } catch (NumberFormatException e) {
            handleParseException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public float getFloatConfig(final String configKey, final float defValue) {
        // Server config values are stored as strings.
        float ret = defValue;
        try {
            final String asString = getStringConfig(configKey, Float.toString(defValue));
            // Float.toString and Float.parseFloat round-trip exactly, so a missing key yields
            // defValue unchanged.
            ret = Float.parseFloat(asString);
        } catch (NumberFormatException e) {
            handleParseException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public long getLongConfig(final String configKey, final long defValue) {
        // Server config values are stored as strings.
        long ret = defValue;
        try {
            final String asString = getStringConfig(configKey, Long.toString(defValue));
            // Values outside the long range also throw NumberFormatException and fall back to
            // defValue.
            ret = Long.parseLong(asString);
        } catch (NumberFormatException e) {
            handleParseException(e, configKey, defValue);
        }
        return ret;
    }

    /**
     * Unlike the numeric readers, unparseable stored text yields false rather than defValue. Only
     * a missing key or a failed read yields defValue.
     */
    @Override
    public boolean getBooleanConfig(final String configKey, final boolean defValue) {
        // Server config values are stored as strings.
        return Boolean.parseBoolean(getStringConfig(configKey, Boolean.toString(defValue)));
    }

    @Override
    public String getStringConfig(final String configKey, final String defValue) {
        String ret = defValue;
        try {
            // A value stored under a non-string type throws ClassCastException here, which is
            // caught, so the typed readers then parse the default.
            ret = mSharedPrefSupplier.get().getString(configKey, defValue);
        } catch (Exception e) {
            handleReadException(e, configKey, defValue);
        }
        return ret;
    }

    /**
     * This editor is read-only. Every mutator, including remove, throws
     * UnsupportedOperationException, so SERVER values cannot be written through it.
     */
    @Override
    public void setIntConfig(final String configKey, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setIntConfig(final String configKey, final int value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setFloatConfig(final String configKey, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setFloatConfig(final String configKey, final float value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setLongConfig(final String configKey, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setLongConfig(final String configKey, final long value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setBooleanConfig(final String configKey, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setBooleanConfig(final String configKey, final boolean value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void setStringConfig(final String configKey, final String value) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    @Override
    public void remove(final String configKey) {
        throw new UnsupportedOperationException("Cannot modify a server config value");
    }

    /**
     * @param t {@link Throwable} that occurred while reading Shared Preferences
     * @param configKey the value that we tried to read from SharedPreferences
     * @param defValue the value that was returned
     */
    private void handleReadException(final Throwable t, final String configKey, final Object defValue) {
        Log.e(getClass().getSimpleName(), String.format(
                    "Exception %s caught in %s while reading secure storage for key=[%s]." + " Returning defaultValue=[%s].",
                    t.getLocalizedMessage(),
                    this,
                    configKey,
                    defValue));
    }

    /**
     * @param e the Exception that occurred while parsing a string to another type.
     * @param configKey the value that we tried to read from SharedPreferences
     * @param defValue the value that was returned
     */
    private void handleParseException(final NumberFormatException e, final String configKey, final Object defValue) {
        // Logs only. The caller returns defValue itself.
        Log.e(getClass().getSimpleName(), String.format(
                    "Exception %s caught in %s while parsing key=[%s] from a string. Returning defaultValue=[%s].",
                    e.getLocalizedMessage(),
                    this,
                    configKey,
                    defValue));
    }

    @Override
    public String toString() {
        // Formats the memoizing supplier, not the stored preferences.
        return String.format("Prefs[%s]", mSharedPrefSupplier);
    }
}
