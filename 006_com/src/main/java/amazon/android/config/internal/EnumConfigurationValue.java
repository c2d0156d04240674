package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding a constant of an enum, stored by its name.
 *
 * @param <T> the enum type
 */
public final class EnumConfigurationValue<T extends Enum<T>> extends ConfigurationValue<T> {
    private final Class<T> mEnumClass;

    /**
     * @param defaultValue the default constant; it also gives the enum type, so it can't be null
     */
    public EnumConfigurationValue(@Nonnull final String key, @Nonnull final T defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        super(key, Preconditions.checkNotNull(defaultValue, "defaultValue"), configEditor);
        mEnumClass = defaultValue.getDeclaringClass();
    }

    @Override
    public T getValue(@Nullable final T defaultValue) {
        final String name = getConfigEditor().getStringConfig(getKey(), null);
        if (name == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(mEnumClass, name);
        } catch (final IllegalArgumentException e) {
            DLog.warnf("Unknown %s value '%s' for key %s; using %s", mEnumClass.getSimpleName(), name, getKey(),
                    defaultValue);
            return defaultValue;
        }
    }

    @Override
    protected void storeValue(@Nonnull final T value) {
        getConfigEditor().setStringConfig(getKey(), value.name());
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setStringConfig(getKey(), value);
    }
}
