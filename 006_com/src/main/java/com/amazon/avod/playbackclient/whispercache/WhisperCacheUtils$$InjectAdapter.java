/*
 * Lets Dagger build WhisperCacheUtils. attach asks the Linker for one binding per constructor
 * argument, getDependencies hands those same seven bindings back so the graph can resolve them,
 * and get reads each binding and passes the results to the public constructor. attach has to run
 * before get: until then the fields are null and get fails with a NullPointerException. Four of
 * the arguments are bound as Provider types, so the constructor receives providers instead of
 * resolved objects.
 */
package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * A {@code Binding<WhisperCacheUtils>} implementation which satisfies
 * the dependencies of the {@code @Inject} constructor of
 * {@link com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils}.
 */
public final class WhisperCacheUtils$$InjectAdapter extends Binding<WhisperCacheUtils> implements Provider<WhisperCacheUtils> {
  /**
   * Filled only by attach. The first four hold bindings whose values are Providers, so what get
   * passes on can be resolved later by WhisperCacheUtils rather than at provisioning time.
   */
  private Binding<Provider<UserConfig>> userConfigProvider;
  private Binding<Provider<PlaybackManager>> playbackManagerProvider;
  private Binding<Provider<WhisperCacheListManager>> cacheManagerProvider;
  private Binding<Provider<AccountManager>> accountManagerProvider;
  private Binding<DownloadManager> downloadManager;
  private Binding<TimecodeResolver> timecodeResolver;
  private Binding<ExecutorService> executorService;

  public WhisperCacheUtils$$InjectAdapter() {
    // The first key identifies what this binding provides, the second is its members-injection
    // key, and false is the singleton flag; get itself builds a new instance on every call.
    super("com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils", "members/com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils", false, WhisperCacheUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must match the key the module binds exactly, or the linker cannot resolve
    // that dependency; WhisperCacheUtils.class names the type that needs it.
    userConfigProvider = (Binding<Provider<UserConfig>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.config.UserConfig>", WhisperCacheUtils.class, getClass().getClassLoader());
    playbackManagerProvider = (Binding<Provider<PlaybackManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", WhisperCacheUtils.class, getClass().getClassLoader());
    cacheManagerProvider = (Binding<Provider<WhisperCacheListManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager>", WhisperCacheUtils.class, getClass().getClassLoader());
    accountManagerProvider = (Binding<Provider<AccountManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.identity.AccountManager>", WhisperCacheUtils.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", WhisperCacheUtils.class, getClass().getClassLoader());
    timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", WhisperCacheUtils.class, getClass().getClassLoader());
    executorService = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", WhisperCacheUtils.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather the transitive dependencies for
   * the specific bindings or providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into getBindings; nothing is added to injectMembersBindings because
    // the class is built only through its constructor.
    getBindings.add(userConfigProvider);
    getBindings.add(playbackManagerProvider);
    getBindings.add(cacheManagerProvider);
    getBindings.add(accountManagerProvider);
    getBindings.add(downloadManager);
    getBindings.add(timecodeResolver);
    getBindings.add(executorService);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<WhisperCacheUtils>}.
   */
  @Override
  public WhisperCacheUtils get() {
    // Argument order must match the constructor's parameter order, since several parameters could
    // not be told apart by position otherwise.
    WhisperCacheUtils result = new WhisperCacheUtils(userConfigProvider.get(), playbackManagerProvider.get(), cacheManagerProvider.get(), accountManagerProvider.get(), downloadManager.get(), timecodeResolver.get(), executorService.get());
    return result;
  }

}
