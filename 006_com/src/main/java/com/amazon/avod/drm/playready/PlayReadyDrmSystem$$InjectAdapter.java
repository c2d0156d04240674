/*
 * Dagger binding that builds PlayReadyDrmSystem through its six-argument injected constructor.
 * attach looks up one binding per constructor parameter by key string, getDependencies reports
 * those bindings to the graph, and get reads each binding and passes the values to the
 * constructor. attach must run before get, since the fields stay null until then.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.DrmFramework;
import com.amazon.avod.drm.db.DrmContentRegistry;
import com.amazon.avod.drm.service.LicenseLifecycleReporter;
import com.amazon.avod.media.framework.profiling.MediaProfiler;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class PlayReadyDrmSystem$$InjectAdapter extends Binding<PlayReadyDrmSystem> implements Provider<PlayReadyDrmSystem> {
    private Binding<DrmFramework> drmFramework;
    private Binding<ExecutorService> executorService;
    private Binding<DrmContentRegistry> drmContentRegistry;
    private Binding<Provider<PlayReadyLicensingService>> licensingServiceProvider;
    private Binding<MediaProfiler> mediaProfiler;
    private Binding<LicenseLifecycleReporter> licenseLifecycleReporter;

    public PlayReadyDrmSystem$$InjectAdapter() {
        // The third argument is true, matching the class's @Singleton annotation.
        super("com.amazon.avod.drm.playready.PlayReadyDrmSystem", "members/com.amazon.avod.drm.playready.PlayReadyDrmSystem", true, PlayReadyDrmSystem.class);
    }

    @Override
    public void attach(Linker linker) {
        drmFramework = (Binding<DrmFramework>) linker.requestBinding("com.amazon.avod.drm.DrmFramework", PlayReadyDrmSystem.class, getClass().getClassLoader());
        executorService = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", PlayReadyDrmSystem.class, getClass().getClassLoader());
        drmContentRegistry = (Binding<DrmContentRegistry>) linker.requestBinding("com.amazon.avod.drm.db.DrmContentRegistry", PlayReadyDrmSystem.class, getClass().getClassLoader());
        // The key keeps the Provider wrapper, so PlayReadyDrmSystem receives a provider and
        // obtains a new service instance on every license request.
        licensingServiceProvider = (Binding<Provider<PlayReadyLicensingService>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.drm.playready.PlayReadyLicensingService>", PlayReadyDrmSystem.class, getClass().getClassLoader());
        mediaProfiler = (Binding<MediaProfiler>) linker.requestBinding("com.amazon.avod.media.framework.profiling.MediaProfiler", PlayReadyDrmSystem.class, getClass().getClassLoader());
        licenseLifecycleReporter = (Binding<LicenseLifecycleReporter>) linker.requestBinding("com.amazon.avod.drm.service.LicenseLifecycleReporter", PlayReadyDrmSystem.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into getBindings because they are constructor dependencies.
        // injectMembersBindings is left untouched because nothing is field-injected.
        getBindings.add(drmFramework);
        getBindings.add(executorService);
        getBindings.add(drmContentRegistry);
        getBindings.add(licensingServiceProvider);
        getBindings.add(mediaProfiler);
        getBindings.add(licenseLifecycleReporter);
    }

    @Override
    public PlayReadyDrmSystem get() {
        // Argument order must match the @Inject constructor's parameters. That constructor then
        // fills in the account manager and household sharing from their singletons, so they need
        // no binding here.
        PlayReadyDrmSystem result = new PlayReadyDrmSystem(drmFramework.get(), executorService.get(), drmContentRegistry.get(), licensingServiceProvider.get(), mediaProfiler.get(), licenseLifecycleReporter.get());
        return result;
    }
}
