/*
 * Supplies PlaybackHeartbeatFactory instances to Dagger. attach resolves the BookmarkCacheProxy
 * binding through the linker, getDependencies reports it as a dependency, and get builds a factory
 * from that binding's current value. attach must run before get, because bookmarkProxy stays null
 * until then.
 */
package com.amazon.avod.playbackclient.resume.heartbeat;

import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link javax.inject.Provider} implementation for {@link PlaybackHeartbeatFactory} used by the
 * Dagger DI framework to construct {@link PlaybackHeartbeatFactory} instances.
 */
public final class PlaybackHeartbeatFactory$$InjectAdapter extends Binding<PlaybackHeartbeatFactory>
        implements Provider<PlaybackHeartbeatFactory> {
    private Binding<BookmarkCacheProxy> bookmarkProxy;

    public PlaybackHeartbeatFactory$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, and get creates a new factory on
        // every call.
        super("com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory", "members/com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory", false,
            PlaybackHeartbeatFactory.class);
    }

    @Override
    public void attach(final Linker linker) {
        // The key string must match the key of the BookmarkCacheProxy binding for the lookup to
        // find it.
        bookmarkProxy = (Binding<BookmarkCacheProxy>) linker.requestBinding("com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy", PlaybackHeartbeatFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(bookmarkProxy);
    }

    @Override
    public PlaybackHeartbeatFactory get() {
        PlaybackHeartbeatFactory result = new PlaybackHeartbeatFactory(bookmarkProxy.get());
        return result;
    }
}
