/*
 * Registers the override module's one binding, which maps DrmFramework to
 * SoftwarePlayReadyDrmFramework. The adapter is built with overrides set to true. In a graph that
 * also holds DrmModule_Dagger, this binding takes the place of the one mapping DrmFramework to
 * AndroidDrmFramework. As with the other adapters, attach resolves the concrete framework's
 * binding, getDependencies reports it for graph validation, and get() passes the resolved instance
 * to providesDrmFramework.
 */
package com.amazon.avod.drm;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class SoftwareDrmModule_Dagger$SoftwareDrmOverride_Dagger$$ModuleAdapter extends ModuleAdapter<SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public SoftwareDrmModule_Dagger$SoftwareDrmOverride_Dagger$$ModuleAdapter() {
    // Unlike the other two module adapters, the fourth argument, overrides, is true. This lets
    // this module's DrmFramework binding replace a non-override binding for the same key.
    super(SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true);
  }

  @Override public SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger newModule() {
    return new SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger();
  }

  @Override public void getBindings(BindingsGroup map, SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.drm.DrmFramework", new ProvidesDrmFrameworkProvidesAdapter(module));
  }

  /**
   * A {@code Provides} method for {@link SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger#providesDrmFramework(SoftwarePlayReadyDrmFramework)}.
   */
  public static final class ProvidesDrmFrameworkProvidesAdapter extends ProvidesBinding<DrmFramework> implements Provider<DrmFramework> {
    private final SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger module;
    /**
     * Set in attach. get() reads it to produce the DrmFramework that consumers receive.
     */
    private Binding<SoftwarePlayReadyDrmFramework> framework;

    public ProvidesDrmFrameworkProvidesAdapter(SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger module) {
      // Singleton, like the DrmFramework binding it replaces, so consumers share one instance per
      // graph.
      super("com.amazon.avod.drm.DrmFramework", true, "com.amazon.avod.drm.SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger", "providesDrmFramework");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      framework = (Binding<SoftwarePlayReadyDrmFramework>) linker.requestBinding("com.amazon.avod.drm.SoftwarePlayReadyDrmFramework", SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(framework);
    }

    @Override public DrmFramework get() {
      return module.providesDrmFramework(framework.get());
    }
  }
}
