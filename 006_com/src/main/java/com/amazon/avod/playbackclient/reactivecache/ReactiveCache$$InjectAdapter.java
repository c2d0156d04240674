/*
 * Dagger binding that builds ReactiveCache instances through constructor injection. attach asks
 * the linker for each of the nine dependencies by key string, getDependencies reports those same
 * bindings so the graph can link them, and get reads each binding and passes the results to the
 * ReactiveCache constructor. The fields stay null until attach runs, so attach must come before
 * getDependencies or get.
 */
package com.amazon.avod.playbackclient.reactivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link ReactiveCache}.
 */
public final class ReactiveCache$$InjectAdapter extends Binding<ReactiveCache>
    implements Provider<ReactiveCache> {

    /**
     * The five Provider-typed bindings hand ReactiveCache a javax.inject Provider rather than a
     * finished object, so the dependency can be obtained later by calling the provider instead of
     * when the cache is built.
     */
    private Binding<Provider<UserConfig>> userConfigProvider;
    private Binding<Provider<PlaybackManager>> playbackManagerProvider;
    private Binding<Provider<WhisperCacheListManager>> cacheManagerProvider;
    private Binding<Provider<DataConnection>> dataConnectionProvider;
    private Binding<Provider<GetAsinDetailsServiceClient>> getAsinDetailsServiceClientProvider;
    /**
     * These four bindings yield plain instances, which get() resolves at the moment each
     * ReactiveCache is constructed.
     */
    private Binding<BrowseServiceClient> browseServiceClient;
    private Binding<AccountManager> accountManager;
    private Binding<DownloadManager> downloadManager;
    private Binding<TimecodeResolver> timecodeResolver;


    public ReactiveCache$$InjectAdapter() {
        // The third argument is false, so this binding is not declared a singleton, and get()
        // below makes a fresh ReactiveCache on each call.
        super("com.amazon.avod.playbackclient.reactivecache.ReactiveCache", "members/com.amazon.avod.playbackclient.reactivecache.ReactiveCache", false, ReactiveCache.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        // Each key string must match exactly the key under which the dependency is registered in
        // the graph; ReactiveCache.class is passed as the class that requires it.
        userConfigProvider = (Binding<Provider<UserConfig>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.config.UserConfig>", ReactiveCache.class, getClass().getClassLoader());
        playbackManagerProvider = (Binding<Provider<PlaybackManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", ReactiveCache.class, getClass().getClassLoader());
        cacheManagerProvider = (Binding<Provider<WhisperCacheListManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager>", ReactiveCache.class, getClass().getClassLoader());
        dataConnectionProvider = (Binding<Provider<DataConnection>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.network.DataConnection>", ReactiveCache.class, getClass().getClassLoader());
        getAsinDetailsServiceClientProvider = (Binding<Provider<GetAsinDetailsServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.GetAsinDetailsServiceClient>", ReactiveCache.class, getClass().getClassLoader());
        browseServiceClient = (Binding<BrowseServiceClient>) linker.requestBinding("com.amazon.avod.service.BrowseServiceClient", ReactiveCache.class, getClass().getClassLoader());
        accountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", ReactiveCache.class, getClass().getClassLoader());
        downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", ReactiveCache.class, getClass().getClassLoader());
        timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", ReactiveCache.class, getClass().getClassLoader());
    }


    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into getBindings and none into injectMembersBindings, because
        // ReactiveCache gets its dependencies only through its constructor.
        getBindings.add(userConfigProvider);
        getBindings.add(playbackManagerProvider);
        getBindings.add(cacheManagerProvider);
        getBindings.add(dataConnectionProvider);
        getBindings.add(getAsinDetailsServiceClientProvider);
        getBindings.add(browseServiceClient);
        getBindings.add(accountManager);
        getBindings.add(downloadManager);
        getBindings.add(timecodeResolver);
    }


    @Override
    public ReactiveCache get() {
        // The arguments follow the @Inject constructor's parameter order, with the five providers
        // first and then the four direct instances.
        final ReactiveCache result =
                new ReactiveCache(userConfigProvider.get(), playbackManagerProvider.get(),
                                        cacheManagerProvider.get(), dataConnectionProvider.get(),
                                        getAsinDetailsServiceClientProvider.get(),
                                        browseServiceClient.get(), accountManager.get(),
                                        downloadManager.get(), timecodeResolver.get());
        return result;
    }
}
