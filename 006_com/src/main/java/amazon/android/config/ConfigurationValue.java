package amazon.android.config;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One typed configuration value, stored under its key through a {@link ConfigEditor}. Made by
 * the factory methods of {@link ConfigBase}.
 *
 * @param <T> the type of the value
 */
public abstract class ConfigurationValue<T> {
    private final String mKey;
    private final T mDefaultValue;
    private final ConfigEditor mConfigEditor;

    /**
     * @param key the full key the value is stored under
     * @param defaultValue the value read when nothing is stored
     * @param configEditor the editor of the preference file that holds the value
     */
    protected ConfigurationValue(@Nonnull final String key, @Nullable final T defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        mKey = Preconditions.checkNotNull(key, "key");
        mDefaultValue = defaultValue;
        mConfigEditor = Preconditions.checkNotNull(configEditor, "configEditor");
    }

    /**
     * @return the full key the value is stored under
     */
    @Nonnull
    public final String getKey() {
        return mKey;
    }

    /**
     * @return the value read when nothing is stored
     */
    @Nullable
    public final T getDefaultValue() {
        return mDefaultValue;
    }

    @Nonnull
    protected final ConfigEditor getConfigEditor() {
        return mConfigEditor;
    }

    /**
     * @return the stored value, or the default given at creation if nothing is stored
     */
    public T getValue() {
        return getValue(mDefaultValue);
    }

    /**
     * @param defaultValue the value to answer when nothing is stored
     * @return the stored value, or defaultValue if nothing is stored
     */
    public abstract T getValue(@Nullable T defaultValue);

    /**
     * Stores a new value. A null value removes the stored one, so the default applies again.
     *
     * @param value the value to store
     */
    public final void updateValue(@Nullable final T value) {
        if (value == null) {
            mConfigEditor.remove(mKey);
        } else {
            storeValue(value);
        }
    }

    /**
     * Stores a new value given as text. A null value removes the stored one.
     *
     * @param value the text form of the value
     */
    public final void updateValueString(@Nullable final String value) {
        if (value == null) {
            mConfigEditor.remove(mKey);
        } else {
            storeValueString(value);
        }
    }

    /**
     * @return true if a value is stored under the key
     */
    public final boolean isValueSet() {
        return mConfigEditor.getSharedPreferences().contains(mKey);
    }

    protected abstract void storeValue(@Nonnull T value);

    protected abstract void storeValueString(@Nonnull String value);

    @Override
    public String toString() {
        return String.format("%s[%s]", getClass().getSimpleName(), mKey);
    }
}
