package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link ConfigurationValue} holding a set of strings, stored as one string whose items are
 * separated by a splitter (for example "a,b,c" with ","). Items are trimmed; empty items are
 * dropped.
 */
public final class StringSetConfigurationValue extends ConfigurationValue<Set<String>> {
    private final String mSplitter;

    public StringSetConfigurationValue(@Nonnull final String key, @Nullable final String defaultValue,
            @Nonnull final ConfigEditor configEditor, @Nonnull final String splitter) {
        super(key, split(defaultValue, Preconditions.checkNotNull(splitter, "splitter")), configEditor);
        mSplitter = splitter;
    }

    @Override
    public Set<String> getValue(@Nullable final Set<String> defaultValue) {
        final String stored = getConfigEditor().getStringConfig(getKey(), null);
        return stored == null ? defaultValue : split(stored, mSplitter);
    }

    @Override
    protected void storeValue(@Nonnull final Set<String> value) {
        getConfigEditor().setStringConfig(getKey(), Joiner.on(mSplitter).join(value));
    }

    @Override
    protected void storeValueString(@Nonnull final String value) {
        getConfigEditor().setStringConfig(getKey(), value);
    }

    @Nullable
    private static Set<String> split(@Nullable final String value, @Nonnull final String splitter) {
        if (value == null) {
            return null;
        }
        return ImmutableSet.copyOf(Splitter.on(splitter).trimResults().omitEmptyStrings().split(value));
    }
}
