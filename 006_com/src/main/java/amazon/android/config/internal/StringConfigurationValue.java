package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding a String.
 */
public final class StringConfigurationValue extends ConfigurationValue<String> {
    public StringConfigurationValue(@Nonnull final String key, @Nullable final String defaultValue,
            @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, configEditor);
    }

    @Override
    public String getValue(@Nullable final String defaultValue) {
        return getConfigEditor().getStringConfig(getKey(), defaultValue);
    }

    @Override
    protected void storeValue(@Nonnull final String value) {
        getConfigEditor().setStringConfig(getKey(), value);
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setStringConfig(getKey(), value);
    }
}
