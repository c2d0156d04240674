package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding a Boolean.
 */
public final class BooleanConfigurationValue extends ConfigurationValue<Boolean> {
    public BooleanConfigurationValue(@Nonnull final String key, @Nullable final Boolean defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, configEditor);
    }

    @Override
    public Boolean getValue(@Nullable final Boolean defaultValue) {
        if (defaultValue == null) {
            // Without a default to hand to the editor, answer null for a missing key.
            return isValueSet() ? getConfigEditor().getBooleanConfig(getKey(), false) : null;
        }
        return getConfigEditor().getBooleanConfig(getKey(), defaultValue);
    }

    @Override
    protected void storeValue(@Nonnull final Boolean value) {
        getConfigEditor().setBooleanConfig(getKey(), value);
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setBooleanConfig(getKey(), value);
    }
}
