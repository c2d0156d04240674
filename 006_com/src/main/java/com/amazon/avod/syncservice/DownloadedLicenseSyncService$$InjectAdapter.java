/*
 * A Dagger binding that creates DownloadedLicenseSyncService and fills its two injected fields.
 * attach must run first: it asks the linker for the download manager, the license query manager,
 * and the members binding of the AsyncDependencyInjectingService supertype. getDependencies
 * reports all three as members-injection dependencies. get builds the service with its no-argument
 * constructor, then injectMembers sets both fields and lets the supertype binding inject its own
 * members.
 */
package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.licensing.LicenseQueryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A dagger injection adapter for the {@link DownloadedLicenseSyncService}.
 */
public final class DownloadedLicenseSyncService$$InjectAdapter extends Binding<DownloadedLicenseSyncService>
        implements Provider<DownloadedLicenseSyncService>, MembersInjector<DownloadedLicenseSyncService> {
    private Binding<ClientDownloadManager> mClientDownloadManager;
    private Binding<LicenseQueryManager> mLicenseQueryManager;
    private Binding<AsyncDependencyInjectingService> supertype;

    public DownloadedLicenseSyncService$$InjectAdapter() {
        // Registers under both a provider key and a members key, is not a singleton, and names the
        // service class as the requiring type.
        super("com.amazon.avod.syncservice.DownloadedLicenseSyncService", "members/com.amazon.avod.syncservice.DownloadedLicenseSyncService", false, DownloadedLicenseSyncService.class);
    }

    @Override
    public void attach(Linker linker) {
        mClientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", DownloadedLicenseSyncService.class, getClass().getClassLoader());
        mLicenseQueryManager = (Binding<LicenseQueryManager>) linker.requestBinding("com.amazon.avod.licensing.LicenseQueryManager", DownloadedLicenseSyncService.class, getClass().getClassLoader());
        // The supertype is requested by its members key, since only its field injection is needed
        // and not a way to construct it.
        supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", DownloadedLicenseSyncService.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Everything goes into the members set and nothing into getBindings, because construction
        // needs no injected arguments.
        injectMembersBindings.add(mClientDownloadManager);
        injectMembersBindings.add(mLicenseQueryManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DownloadedLicenseSyncService get() {
        DownloadedLicenseSyncService result = new DownloadedLicenseSyncService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DownloadedLicenseSyncService object) {
        // Fields are assigned directly, so they must stay visible to this adapter in the same
        // package.
        object.mClientDownloadManager = mClientDownloadManager.get();
        object.mLicenseQueryManager = mLicenseQueryManager.get();
        supertype.injectMembers(object);
    }
}
