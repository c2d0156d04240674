package com.amazon.avod.graphics.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Server configuration for Tate threading settings.
 */
public class TateThreadingConfiguration extends ServerConfigBase {
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final TateThreadingConfiguration INSTANCE = new TateThreadingConfiguration();

    /**
     * Falls back to 10 threads when the server config supplies no value under this key.
     */
    private final ConfigurationValue<Integer> mMaxThreadsInPool = newIntConfigValue("threading_MaxThreadsInPool", 10);

    /**
     * Singleton.
     */
    public static TateThreadingConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Private to enforce singleton.
     */
    private TateThreadingConfiguration() { }

    /**
     * Return maximum number of threads in the Tate ThreadPool.
     */
    public int getMaxThreadsInPool() {
        return mMaxThreadsInPool.getValue();
    }
}
