/*
 * A Dagger binding that supplies PredictiveCacheYVL instances. attach asks the linker for one
 * binding per constructor parameter, and getDependencies reports those same eight bindings to
 * Dagger's graph. get then reads each binding and calls the @Inject constructor. attach must run
 * before get, because every field is null until then. Each call to get creates a new
 * PredictiveCacheYVL; nothing here keeps a previous instance.
 */
package com.amazon.avod.predictivecache;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PredictiveCacheYVL>} implementation which satisfies
 * Dagger's injection requirement for {@link PredictiveCacheYVL}
 *
 */
public final class PredictiveCacheYVL$$InjectAdapter extends Binding<PredictiveCacheYVL>
        implements Provider<PredictiveCacheYVL> {
    private Binding<ItemFactory> itemFactory;
    private Binding<DataConnection> dataConnection;
    private Binding<DownloadManager> downloadManager;
    private Binding<TimecodeResolver> timecodeResolver;
    private Binding<Provider<UserConfig>> userConfigProvider;
    private Binding<AccountManager> accountManager;
    private Binding<Provider<PlaybackManager>> playbackManagerProvider;
    private Binding<Provider<WhisperCacheListManager>> cacheManagerProvider;

    public PredictiveCacheYVL$$InjectAdapter() {
        // The two strings are the provider key and the members key under which the linker looks
        // this binding up. The class literal names the type it satisfies.
        super("com.amazon.avod.predictivecache.PredictiveCacheYVL", "members/com.amazon.avod.predictivecache.PredictiveCacheYVL", false, PredictiveCacheYVL.class);
    }

    /**
     * Links this Binding with other Bindings.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, and each cast is unchecked. A key that
        // doesn't match a type Dagger can bind makes linking fail.
        itemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", PredictiveCacheYVL.class, getClass().getClassLoader());
        dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", PredictiveCacheYVL.class, getClass().getClassLoader());
        downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", PredictiveCacheYVL.class, getClass().getClassLoader());
        timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", PredictiveCacheYVL.class, getClass().getClassLoader());
        // The key includes the Provider's type argument, so a Provider is injected rather than an
        // instance. PredictiveCacheYVL passes it on to WhisperCache unresolved.
        userConfigProvider = (Binding<Provider<UserConfig>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.config.UserConfig>", PredictiveCacheYVL.class, getClass().getClassLoader());
        accountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", PredictiveCacheYVL.class, getClass().getClassLoader());
        playbackManagerProvider = (Binding<Provider<PlaybackManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", PredictiveCacheYVL.class, getClass().getClassLoader());
        cacheManagerProvider = (Binding<Provider<WhisperCacheListManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager>", PredictiveCacheYVL.class, getClass().getClassLoader());
    }

    /**
     * Adds the dependencies of this Binding to the given set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight bindings are constructor dependencies, so they go into getBindings.
        // injectMembersBindings stays empty because no fields are injected.
        getBindings.add(itemFactory);
        getBindings.add(dataConnection);
        getBindings.add(downloadManager);
        getBindings.add(timecodeResolver);
        getBindings.add(userConfigProvider);
        getBindings.add(accountManager);
        getBindings.add(playbackManagerProvider);
        getBindings.add(cacheManagerProvider);
    }

    /**
     * Returns the fully injected instance of {@link PredictiveCacheYVL}.
     * All dependencies will be injected before returning the object.
     */
    @Override
    public PredictiveCacheYVL get() {
        // The arguments must follow the parameter order of the @Inject constructor. Changing that
        // constructor's parameters requires matching changes in the fields, in attach, in
        // getDependencies and here.
        PredictiveCacheYVL result = new PredictiveCacheYVL(itemFactory.get(), dataConnection.get(), downloadManager.get(), timecodeResolver.get(), userConfigProvider.get(), accountManager.get(), playbackManagerProvider.get(), cacheManagerProvider.get());

        return result;
    }

}
