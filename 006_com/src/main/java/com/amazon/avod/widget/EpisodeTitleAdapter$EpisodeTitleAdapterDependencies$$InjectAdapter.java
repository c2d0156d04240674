package com.amazon.avod.widget;

import android.content.Context;

import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link javax.inject.Inject Injection} constructor adapter for {@link EpisodeTitleAdapter.EpisodeTitleAdapterDependencies EpisodeTitleAdapter.EpisodeTitleAdapterDependencies}.
 */
public final class EpisodeTitleAdapter$EpisodeTitleAdapterDependencies$$InjectAdapter extends Binding<EpisodeTitleAdapter.EpisodeTitleAdapterDependencies> implements Provider<EpisodeTitleAdapter.EpisodeTitleAdapterDependencies> {
    /**
     * Bindings for the five parameters of the injectable constructor. They stay null until attach
     * runs.
     */
    private Binding<Context> context;
    private Binding<LicenseQueryManager> licenseQueryManager;
    private Binding<ClientDownloadManager> downloadManager;
    private Binding<RemoteDeviceAwareWatchOptionGenerator> watchOptionGenerator;
    private Binding<MarketplaceResourceProvider> marketPlaceResourceProvider;

    /**
     * Constructs a new {@code EpisodeTitleAdapterDependencies EpisodeTitleAdapter.EpisodeTitleAdapterDependencies}. that injects members of its super types.
     */
    public EpisodeTitleAdapter$EpisodeTitleAdapterDependencies$$InjectAdapter() {
        // Keys use the binary name with $ for the nested class. false marks it as not a singleton,
        // so each get builds new dependencies with a new executor and resolver.
        super("com.amazon.avod.widget.EpisodeTitleAdapter$EpisodeTitleAdapterDependencies", "members/com.amazon.avod.widget.EpisodeTitleAdapter$EpisodeTitleAdapterDependencies", false, EpisodeTitleAdapter.EpisodeTitleAdapterDependencies.class);

    }

    /**
     * Links the underlying injections.
     * 
     * @param linker is used to link the underlying injections.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The Context binding feeds the date and rental helpers that the constructor creates.
        context = (Binding<Context>) linker.requestBinding("android.content.Context", EpisodeTitleAdapter.EpisodeTitleAdapterDependencies.class, getClass().getClassLoader());
        licenseQueryManager = (Binding<LicenseQueryManager>) linker.requestBinding("com.amazon.avod.licensing.LicenseQueryManager", EpisodeTitleAdapter.EpisodeTitleAdapterDependencies.class, getClass().getClassLoader());
        downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", EpisodeTitleAdapter.EpisodeTitleAdapterDependencies.class, getClass().getClassLoader());
        watchOptionGenerator = (Binding<RemoteDeviceAwareWatchOptionGenerator>) linker.requestBinding("com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator", EpisodeTitleAdapter.EpisodeTitleAdapterDependencies.class, getClass().getClassLoader());
        marketPlaceResourceProvider = (Binding<MarketplaceResourceProvider>) linker.requestBinding("com.amazon.avod.client.resource.MarketplaceResourceProvider", EpisodeTitleAdapter.EpisodeTitleAdapterDependencies.class, getClass().getClassLoader());
    }

    /**
     * Sets the Bindings that have already been linked.
     * 
     * @param getBindings are the Bindings needed to inject this type.
     * @param injectMembersBindings are the members needed to be injected as part of this type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only constructor parameters are listed. The class has no injected fields, so
        // injectMembersBindings stays empty.
        getBindings.add(context);
        getBindings.add(licenseQueryManager);
        getBindings.add(downloadManager);
        getBindings.add(watchOptionGenerator);
        getBindings.add(marketPlaceResourceProvider);
    }

    /**
     * @return {@link EpisodeTitleAdapter.EpisodeTitleAdapterDependencies}. created by this Binding.
     */
    @Override
    public EpisodeTitleAdapter.EpisodeTitleAdapterDependencies get() {
        // Arguments follow the constructor's parameter order. attach must have run first, or the
        // bindings are still null.
        EpisodeTitleAdapter.EpisodeTitleAdapterDependencies result = new EpisodeTitleAdapter.EpisodeTitleAdapterDependencies(context.get(), licenseQueryManager.get(), downloadManager.get(), watchOptionGenerator.get(), marketPlaceResourceProvider.get());
        return result;
    }

}
