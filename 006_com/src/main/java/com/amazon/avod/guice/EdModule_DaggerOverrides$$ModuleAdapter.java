/*
 * Registers the two bindings of EdModule_DaggerOverrides with a Dagger 1 graph. ScreenModeProvider
 * is built directly by the module, while L2CacheHelper is whatever the graph provides for
 * PredictiveCacheHelper. The adapter marks the module as overriding, so its keys take precedence
 * over same-key bindings from ordinary modules. It can create the module itself through newModule
 * because the module has a no-arg constructor.
 */
package com.amazon.avod.guice;

import com.amazon.avod.playbackclient.whispercache.L2CacheHelper;
import com.amazon.avod.playbackclient.windows.ScreenModeProvider;
import com.amazon.avod.predictivecache.PredictiveCacheHelper;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class EdModule_DaggerOverrides$$ModuleAdapter extends ModuleAdapter<EdModule_DaggerOverrides> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public EdModule_DaggerOverrides$$ModuleAdapter() {
    // The fourth argument, true, is the overrides flag, while complete false and library true
    // mirror the module annotation.
    super(EdModule_DaggerOverrides.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
  }

  /**
   * Lets the graph instantiate this module when another module includes it, as EdModule_Dagger
   * does.
   */
  @Override public EdModule_DaggerOverrides newModule() {
    return new EdModule_DaggerOverrides();
  }

  @Override public void getBindings(BindingsGroup map, EdModule_DaggerOverrides module) {
    map.contributeProvidesBinding("com.amazon.avod.playbackclient.windows.ScreenModeProvider", new ProvideScreenModeProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.playbackclient.whispercache.L2CacheHelper", new ProvideL2CacheHelperProvidesAdapter(module));
  }

  public static final class ProvideScreenModeProviderProvidesAdapter extends ProvidesBinding<ScreenModeProvider> implements Provider<ScreenModeProvider> {
    private final EdModule_DaggerOverrides module;

    public ProvideScreenModeProviderProvidesAdapter(EdModule_DaggerOverrides module) {
      super("com.amazon.avod.playbackclient.windows.ScreenModeProvider", false, "com.amazon.avod.guice.EdModule_DaggerOverrides", "provideScreenModeProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public ScreenModeProvider get() {
      return module.provideScreenModeProvider();
    }
  }

  public static final class ProvideL2CacheHelperProvidesAdapter extends ProvidesBinding<L2CacheHelper> implements Provider<L2CacheHelper> {
    private final EdModule_DaggerOverrides module;
    /**
     * This field is set in attach, so get relies on the linker having called attach first.
     */
    private Binding<PredictiveCacheHelper> helper;

    public ProvideL2CacheHelperProvidesAdapter(EdModule_DaggerOverrides module) {
      super("com.amazon.avod.playbackclient.whispercache.L2CacheHelper", false, "com.amazon.avod.guice.EdModule_DaggerOverrides", "provideL2CacheHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      helper = (Binding<PredictiveCacheHelper>) linker.requestBinding("com.amazon.avod.predictivecache.PredictiveCacheHelper", EdModule_DaggerOverrides.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports PredictiveCacheHelper so graph validation can confirm it is bound.
      getBindings.add(helper);
    }

    @Override public L2CacheHelper get() {
      // Passes the resolved helper to the module, which returns it as the L2CacheHelper.
      return module.provideL2CacheHelper(helper.get());
    }
  }
}
