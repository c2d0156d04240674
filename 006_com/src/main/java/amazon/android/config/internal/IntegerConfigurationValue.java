package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding an Integer.
 */
public final class IntegerConfigurationValue extends ConfigurationValue<Integer> {
    public IntegerConfigurationValue(@Nonnull final String key, @Nullable final Integer defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, configEditor);
    }

    @Override
    public Integer getValue(@Nullable final Integer defaultValue) {
        if (defaultValue == null) {
            // Without a default to hand to the editor, answer null for a missing key.
            return isValueSet() ? getConfigEditor().getIntConfig(getKey(), 0) : null;
        }
        return getConfigEditor().getIntConfig(getKey(), defaultValue);
    }

    @Override
    protected void storeValue(@Nonnull final Integer value) {
        getConfigEditor().setIntConfig(getKey(), value);
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setIntConfig(getKey(), value);
    }
}
