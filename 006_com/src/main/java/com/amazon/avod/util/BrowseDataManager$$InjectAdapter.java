/*
 * Dagger binding that constructs a BrowseDataManager and then injects the fields it inherits from
 * CachedDataModule. attach fetches bindings for the two constructor arguments and for
 * CachedDataModule's members. getDependencies files the first two as construction needs and the
 * supertype as a member-injection need. get builds the object and runs injectMembers, which
 * delegates entirely to the supertype binding.
 */
package com.amazon.avod.util;

import com.amazon.avod.client.views.dynamic.BrowseMemoryCacheConfig;
import com.amazon.avod.provider.module.impl.CachedDataModule;
import com.amazon.avod.service.BrowseServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates a {@link BrowseDataManager} from its injected dependencies and
 * injects the members of its supertype.
 */
public final class BrowseDataManager$$InjectAdapter extends Binding<BrowseDataManager> implements Provider<BrowseDataManager>, MembersInjector<BrowseDataManager> {
  private Binding<BrowseMemoryCacheConfig> memoryCacheConfig;
  private Binding<Provider<BrowseServiceClient>> serviceClientProvider;
  private Binding<CachedDataModule> supertype;

  public BrowseDataManager$$InjectAdapter() {
    super("com.amazon.avod.util.BrowseDataManager", "members/com.amazon.avod.util.BrowseDataManager", true, BrowseDataManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    memoryCacheConfig = (Binding<BrowseMemoryCacheConfig>) linker.requestBinding("com.amazon.avod.client.views.dynamic.BrowseMemoryCacheConfig", BrowseDataManager.class, getClass().getClassLoader());
    // The key names the Provider type itself, so the manager receives a provider and resolves a
    // client later rather than one client at construction.
    serviceClientProvider = (Binding<Provider<BrowseServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.BrowseServiceClient>", BrowseDataManager.class, getClass().getClassLoader());
    // Requested by its members/ key, so this binding injects CachedDataModule's fields into an
    // existing instance instead of creating one.
    supertype = (Binding<CachedDataModule>) linker.requestBinding("members/com.amazon.avod.provider.module.impl.CachedDataModule", BrowseDataManager.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(memoryCacheConfig);
    getBindings.add(serviceClientProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BrowseDataManager get() {
    BrowseDataManager result = new BrowseDataManager(memoryCacheConfig.get(), serviceClientProvider.get());
    // Member injection follows construction, so the inherited injected fields are still unset
    // while the BrowseDataManager constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BrowseDataManager object) {
    // BrowseDataManager declares no injected fields of its own, so only the supertype's members
    // are injected.
    supertype.injectMembers(object);
  }

}
