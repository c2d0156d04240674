/*
 * Supplies Dagger with a factory for WhisperCacheListManager. attach looks up the
 * VideoCacheManager binding, getDependencies reports it, and get builds a new manager from it.
 * attach must run before get, or cacheManager is still null when get dereferences it.
 */
package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.media.contentcache.VideoCacheManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding adapter that constructs {@link WhisperCacheListManager} through its injectable constructor.
 */
public final class WhisperCacheListManager$$InjectAdapter extends Binding<WhisperCacheListManager> implements Provider<WhisperCacheListManager> {

    private Binding<VideoCacheManager> cacheManager;

    public WhisperCacheListManager$$InjectAdapter() {
        super("com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager", "members/com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager", true, WhisperCacheListManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The binding is requested by its fully qualified type name, with WhisperCacheListManager
        // given as the class that requires it.
        cacheManager = (Binding<VideoCacheManager>) linker.requestBinding("com.amazon.avod.media.contentcache.VideoCacheManager", WhisperCacheListManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(cacheManager);
    }

    @Override
    public WhisperCacheListManager get() {
        // Each call builds a new instance through the @Inject constructor, so configuration comes
        // from WhisperCacheConfig.getInstance().
        WhisperCacheListManager result = new WhisperCacheListManager(cacheManager.get());
        return result;
    }

}
