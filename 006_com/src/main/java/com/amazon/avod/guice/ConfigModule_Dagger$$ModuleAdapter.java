/*
 * Registers bindings in Dagger's object graph that hand out the Config, UserConfig and
 * ConfigManager instances returned by ConfigModule_Dagger's provider methods. getBindings adds one
 * adapter per type, keyed by the type's fully qualified name. Each adapter's get calls the
 * matching module method on the module instance passed in. None of the adapters declares
 * dependencies, so none needs a linking step before get.
 */
package com.amazon.avod.guice;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.ConfigManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class ConfigModule_Dagger$$ModuleAdapter extends ModuleAdapter<ConfigModule_Dagger> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ConfigModule_Dagger$$ModuleAdapter() {
    // The arguments mark the module as not overriding other bindings, as complete (every
    // dependency resolvable within it) and as a library module, so bindings nobody requests are
    // not reported.
    super(ConfigModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public ConfigModule_Dagger newModule() {
    return new ConfigModule_Dagger();
  }

  @Override
  public void getBindings(BindingsGroup map, ConfigModule_Dagger module) {
    // These key strings must match exactly the keys requested elsewhere in the graph, since
    // lookups are by string and not by class.
    map.contributeProvidesBinding("com.amazon.avod.util.Config", new ProvideConfigProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.config.UserConfig", new ProvideUserConfigProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.util.ConfigManager", new ProvideConfigManagerProvidesAdapter(module));
  }

  public static final class ProvideConfigManagerProvidesAdapter extends ProvidesBinding<ConfigManager> implements Provider<ConfigManager> {
    private final ConfigModule_Dagger module;

    public ProvideConfigManagerProvidesAdapter(ConfigModule_Dagger module) {
      // The false argument leaves the binding unscoped, so each get calls provideConfigManager
      // again; sharing comes only from that method returning ConfigManager.getInstance().
      super("com.amazon.avod.util.ConfigManager", false, "com.amazon.avod.guice.ConfigModule_Dagger", "provideConfigManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConfigManager get() {
      return module.provideConfigManager();
    }
  }

  public static final class ProvideUserConfigProvidesAdapter extends ProvidesBinding<UserConfig> implements Provider<UserConfig> {
    private final ConfigModule_Dagger module;

    public ProvideUserConfigProvidesAdapter(ConfigModule_Dagger module) {
      super("com.amazon.avod.config.UserConfig", false, "com.amazon.avod.guice.ConfigModule_Dagger", "provideUserConfig");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public UserConfig get() {
      return module.provideUserConfig();
    }
  }

  public static final class ProvideConfigProvidesAdapter extends ProvidesBinding<Config> implements Provider<Config> {
    private final ConfigModule_Dagger module;

    public ProvideConfigProvidesAdapter(ConfigModule_Dagger module) {
      super("com.amazon.avod.util.Config", false, "com.amazon.avod.guice.ConfigModule_Dagger", "provideConfig");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Config get() {
      return module.provideConfig();
    }
  }
}
