/*
 * Lets Dagger construct HomeWatchlistSectionModule. attach looks up a binding for each of the
 * three constructor dependencies through the linker. getDependencies reports those same bindings
 * so the graph can check and link them. get reads a value from each binding and calls the injected
 * constructor. attach must run before get, because the binding fields stay null until it does.
 */
package com.amazon.avod.provider.module.impl;

import android.content.Context;

import com.amazon.avod.service.GetWatchlistDetailsServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is used internally by dagger to inject the required dependencies.
 */
public final class HomeWatchlistSectionModule$$InjectAdapter extends Binding<HomeWatchlistSectionModule> implements Provider<HomeWatchlistSectionModule> {
  private Binding<Context> appContext;
  private Binding<OwnershipSensitiveMemoryCacheConfig> memoryCacheConfig;
  private Binding<GetWatchlistDetailsServiceClient> getWatchlistDetailsServiceClient;

  public HomeWatchlistSectionModule$$InjectAdapter() {
    // The first key is the one the module is provided under and the second is its
    // members-injection key; true marks the binding as a singleton, matching the @Singleton
    // annotation on the class.
    super("com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule", "members/com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule", true, HomeWatchlistSectionModule.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified type name; the module class is passed as the requirer so a
    // missing binding can be traced back to it.
    appContext = (Binding<Context>) linker.requestBinding("android.content.Context", HomeWatchlistSectionModule.class, getClass().getClassLoader());
    memoryCacheConfig = (Binding<OwnershipSensitiveMemoryCacheConfig>) linker.requestBinding("com.amazon.avod.provider.module.impl.OwnershipSensitiveMemoryCacheConfig", HomeWatchlistSectionModule.class, getClass().getClassLoader());
    getWatchlistDetailsServiceClient = (Binding<GetWatchlistDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetWatchlistDetailsServiceClient", HomeWatchlistSectionModule.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appContext);
    getBindings.add(memoryCacheConfig);
    getBindings.add(getWatchlistDetailsServiceClient);
  }

  @Override
  public HomeWatchlistSectionModule get() {
    // Argument order must match the @Inject constructor: context, cache config, then service
    // client.
    HomeWatchlistSectionModule result = new HomeWatchlistSectionModule(appContext.get(), memoryCacheConfig.get(), getWatchlistDetailsServiceClient.get());
    return result;
  }

}
