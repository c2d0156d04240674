/*
 * Supplies AppCleanUpManager instances to a Dagger 1 object graph. The linker first calls attach,
 * which looks up one binding per constructor dependency by its string key. getDependencies then
 * reports those bindings so the graph can be checked, for example for cycles. get builds the
 * manager from the current values of those bindings. get relies on attach having filled the
 * fields, so the call order is attach before get.
 */
package com.amazon.avod.client.util;

import android.content.Context;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.client.data.HomeScreenResponseDiskCache;
import com.amazon.avod.cms.CMSManager;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.util.YVLDataManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} for AppCleanUpManager
 */
public final class AppCleanUpManager$$InjectAdapter extends Binding<AppCleanUpManager>
        implements Provider<AppCleanUpManager> {
  /**
   * Each field holds the binding for one constructor argument. Most are bindings of Provider
   * rather than of the service itself, so the manager receives factories and creates each service
   * only when its cleanup step calls get.
   */
  private Binding<Context> appContext;
  private Binding<Provider<YVLDataManager>> yvlDataManagerProvider;
  private Binding<Provider<DownloadManager>> downloadManagerProvider;
  private Binding<Provider<DBOpenHelperFactory>> dBOpenHelperFactoryProvider;
  private Binding<Provider<AppCleanUpManager.MemCacheModuleGroup>> memCacheModuleGroupProvider;
  private Binding<Provider<HomeScreenResponseDiskCache>> homeScreenDiskCacheProvider;
  private Binding<ServiceClientSharedComponents> serviceClientSharedComponents;
  private Binding<Provider<VideoCacheManager>> videoCacheManagerProvider;
  private Binding<Provider<ItemCache>> itemCacheProvider;
  private Binding<Provider<WhisperCacheListManager>> whisperCacheListManager;
  private Binding<Provider<CMSManager>> cmsManagerProvider;

  public AppCleanUpManager$$InjectAdapter() {
    super("com.amazon.avod.client.util.AppCleanUpManager", "members/com.amazon.avod.client.util.AppCleanUpManager", true, AppCleanUpManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must spell the requested type exactly, generics and nested "$" names
    // included, or the linker cannot match it to a binding. The class passed with each request
    // records which type asked for the dependency.
    appContext  = (Binding<Context>) linker.requestBinding("android.content.Context", AppCleanUpManager.class, getClass().getClassLoader());
    yvlDataManagerProvider  = (Binding<Provider<YVLDataManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.util.YVLDataManager>", AppCleanUpManager.class, getClass().getClassLoader());
    downloadManagerProvider  = (Binding<Provider<DownloadManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.media.download.DownloadManager>", AppCleanUpManager.class, getClass().getClassLoader());
    dBOpenHelperFactoryProvider  = (Binding<Provider<DBOpenHelperFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.db.DBOpenHelperFactory>", AppCleanUpManager.class, getClass().getClassLoader());
    memCacheModuleGroupProvider  = (Binding<Provider<AppCleanUpManager.MemCacheModuleGroup>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.util.AppCleanUpManager$MemCacheModuleGroup>", AppCleanUpManager.class, getClass().getClassLoader());
    homeScreenDiskCacheProvider  = (Binding<Provider<HomeScreenResponseDiskCache>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.data.HomeScreenResponseDiskCache>", AppCleanUpManager.class, getClass().getClassLoader());
    // Unlike its neighbours, this key names the type directly rather than a Provider. The manager
    // therefore holds this one shared object from the start instead of looking it up lazily.
    serviceClientSharedComponents = (Binding<ServiceClientSharedComponents>) linker.requestBinding("com.amazon.avod.ServiceClientSharedComponents", AppCleanUpManager.class, getClass().getClassLoader());
    videoCacheManagerProvider = (Binding<Provider<VideoCacheManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.media.contentcache.VideoCacheManager>", AppCleanUpManager.class, getClass().getClassLoader());
    itemCacheProvider = (Binding<Provider<ItemCache>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.core.ItemCache>", AppCleanUpManager.class, getClass().getClassLoader());
    whisperCacheListManager  = (Binding<Provider<WhisperCacheListManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager>", AppCleanUpManager.class, getClass().getClassLoader());
    cmsManagerProvider  = (Binding<Provider<CMSManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.cms.CMSManager>", AppCleanUpManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eleven bindings go into getBindings, because the manager gets every dependency through
    // its constructor. injectMembersBindings is left empty because nothing is injected into
    // fields.
    getBindings.add(appContext);
    getBindings.add(yvlDataManagerProvider);
    getBindings.add(downloadManagerProvider);
    getBindings.add(dBOpenHelperFactoryProvider);
    getBindings.add(memCacheModuleGroupProvider);
    getBindings.add(homeScreenDiskCacheProvider);
    getBindings.add(serviceClientSharedComponents);
    getBindings.add(videoCacheManagerProvider);
    getBindings.add(itemCacheProvider);
    getBindings.add(whisperCacheListManager);
    getBindings.add(cmsManagerProvider);
  }

  /**
   * Each call builds a new manager. The single shared instance requested by the constructor flag
   * comes from the framework, not from this method.
   */
  @Override
  public AppCleanUpManager get() {
    // The arguments follow the parameter order of the @Inject constructor that takes eleven
    // arguments. That constructor fills in the cookie syncer, category config, registry and
    // storage helper itself.
    AppCleanUpManager result = new AppCleanUpManager(appContext.get(), yvlDataManagerProvider.get(), downloadManagerProvider.get(), dBOpenHelperFactoryProvider.get(), memCacheModuleGroupProvider.get(), homeScreenDiskCacheProvider.get(), serviceClientSharedComponents.get() , videoCacheManagerProvider.get(), itemCacheProvider.get(), whisperCacheListManager.get(), cmsManagerProvider.get());
    return result;
  }

}
