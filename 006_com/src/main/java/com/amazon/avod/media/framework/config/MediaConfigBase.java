package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Base class of the media framework's configuration objects. Its values come from the server
 * config; it adds durations and semicolon separated string sets to the value types of
 * {@link ServerConfigBase}.
 */
public abstract class MediaConfigBase extends ServerConfigBase {
    private static final String SEMICOLON_DELIMITER = ";";

    protected MediaConfigBase() {
        super();
    }

    /**
     * Makes a duration value stored as a whole number of {@code unit}.
     *
     * @param key The config key.
     * @param defaultValue The duration used when nothing is configured.
     * @param unit The unit the stored number is counted in.
     */
    protected final TimeConfigurationValue newTimeConfigurationValue(@Nonnull final String key,
            @Nonnull final TimeSpan defaultValue, @Nonnull final TimeUnit unit) {
        Preconditions.checkNotNull(defaultValue, "defaultValue");
        final long defaultInUnit = unit.convert(defaultValue.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
        return new TimeConfigurationValue(newLongConfigValue(key, defaultInUnit), unit);
    }

    /**
     * Makes a string set value whose stored text separates the entries with semicolons.
     */
    protected final ConfigurationValue<Set<String>> newSemicolonDelimitedStringSetConfigurationValue(
            @Nonnull final String key, @Nonnull final String defaultValue) {
        return newStringSetConfigValue(key, defaultValue, SEMICOLON_DELIMITER);
    }
}
