/*
 * Lets Dagger build OwnershipSensitiveMemoryCacheConfig from a single Config binding. attach looks
 * that binding up through the linker, getDependencies reports it, and get passes its value to the
 * @Inject constructor.
 */
package com.amazon.avod.provider.module.impl;

import com.amazon.avod.util.Config;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is used internally by dagger to inject the required dependencies.
 */
public final class OwnershipSensitiveMemoryCacheConfig$$InjectAdapter extends Binding<OwnershipSensitiveMemoryCacheConfig> implements Provider<OwnershipSensitiveMemoryCacheConfig> {
  private Binding<Config> config;

  public OwnershipSensitiveMemoryCacheConfig$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get() builds a new config object and
    // parses Config's JSON again.
    super("com.amazon.avod.provider.module.impl.OwnershipSensitiveMemoryCacheConfig", "members/com.amazon.avod.provider.module.impl.OwnershipSensitiveMemoryCacheConfig", false, OwnershipSensitiveMemoryCacheConfig.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", OwnershipSensitiveMemoryCacheConfig.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
  }

  @Override
  public OwnershipSensitiveMemoryCacheConfig get() {
    OwnershipSensitiveMemoryCacheConfig result = new OwnershipSensitiveMemoryCacheConfig(config.get());
    return result;
  }

}
