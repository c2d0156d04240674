package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding a Float.
 */
public final class FloatConfigurationValue extends ConfigurationValue<Float> {
    public FloatConfigurationValue(@Nonnull final String key, @Nullable final Float defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, configEditor);
    }

    @Override
    public Float getValue(@Nullable final Float defaultValue) {
        if (defaultValue == null) {
            // Without a default to hand to the editor, answer null for a missing key.
            return isValueSet() ? getConfigEditor().getFloatConfig(getKey(), 0f) : null;
        }
        return getConfigEditor().getFloatConfig(getKey(), defaultValue);
    }

    @Override
    protected void storeValue(@Nonnull final Float value) {
        getConfigEditor().setFloatConfig(getKey(), value);
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setFloatConfig(getKey(), value);
    }
}
