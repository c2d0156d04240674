package com.amazon.avod.client.views.dynamic.home;

import com.amazon.avod.util.Config;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<HomeMemoryCacheConfig>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * - Injecting the Binding constructor
 * - Delegating to the Binding for injecting members
 * - supporting overrides
 */
public final class HomeMemoryCacheConfig$$InjectAdapter extends Binding<HomeMemoryCacheConfig> implements Provider<HomeMemoryCacheConfig> {
  private Binding<Config> config;

  public HomeMemoryCacheConfig$$InjectAdapter() {
    super("com.amazon.avod.client.views.dynamic.home.HomeMemoryCacheConfig", "members/com.amazon.avod.client.views.dynamic.home.HomeMemoryCacheConfig", false, HomeMemoryCacheConfig.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", HomeMemoryCacheConfig.class, getClass().getClassLoader());
  }

  /**
   * Used internally sub-graph bindings/providers to indicate dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public HomeMemoryCacheConfig get() {
    HomeMemoryCacheConfig result = new HomeMemoryCacheConfig(config.get());
    return result;
  }

}
