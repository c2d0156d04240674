/*
 * Supplies NetworkInfoIntentService instances to the Dagger 1 graph. Every injected field is a
 * javax.inject.Provider, so injection hands over providers, and the download manager, cache
 * manager, user config and account manager are resolved only when the service calls get on them.
 * As with the other adapters, attach must come before getDependencies, get and injectMembers.
 */
package com.amazon.avod.syncservice;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the com.amazon.avod.syncservice.NetworkInfoIntentService class.
 */
public final class NetworkInfoIntentService$$InjectAdapter extends Binding<NetworkInfoIntentService>
    implements Provider<NetworkInfoIntentService>, MembersInjector<NetworkInfoIntentService> {
  private Binding<Provider<AccountManager>> mAccountManagerProvider;
  private Binding<Provider<VideoCacheManager>> mCacheManagerProvider;
  private Binding<Provider<DownloadManager>> mDownloadManagerProvider;
  private Binding<Provider<UserConfig>> mUserConfigProvider;
  private Binding<BaseNetworkInfoIntentService> supertype;

  public NetworkInfoIntentService$$InjectAdapter() {
    // Not a singleton: each get builds a new service through the public no-argument constructor,
    // which takes DeviceCapabilityConfig from its own singleton rather than from the graph.
    super("com.amazon.avod.syncservice.NetworkInfoIntentService", "members/com.amazon.avod.syncservice.NetworkInfoIntentService", false, NetworkInfoIntentService.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The keys name the Provider type itself, so the linker binds a provider wrapper rather than a
    // single instance of each manager.
    mDownloadManagerProvider = (Binding<Provider<DownloadManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.media.download.DownloadManager>", NetworkInfoIntentService.class, getClass().getClassLoader());
    mCacheManagerProvider = (Binding<Provider<VideoCacheManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.media.contentcache.VideoCacheManager>", NetworkInfoIntentService.class, getClass().getClassLoader());
    mUserConfigProvider = (Binding<Provider<UserConfig>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.config.UserConfig>", NetworkInfoIntentService.class, getClass().getClassLoader());
    mAccountManagerProvider = (Binding<Provider<AccountManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.identity.AccountManager>", NetworkInfoIntentService.class, getClass().getClassLoader());
    // The superclass here is BaseNetworkInfoIntentService, requested by its members key so that
    // its own injectable fields are wired too.
    supertype = (Binding<BaseNetworkInfoIntentService>) linker.requestBinding("members/com.amazon.avod.syncservice.BaseNetworkInfoIntentService", NetworkInfoIntentService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are reported; getBindings stays empty because
    // construction takes no injected arguments.
    injectMembersBindings.add(mDownloadManagerProvider);
    injectMembersBindings.add(mCacheManagerProvider);
    injectMembersBindings.add(mUserConfigProvider);
    injectMembersBindings.add(mAccountManagerProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NetworkInfoIntentService get() {
    NetworkInfoIntentService result = new NetworkInfoIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NetworkInfoIntentService object) {
    // Each get here returns a Provider, not the manager itself; NetworkInfoIntentService calls get
    // on it again each time it pauses or resumes downloads.
    object.mDownloadManagerProvider = mDownloadManagerProvider.get();
    object.mCacheManagerProvider = mCacheManagerProvider.get();
    object.mUserConfigProvider = mUserConfigProvider.get();
    object.mAccountManagerProvider = mAccountManagerProvider.get();
    // Superclass injection comes last, after the four provider fields are set.
    supertype.injectMembers(object);
  }

}
