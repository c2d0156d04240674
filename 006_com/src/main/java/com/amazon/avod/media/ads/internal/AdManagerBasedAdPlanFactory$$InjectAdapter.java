/*
 * Builds an AdManagerBasedAdPlanFactory for Dagger's object graph from five other bindings. The
 * linker first calls attach to resolve each dependency binding by its string key, and
 * getDependencies reports those same five bindings. get then reads each resolved binding and
 * passes the values to the injectable constructor. attach must run before get, or every field is
 * still null.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency Injection adapter for AdManagerBasedAdPlanFactory.java
 */
public final class AdManagerBasedAdPlanFactory$$InjectAdapter extends Binding<AdManagerBasedAdPlanFactory> implements Provider<AdManagerBasedAdPlanFactory> {
    /**
     * Each of these five fields holds the binding for one constructor parameter. They stay null
     * until attach resolves them.
     */
    private Binding<MediaSystemSharedContext> sharedContext;
    private Binding<AdEnabledVideoPresentationFactory> videoPresentationFactory;
    private Binding<AdUriProxy> adUriProxy;
    private Binding<DownloadService> downloadService;
    private Binding<DeviceProperties> deviceProperties;

    public AdManagerBasedAdPlanFactory$$InjectAdapter() {
        // The first key is the one used to provide the type, and the second is its
        // members-injection key. The false flag marks the binding as not a singleton, so each
        // get() builds a new factory.
        super("com.amazon.avod.media.ads.internal.AdManagerBasedAdPlanFactory",
                "members/com.amazon.avod.media.ads.internal.AdManagerBasedAdPlanFactory", false, AdManagerBasedAdPlanFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        // Each key string names the dependency's type, and the owning class is passed as the type
        // that requires it. The adapter's own class loader is used to find the binding.
        sharedContext = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext",
                AdManagerBasedAdPlanFactory.class, getClass().getClassLoader());
        videoPresentationFactory = (Binding<AdEnabledVideoPresentationFactory>) linker.requestBinding("com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory",
                AdManagerBasedAdPlanFactory.class, getClass().getClassLoader());
        adUriProxy = (Binding<AdUriProxy>) linker.requestBinding("com.amazon.avod.media.ads.internal.AdUriProxy", AdManagerBasedAdPlanFactory.class,
                getClass().getClassLoader());
        downloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", AdManagerBasedAdPlanFactory.class,
                getClass().getClassLoader());
        deviceProperties = (Binding<DeviceProperties>) linker.requestBinding("com.amazon.avod.identity.DeviceProperties", AdManagerBasedAdPlanFactory.class,
                getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> memberBindings) {
        // All five bindings are constructor dependencies, so they go into getBindings.
        // memberBindings is left untouched because this class has no injected fields.
        getBindings.add(sharedContext);
        getBindings.add(videoPresentationFactory);
        getBindings.add(adUriProxy);
        getBindings.add(downloadService);
        getBindings.add(deviceProperties);
    }

    @Override
    public AdManagerBasedAdPlanFactory get() {
        // The arguments are read in the constructor's parameter order. Reordering them here
        // without changing the constructor would pass the wrong dependency.
        AdManagerBasedAdPlanFactory result =
                new AdManagerBasedAdPlanFactory(sharedContext.get(), videoPresentationFactory.get(), adUriProxy.get(), downloadService.get(),
                        deviceProperties.get());
        return result;
    }
}
