/*
 * Supplies WatchOptionGenerator instances through Dagger's binding system. attach looks up
 * bindings for TimecodeResolver and ClientDownloadManager by their class-name keys.
 * getDependencies reports those bindings so the graph can link them, and get builds a generator
 * from their current values. attach must run before get, because the two binding fields stay null
 * until then.
 */
package com.amazon.avod.resume;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WatchOptionGenerator$$InjectAdapter extends Binding<WatchOptionGenerator> implements Provider<WatchOptionGenerator> {
    private Binding<TimecodeResolver> timecodeResolver;
    private Binding<ClientDownloadManager> clientDownloadManager;

    public WatchOptionGenerator$$InjectAdapter() {
        super("com.amazon.avod.resume.WatchOptionGenerator", "members/com.amazon.avod.resume.WatchOptionGenerator", false, WatchOptionGenerator.class);
    }

    @Override
    public void attach(Linker linker) {
        this.timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", WatchOptionGenerator.class, getClass().getClassLoader());
        this.clientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", WatchOptionGenerator.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> set) {
        getBindings.add(this.timecodeResolver);
        getBindings.add(this.clientDownloadManager);
    }

    @Override
    public WatchOptionGenerator get() {
        // Builds a new generator on each call, and the two-argument constructor then creates its
        // own AsinResolver.
        return new WatchOptionGenerator(this.timecodeResolver.get(), this.clientDownloadManager.get());
    }
}
