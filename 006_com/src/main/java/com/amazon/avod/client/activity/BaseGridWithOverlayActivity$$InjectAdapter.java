package com.amazon.avod.client.activity;

import com.amazon.avod.client.activity.feature.MonitorDownloadJob;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.licensing.ClientDownloadLicenseCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Injection Adapter that injects the members of {@link BaseGridWithOverlayActivity} and then those of
 * its super class, {@link BaseGridActivity}.
 *
 * {@link dagger.MembersInjector}
 */
public final class BaseGridWithOverlayActivity$$InjectAdapter extends Binding<BaseGridWithOverlayActivity> implements MembersInjector<BaseGridWithOverlayActivity> {
    private Binding<MonitorDownloadJob> mDownloadJobMonitor;
    private Binding<ClientDownloadManager> mDownloadManager;
    private Binding<ClientDownloadLicenseCache> mLicenseCache;
    private Binding<BaseGridActivity> supertype;

    /**
     * Null provide key: this binding only injects members into an existing instance and never
     * constructs one. It is not a singleton.
     */
    public BaseGridWithOverlayActivity$$InjectAdapter() {
        super(null, "members/com.amazon.avod.client.activity.BaseGridWithOverlayActivity", false, BaseGridWithOverlayActivity.class);
    }

    /**
     * Requests the bindings for the injected members and the super class.
     * @param linker to the injection service
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // The keys are the fully qualified class names and must match the keys the providing
        // bindings are registered under.
        mDownloadJobMonitor = (Binding<MonitorDownloadJob>) linker.requestBinding("com.amazon.avod.client.activity.feature.MonitorDownloadJob",
                BaseGridWithOverlayActivity.class, getClass().getClassLoader());
        mDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager",
                BaseGridWithOverlayActivity.class, getClass().getClassLoader());
        mLicenseCache = (Binding<ClientDownloadLicenseCache>) linker.requestBinding("com.amazon.avod.licensing.ClientDownloadLicenseCache",
                BaseGridWithOverlayActivity.class, getClass().getClassLoader());
        // The superclass is requested by its members key. It may have no injections of its own and
        // is treated as a library binding.
        supertype = (Binding<BaseGridActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseGridActivity",
                BaseGridWithOverlayActivity.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
    }

    /**
     * This will handle all of the {@link javax.inject.Inject}'s needed by the BaseGridWithOverlayActivity class, including that provided from the super class, BaseGridActivity.
     * {@link dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)}
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Every binding is listed so graph validation covers this class and its superclass
        // members.
        injectMembersBindings.add(mDownloadJobMonitor);
        injectMembersBindings.add(mDownloadManager);
        injectMembersBindings.add(mLicenseCache);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects the BaseGridWithOverlayActivity class and the super class, BaseGridActivity.
     * {@link dagger.MembersInjector#injectMembers(Object)}
     */
    @Override
    public void injectMembers(final BaseGridWithOverlayActivity object) {
        // Own fields are assigned before the superclass members are injected.
        object.mDownloadJobMonitor = mDownloadJobMonitor.get();
        object.mDownloadManager = mDownloadManager.get();
        object.mLicenseCache = mLicenseCache.get();
        supertype.injectMembers(object);
    }
}
