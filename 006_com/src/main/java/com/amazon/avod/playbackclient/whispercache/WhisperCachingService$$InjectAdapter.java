/*
 * Builds and fills WhisperCachingService instances for the Dagger 1 object graph. attach looks up
 * one binding per injected field, plus a members binding for the superclass, and stores each in a
 * field. getDependencies reports those bindings to the graph. get and injectMembers then read them
 * to set the service's fields. attach must therefore run before any other method, because every
 * binding field stays null until it does.
 */
package com.amazon.avod.playbackclient.whispercache;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to get and inject {@link WhisperCachingService}
 */
public final class WhisperCachingService$$InjectAdapter extends Binding<WhisperCachingService> implements Provider<WhisperCachingService>, MembersInjector<WhisperCachingService> {
  /**
   * Each field holds the graph binding for the service field of the same name and is only assigned
   * in attach, so calling get or injectMembers before attach would throw a NullPointerException.
   */
  private Binding<ItemCache> mItemCache;
  private Binding<ReactiveCache> mReactiveCache;
  private Binding<ItemFactory> mItemFactory;
  private Binding<Provider<UserConfig>> mUserConfigProvider;
  private Binding<Provider<PlaybackManager>> mPlaybackManagerProvider;
  private Binding<Provider<WhisperCacheListManager>> mWhisperCacheManagerProvider;
  private Binding<AccountManager> mAccountManager;
  private Binding<DownloadManager> mDownloadManager;
  private Binding<TimecodeResolver> mTimecodeResolver;
  private Binding<L2CacheHelper> mL2CacheHelper;
  /**
   * Binding that injects the fields declared by AsyncDependencyInjectingService, so the
   * superclass's own dependencies are filled too.
   */
  private Binding<AsyncDependencyInjectingService> supertype;

  public WhisperCachingService$$InjectAdapter() {
    // The first key is used when the graph asks for a new instance and the "members/" key when it
    // injects an existing one; NOT_SINGLETON means every get call builds a separate service.
    super("com.amazon.avod.playbackclient.whispercache.WhisperCachingService", "members/com.amazon.avod.playbackclient.whispercache.WhisperCachingService", NOT_SINGLETON, WhisperCachingService.class);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each binding is requested by its fully qualified type name, with the service class named as
    // the requiring class and this adapter's class loader used to find the target's adapter.
    mItemCache = (Binding<ItemCache>) linker.requestBinding("com.amazon.avod.core.ItemCache", WhisperCachingService.class, getClass().getClassLoader());
    mReactiveCache = (Binding<ReactiveCache>) linker.requestBinding("com.amazon.avod.playbackclient.reactivecache.ReactiveCache", WhisperCachingService.class, getClass().getClassLoader());
    mItemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", WhisperCachingService.class, getClass().getClassLoader());
    // These keys name Provider types, so the service gets providers and can resolve UserConfig,
    // PlaybackManager and WhisperCacheListManager later, on each call, instead of at injection
    // time.
    mUserConfigProvider = (Binding<Provider<UserConfig>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.config.UserConfig>", WhisperCachingService.class, getClass().getClassLoader());
    mPlaybackManagerProvider = (Binding<Provider<PlaybackManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", WhisperCachingService.class, getClass().getClassLoader());
    mWhisperCacheManagerProvider = (Binding<Provider<WhisperCacheListManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager>", WhisperCachingService.class, getClass().getClassLoader());
    mAccountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", WhisperCachingService.class, getClass().getClassLoader());
    mDownloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", WhisperCachingService.class, getClass().getClassLoader());
    mTimecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", WhisperCachingService.class, getClass().getClassLoader());
    mL2CacheHelper = (Binding<L2CacheHelper>) linker.requestBinding("com.amazon.avod.playbackclient.whispercache.L2CacheHelper", WhisperCachingService.class, getClass().getClassLoader());
    // Requested under a "members/" key, so this binding injects fields into an object it is given
    // rather than constructing one.
    supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", WhisperCachingService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * @param getBindings {@inheritDoc}
   * @param injectMembersBindings {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because get uses
    // the no-argument constructor and needs nothing injected to construct the service.
    injectMembersBindings.add(mItemCache);
    injectMembersBindings.add(mReactiveCache);
    injectMembersBindings.add(mItemFactory);
    injectMembersBindings.add(mUserConfigProvider);
    injectMembersBindings.add(mPlaybackManagerProvider);
    injectMembersBindings.add(mWhisperCacheManagerProvider);
    injectMembersBindings.add(mAccountManager);
    injectMembersBindings.add(mDownloadManager);
    injectMembersBindings.add(mTimecodeResolver);
    injectMembersBindings.add(mL2CacheHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WhisperCachingService get() {
    // The no-argument constructor reads WhisperCacheConfig.getInstance(), and field injection
    // follows immediately after.
    WhisperCachingService result = new WhisperCachingService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WhisperCachingService object) {
    // Subclass fields are set first, each from its binding's get(); the superclass members are
    // injected last.
    object.mItemCache = mItemCache.get();
    object.mReactiveCache = mReactiveCache.get();
    object.mItemFactory = mItemFactory.get();
    object.mUserConfigProvider = mUserConfigProvider.get();
    object.mPlaybackManagerProvider = mPlaybackManagerProvider.get();
    object.mWhisperCacheManagerProvider = mWhisperCacheManagerProvider.get();
    object.mAccountManager = mAccountManager.get();
    object.mDownloadManager = mDownloadManager.get();
    object.mTimecodeResolver = mTimecodeResolver.get();
    object.mL2CacheHelper = mL2CacheHelper.get();
    supertype.injectMembers(object);
  }

}
