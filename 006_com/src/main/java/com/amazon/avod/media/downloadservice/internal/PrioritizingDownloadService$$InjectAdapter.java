/*
 * Supplies PrioritizingDownloadService instances to a dagger object graph: attach looks up the
 * DataConnection binding through the linker, getDependencies reports it, and get builds a service
 * from that binding's value. attach must run before get, because the field stays null until then.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.network.DataConnection;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Caches the injectable dependencies of {@link PrioritizingDownloadService} and creates new
 * instances with them.
 */
public final class PrioritizingDownloadService$$InjectAdapter extends Binding<PrioritizingDownloadService> implements Provider<PrioritizingDownloadService> {

    private Binding<DataConnection> dataConnection;

    public PrioritizingDownloadService$$InjectAdapter() {
        super("com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService", "members/com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService", true, PrioritizingDownloadService.class);
    }

    @Override
    public void attach(Linker linker) {
        dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", PrioritizingDownloadService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the constructor argument is reported, and injectMembersBindings is left untouched.
        getBindings.add(dataConnection);
    }

    @Override
    public PrioritizingDownloadService get() {
        // Each call constructs a new service; the Binding base class decides whether instances are
        // reused.
        PrioritizingDownloadService result = new PrioritizingDownloadService(dataConnection.get());
        return result;
    }

}
