package com.amazon.avod.guice;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.ConfigManager;

import dagger.Provides;

/**
 * Dagger module for the configuration, user configuration and configuration manager classes.
 */
@dagger.Module (library=true)
public class ConfigModule_Dagger {

    /**
     * @return Config singleton
     */
    @Provides
    public Config provideConfig() {
        // Each provider delegates to getInstance() instead of constructing, so how long an
        // instance lives is set by that accessor, not by Dagger scoping.
        return Config.getInstance();
    }
    
    /**
     * @return UserConfig singleton
     */
    @Provides
    public UserConfig provideUserConfig() {
        return UserConfig.getInstance();
    }

    /**
     * @return ConfigManager singleton
     */
    @Provides
    public ConfigManager provideConfigManager() {
        return ConfigManager.getInstance();
    }
}
