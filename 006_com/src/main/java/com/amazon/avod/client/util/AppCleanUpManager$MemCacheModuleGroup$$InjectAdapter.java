/*
 * Supplies AppCleanUpManager.MemCacheModuleGroup to the Dagger 1 graph. It resolves Provider
 * bindings for the three in-memory caches the group clears, and uses them to construct the group.
 * attach must run before get.
 */
package com.amazon.avod.client.util;

import com.amazon.avod.provider.NewTopItemsProvider;
import com.amazon.avod.provider.module.impl.HomeBrowseSectionModule;
import com.amazon.avod.util.BrowseDataManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} for AppCleanUpManager$MemCacheModuleGroup
 */
public final class AppCleanUpManager$MemCacheModuleGroup$$InjectAdapter extends Binding<AppCleanUpManager.MemCacheModuleGroup>
         implements Provider<AppCleanUpManager.MemCacheModuleGroup> {
  /**
   * These hold Provider bindings, so the caches are not created when the group is built. They are
   * created only when invalidateAll calls get on them.
   */
  private Binding<Provider<NewTopItemsProvider.BrowseQueryCachingModule>> browseQueryCachingModuleProvider;

  private Binding<Provider<HomeBrowseSectionModule>> homeBrowseModuleProvider;
  private Binding<Provider<BrowseDataManager>> browseDataManagerProvider;

  /**
   * The false flag means the binding is not asked to share one instance. The cleanup manager
   * reaches the group through a Provider and calls get on it once per cleanup.
   */
  public AppCleanUpManager$MemCacheModuleGroup$$InjectAdapter() {
    super("com.amazon.avod.client.util.AppCleanUpManager$MemCacheModuleGroup", "members/com.amazon.avod.client.util.AppCleanUpManager$MemCacheModuleGroup", false, AppCleanUpManager.MemCacheModuleGroup.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The nested module key uses "$" between NewTopItemsProvider and BrowseQueryCachingModule, the
    // form the class loader uses for nested classes.
    browseQueryCachingModuleProvider  = (Binding<Provider<NewTopItemsProvider.BrowseQueryCachingModule>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.provider.NewTopItemsProvider$BrowseQueryCachingModule>", AppCleanUpManager.MemCacheModuleGroup.class, getClass().getClassLoader());
    homeBrowseModuleProvider  = (Binding<Provider<HomeBrowseSectionModule>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.provider.module.impl.HomeBrowseSectionModule>", AppCleanUpManager.MemCacheModuleGroup.class, getClass().getClassLoader());
    browseDataManagerProvider  = (Binding<Provider<BrowseDataManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.util.BrowseDataManager>", AppCleanUpManager.MemCacheModuleGroup.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings are constructor dependencies, so each is listed here for graph
    // validation.
    getBindings.add(browseQueryCachingModuleProvider);
    getBindings.add(homeBrowseModuleProvider);
    getBindings.add(browseDataManagerProvider);
  }

  @Override
  public AppCleanUpManager.MemCacheModuleGroup get() {
    // Argument order follows the MemCacheModuleGroup constructor: browse query module, then home
    // browse module, then browse data manager.
    AppCleanUpManager.MemCacheModuleGroup result = new AppCleanUpManager.MemCacheModuleGroup(browseQueryCachingModuleProvider.get(), homeBrowseModuleProvider.get(), browseDataManagerProvider.get());
    return result;
  }

}
