package amazon.android.config;

import amazon.android.config.internal.BooleanConfigurationValue;
import amazon.android.config.internal.ConfigEditorFactory;
import amazon.android.config.internal.EnumConfigurationValue;
import amazon.android.config.internal.FloatConfigurationValue;
import amazon.android.config.internal.IntegerConfigurationValue;
import amazon.android.config.internal.LongConfigurationValue;
import amazon.android.config.internal.StringConfigurationValue;
import amazon.android.config.internal.StringSetConfigurationValue;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Base class which all config objects can extend from.
 */
public abstract class ConfigBase {
    /**
     * Map of Configuration Value instances. Key is the path for that value.
     */
    private final Map<String, ConfigurationValue<?>> mConfigurationValues;

    /**
     * Creation factory for all configuration values.
     */
    private final ConfigEditorFactory mEditorFactory;

    /**
     * Name space of the configuration value.
     */
    private final String mNamespace;

    /**
     * @param namespace Namespace prefix for this entity. Can be null.
     */
    protected ConfigBase(@Nullable final String namespace) {
        // Delegates to the shared factory singleton, so every config object created this way reads
        // through the same three editors.
        this(namespace, ConfigEditorFactory.getInstance());
    }

    /**
     * For test classes to override the default {@link amazon.android.config.internal.ConfigEditorFactory}.
     */
    @VisibleForTesting
    ConfigBase(final String namespace, final ConfigEditorFactory factory) {
        // A null namespace becomes "", so an INTERNAL key "foo" is stored as ":foo" rather than
        // "null:foo".
        mNamespace = namespace == null ? "" : namespace;
        // Keyed by the full config key. Registering the same full key twice replaces the earlier
        // entry, so getValue and updateEntry then reach only the newest value object.
        mConfigurationValues = Maps.newHashMap();
        mEditorFactory = factory;
    }

    /**
     * Factory method for creating a properly configured {@link StringConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link StringConfigurationValue}
     */
    protected final ConfigurationValue<String> newStringConfigValue(final String key, final String defaultValue, final ConfigType type) {
        // The key is computed once and used for both the stored preference and the map entry.
        // Lookups through getValue and updateEntry must therefore pass the full, possibly prefixed
        // key.
        final String configKey = getConfigKey(key, type);
        final StringConfigurationValue configValue = new StringConfigurationValue(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type));
        // Overwrites any value already registered under this full key.
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * Factory method for creating a properly configured {@link IntegerConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link IntegerConfigurationValue}
     */
    protected final ConfigurationValue<Integer> newIntConfigValue(final String key, final int defaultValue, final ConfigType type) {
        final String configKey = getConfigKey(key, type);
        final IntegerConfigurationValue configValue = new IntegerConfigurationValue(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type));
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * Factory method for creating a properly configured {@link LongConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link LongConfigurationValue}
     */
    protected final ConfigurationValue<Long> newLongConfigValue(final String key, final long defaultValue, final ConfigType type) {
        final String configKey = getConfigKey(key, type);
        final LongConfigurationValue configValue = new LongConfigurationValue(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type));
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * Factory method for creating a properly configured {@link FloatConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link FloatConfigurationValue}
     */
    protected final ConfigurationValue<Float> newFloatConfigValue(final String key, final float defaultValue, final ConfigType type) {
        final String configKey = getConfigKey(key, type);
        final FloatConfigurationValue configValue = new FloatConfigurationValue(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type));
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * Factory method for creating a properly configured {@link BooleanConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link BooleanConfigurationValue}
     */
    protected final ConfigurationValue<Boolean> newBooleanConfigValue(final String key, final boolean defaultValue, final ConfigType type) {
        final String configKey = getConfigKey(key, type);
        final BooleanConfigurationValue configValue = new BooleanConfigurationValue(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type));
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * Factory method for creating a properly configured {@link StringSetConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link StringSetConfigurationValue}
     */
    protected final ConfigurationValue<Set<String>> newStringSetConfigValue(final String key, final String defaultValue, final String splitter, final ConfigType type) {
        final String configKey = getConfigKey(key, type);
        // Unlike the other factories, the default is a single string, and the splitter is passed
        // alongside it.
        final StringSetConfigurationValue configValue = new StringSetConfigurationValue(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type),
                splitter);
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * Factory method for creating a properly configured {@link EnumConfigurationValue} that
     * will automatically append the sub namespace.
     *
     * @return a new {@link EnumConfigurationValue}
     */
    protected final <T extends Enum<T>> ConfigurationValue<T> newEnumConfigValue(final String key, final T defaultValue, final ConfigType type) {
        final String configKey = getConfigKey(key, type);
        final EnumConfigurationValue<T> configValue = new EnumConfigurationValue<>(
                configKey,
                defaultValue,
                mEditorFactory.getConfigEditor(type));
        mConfigurationValues.put(configKey, configValue);
        return configValue;
    }

    /**
     * @param configKey key for config value
     * @param type internal, server, or user config
     * @return the full config key
     */
    private final String getConfigKey(final String configKey, final ConfigType type) {
        // Only INTERNAL keys get the namespace prefix. For example, namespace "player" with key
        // "volume" gives "player:volume". SERVER and USER keys are used as given, so two config
        // objects that use the same SERVER or USER key share one preference entry.
        return type == ConfigType.INTERNAL ? String.format("%s:%s", mNamespace, configKey) : configKey;
    }

    /**
     * Returns null when nothing is registered under the key. The key must include the namespace
     * prefix for INTERNAL values.
     */
    @VisibleForTesting
    public final Object getValue(final String key) {
        final ConfigurationValue<?> config = mConfigurationValues.get(key);
        return config != null ? config.getValue() : null;
    }

    /**
     * Updates the value for the given {@link ConfigurationValue} in this collection.
     * The supplied value must be a parseable object for that configuration type.
     * @param key the full literal path of the configured value
     * @param value object to set
     */
    protected void updateEntry(final String key, final String value) {
        // Keys with no registered value are ignored without any error.
        final ConfigurationValue<?> config = mConfigurationValues.get(key);
        if (config != null) {
            config.updateValueString(value);
        }
    }
}
