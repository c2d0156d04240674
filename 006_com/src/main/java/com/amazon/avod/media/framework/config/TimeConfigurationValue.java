package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A configured duration. The value is stored as a whole number of the given {@link TimeUnit}, so
 * "cache_TimeToLiveDays" holds days while the code reads a {@link TimeSpan}.
 */
public class TimeConfigurationValue {
    private final ConfigurationValue<Long> mValue;
    private final TimeUnit mUnit;

    /**
     * @param value The stored value, counted in {@code unit}.
     * @param unit The unit the stored value is counted in.
     */
    public TimeConfigurationValue(@Nonnull final ConfigurationValue<Long> value, @Nonnull final TimeUnit unit) {
        mValue = Preconditions.checkNotNull(value, "value");
        mUnit = Preconditions.checkNotNull(unit, "unit");
    }

    /**
     * @return The configured duration.
     */
    @Nonnull
    public TimeSpan getValue() {
        return TimeSpan.fromMilliseconds(mUnit.toMillis(mValue.getValue()));
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", mValue, mUnit);
    }
}
