/*
 * Reads and writes typed key/value pairs in a SharedPreferences that is fetched lazily through a
 * supplier. The preferences are resolved on first use, not at construction, and that same instance
 * then serves every read and write. Each getter returns the caller's default both when the key is
 * absent and when the lookup throws, logging the exception in the second case. The String
 * overloads of the setters parse their text and delegate to the typed setters. Every write or
 * remove opens its own editor and applies it.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * A {@link DefaultConfigEditor} encapsulates the various reading/writing semantics to a
 * {@link SharedPreferences} using typed key/value pairs.
 */
public final class DefaultConfigEditor implements ConfigEditor {

    /**
     * The {@link SharedPreferences} to read/write to.
     */
    private final Supplier<SharedPreferences> mSharedPreferences;

    /**
     * Constructor.
     * @param sharedPreferences the {@link SharedPreferences} to read/write to.
     */
    DefaultConfigEditor(final Supplier<SharedPreferences> sharedPreferences) {
        // Memoizing means the wrapped supplier runs on the first get(), and its SharedPreferences
        // is reused by all later calls.
        mSharedPreferences = Suppliers.memoize(sharedPreferences);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences.get();
    }

    @Override
    public int getIntConfig(final String configKey, final int defValue) {
        // Starting from defValue makes any failure fall back to the default. For example, if the
        // key holds a String, getInt throws ClassCastException, which is caught, and defValue is
        // returned.
        int ret = defValue;
        try {
            ret = mSharedPreferences.get().getInt(configKey, defValue);
        } catch (Exception e) {
            // Catching Exception also covers a failure raised by the supplier itself on first
            // access. Any such failure is logged rather than propagated.
            handleReadException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public float getFloatConfig(final String configKey, final float defValue) {
        float ret = defValue;
        try {
            // Follows the same fallback as getIntConfig: a missing key or a key stored under
            // another type yields defValue.
            ret = mSharedPreferences.get().getFloat(configKey, defValue);
        } catch (Exception e) {
            handleReadException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public long getLongConfig(final String configKey, final long defValue) {
        long ret = defValue;
        try {
            ret = mSharedPreferences.get().getLong(configKey, defValue);
        } catch (Exception e) {
            handleReadException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public boolean getBooleanConfig(final String configKey, final boolean defValue) {
        boolean ret = defValue;
        try {
            ret = mSharedPreferences.get().getBoolean(configKey, defValue);
        } catch (Exception e) {
            handleReadException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public String getStringConfig(final String configKey, final String defValue) {
        String ret = defValue;
        try {
            // A null defValue gives null back when the key is absent or the read fails.
            ret = mSharedPreferences.get().getString(configKey, defValue);
        } catch (Exception e) {
            handleReadException(e, configKey, defValue);
        }
        return ret;
    }

    @Override
    public void setIntConfig(final String configKey, final String value) {
        try {
            // parseInt throws NumberFormatException for null, empty, non-numeric or out-of-range
            // text such as "2147483648". The error is logged and nothing is stored.
            setIntConfig(configKey, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setIntConfig(final String configKey, final int value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so each setter call is its own separate commit.
        final SharedPreferences.Editor editor =  mSharedPreferences.get().edit();
        editor.putInt(configKey, value);
        editor.apply();
    }

    @Override
    public void setFloatConfig(final String configKey, final String value) {
        try {
            // For example, "1.5" stores 1.5f, while "abc" is logged and leaves the stored value
            // unchanged.
            setFloatConfig(configKey, Float.parseFloat(value));
        } catch (NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setFloatConfig(final String configKey, final float value) {
        final SharedPreferences.Editor editor =  mSharedPreferences.get().edit();
        editor.putFloat(configKey, value);
        editor.apply();
    }

    @Override
    public void setLongConfig(final String configKey, final String value) {
        try {
            // Text beyond the long range, such as "9223372036854775808", is rejected by parseLong
            // and logged.
            setLongConfig(configKey, Long.parseLong(value));
        } catch (NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setLongConfig(final String configKey, final long value) {
        final SharedPreferences.Editor editor =  mSharedPreferences.get().edit();
        editor.putLong(configKey, value);
        editor.apply();
    }

    @Override
    public void setBooleanConfig(final String configKey, final String value) {
        try {
            // parseBoolean yields true only for "true" in any letter case. Any other text,
            // including "yes" or null, stores false.
            setBooleanConfig(configKey, Boolean.parseBoolean(value));
        } catch (NumberFormatException e) {
            handleWriteException(e, configKey);
        }
    }

    @Override
    public void setBooleanConfig(final String configKey, final boolean value) {
        final SharedPreferences.Editor editor =  mSharedPreferences.get().edit();
        editor.putBoolean(configKey, value);
        editor.apply();
    }

    @Override
    public void setStringConfig(final String configKey, final String value) {
        final SharedPreferences.Editor editor =  mSharedPreferences.get().edit();
        editor.putString(configKey, value);
        editor.apply();
    }

    @Override
    public void remove(final String configKey) {
        final SharedPreferences.Editor editor =  mSharedPreferences.get().edit();
        // After removal, each getter returns the caller's default for this key.
        editor.remove(configKey);
        editor.apply();
    }

    /**
     * @param t {@link Throwable} that occurred while reading Shared Preferences
     * @param configKey the value that we tried to read from SharedPreferences
     * @param defValue the value that was returned
     */
    private void handleReadException(final Throwable t, final String configKey, final Object defValue) {
        // The message embeds toString(), so it names the supplier behind this editor.
        Log.e(getClass().getSimpleName(), String.format(
                    "Exception %s caught in %s while reading secure storage for key=[%s]." + " Returning defaultValue=[%s].",
                    t.getLocalizedMessage(),
                    this,
                    configKey,
                    defValue));
    }

    /**
     * @param t {@link Throwable} that occurred while writing Shared Preferences
     * @param configKey the value that we tried to write to SharedPreferences
     */
    private void handleWriteException(final Throwable t, final String configKey) {
        Log.e(getClass().getSimpleName(), String.format(
                    "Exception %s caught in %s while writing secure storage for key=[%s].",
                    t.getLocalizedMessage(),
                    this,
                    configKey));
    }

    @Override
    public String toString() {
        // This formats the supplier wrapper without calling get(), so logging never forces the
        // preferences to load.
        return String.format("Prefs[%s]", mSharedPreferences);
    }
}
