package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding a Long.
 */
public final class LongConfigurationValue extends ConfigurationValue<Long> {
    public LongConfigurationValue(@Nonnull final String key, @Nullable final Long defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, configEditor);
    }

    @Override
    public Long getValue(@Nullable final Long defaultValue) {
        if (defaultValue == null) {
            // Without a default to hand to the editor, answer null for a missing key.
            return isValueSet() ? getConfigEditor().getLongConfig(getKey(), 0L) : null;
        }
        return getConfigEditor().getLongConfig(getKey(), defaultValue);
    }

    @Override
    protected void storeValue(@Nonnull final Long value) {
        getConfigEditor().setLongConfig(getKey(), value);
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setLongConfig(getKey(), value);
    }
}
