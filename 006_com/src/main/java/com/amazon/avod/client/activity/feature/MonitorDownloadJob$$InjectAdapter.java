/*
 * Supplies MonitorDownloadJob instances to Dagger from a single ClientDownloadManager binding.
 * attach requests it by class name, getDependencies reports it for graph validation, and get
 * constructs a new job around the bound manager on each call.
 */
package com.amazon.avod.client.activity.feature;

import com.amazon.avod.download.ClientDownloadManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation for classes which use constructor injection and no static injection.
 */
public final class MonitorDownloadJob$$InjectAdapter extends Binding<MonitorDownloadJob> implements Provider<MonitorDownloadJob> {
    private Binding<ClientDownloadManager> downloadManager;

    public MonitorDownloadJob$$InjectAdapter() {
        super("com.amazon.avod.client.activity.feature.MonitorDownloadJob", "members/com.amazon.avod.client.activity.feature.MonitorDownloadJob", false, MonitorDownloadJob.class);
    }

    @Override
    public void attach(Linker linker) {
        downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", MonitorDownloadJob.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(downloadManager);
    }

    @Override
    public MonitorDownloadJob get() {
        // attach must have run first. The job's own null check on the manager covers a binding
        // that yields null, not an unlinked adapter.
        MonitorDownloadJob result = new MonitorDownloadJob(downloadManager.get());
        return result;
    }
}
