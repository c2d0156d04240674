package com.amazon.avod.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.media.TimeSpan;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Settings of the PlayReady DRM client.
 */
public class PlayReadyConfig extends ServerConfigBase {
    private static class SingletonHolder {
        private static final PlayReadyConfig INSTANCE = new PlayReadyConfig();
    }

    public static PlayReadyConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    PlayReadyConfig() {
    }

    private final ConfigurationValue<Long> mCallTimeoutMillis =
            newLongConfigValue("playReadyCallTimeoutMillis", TimeUnit.SECONDS.toMillis(30));
    private final ConfigurationValue<Set<String>> mErrorsToSuggestDrmResetFor =
            newStringSetConfigValue("playReadyErrorsToSuggestDrmResetFor", "", ",");

    /**
     * @return how long a call into the DRM client may take
     */
    @Nonnull
    public TimeSpan getCallTimeout() {
        return new TimeSpan(TimeUnit.MILLISECONDS.toNanos(mCallTimeoutMillis.getValue()));
    }

    /**
     * @return the names of the PlayReady errors after which the user is told to reset the DRM store
     */
    @Nonnull
    public Set<String> getErrorsToSuggestDrmResetFor() {
        return mErrorsToSuggestDrmResetFor.getValue();
    }
}
