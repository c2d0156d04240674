package amazon.android.config;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Base class of config objects whose values come from the server: the factory methods without
 * a {@link ConfigType} make {@link ConfigType#SERVER} values.
 */
public abstract class ServerConfigBase extends ConfigBase {
    protected ServerConfigBase() {
        this(null);
    }

    /**
     * @param namespace Namespace prefix for this entity's internal values. Can be null.
     */
    protected ServerConfigBase(@Nullable final String namespace) {
        super(namespace);
    }

    protected final ConfigurationValue<String> newStringConfigValue(final String key, final String defaultValue) {
        return newStringConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    protected final ConfigurationValue<Integer> newIntConfigValue(final String key, final int defaultValue) {
        return newIntConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    protected final ConfigurationValue<Long> newLongConfigValue(final String key, final long defaultValue) {
        return newLongConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    protected final ConfigurationValue<Float> newFloatConfigValue(final String key, final float defaultValue) {
        return newFloatConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    protected final ConfigurationValue<Boolean> newBooleanConfigValue(final String key, final boolean defaultValue) {
        return newBooleanConfigValue(key, defaultValue, ConfigType.SERVER);
    }

    protected final ConfigurationValue<Set<String>> newStringSetConfigValue(final String key, final String defaultValue,
            final String splitter) {
        return newStringSetConfigValue(key, defaultValue, splitter, ConfigType.SERVER);
    }

    protected final <T extends Enum<T>> ConfigurationValue<T> newEnumConfigValue(final String key, final T defaultValue) {
        return newEnumConfigValue(key, defaultValue, ConfigType.SERVER);
    }
}
