package com.amazon.avod.client.views.dynamic;

import com.amazon.avod.util.Config;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<BrowseMemoryCacheConfig>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * - Injecting the Binding constructor
 * - Delegating to the Binding for injecting members
 * - supporting overrides
 */
public final class BrowseMemoryCacheConfig$$InjectAdapter extends Binding<BrowseMemoryCacheConfig> implements Provider<BrowseMemoryCacheConfig> {
  private Binding<Config> config;

  public BrowseMemoryCacheConfig$$InjectAdapter() {
    // Provision key and members key for this class. False marks the binding as not a singleton, so
    // each get() builds a new instance and reparses the JSON.
    super("com.amazon.avod.client.views.dynamic.BrowseMemoryCacheConfig", "members/com.amazon.avod.client.views.dynamic.BrowseMemoryCacheConfig", false, BrowseMemoryCacheConfig.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Config must be bound under exactly this key. get() dereferences the binding stored here, so
    // attach must run before get().
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", BrowseMemoryCacheConfig.class, getClass().getClassLoader());
  }

  /**
   * Used internally sub-graph bindings/providers to indicate dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring Config here makes the graph link it before this binding is used.
    getBindings.add(config);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public BrowseMemoryCacheConfig get() {
    BrowseMemoryCacheConfig result = new BrowseMemoryCacheConfig(config.get());
    return result;
  }

}
