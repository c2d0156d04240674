/*
 * Supplies Dagger with a way to build HomeViewCreatorFactory from six injected collaborators. The
 * linker must call attach first, which looks up one binding per constructor argument by its fully
 * qualified type key. getDependencies then reports those six bindings so the graph can be
 * validated and linked. get() resolves each one and passes the results straight into the
 * package-private injected constructor.
 */
package com.amazon.avod.client.views.dynamic.home;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.provider.module.impl.HomeBrowseSectionModule;
import com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule;
import com.amazon.avod.provider.module.impl.PermanentDataModuleFactory;
import com.amazon.avod.util.AVODServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Factory class used by Dagger to inject the HomeViewCreatorFactory's dependencies
 */
public final class HomeViewCreatorFactory$$InjectAdapter extends Binding<HomeViewCreatorFactory> implements Provider<HomeViewCreatorFactory>
{
    /**
     * Each field holds the linked binding for one constructor argument and stays null until attach
     * runs.
     */
    private Binding<PermanentDataModuleFactory> dataModuleFactory;
    private Binding<HomeBrowseSectionModule> browseSectionModule;
    private Binding<HomeWatchlistSectionModule> watchlistSectionModule;
    private Binding<ClickListenerFactory> clickListenerFactory;
    private Binding<AVODServiceClient> avodServiceClient;
    private Binding<NitroController> nitroController;

    public HomeViewCreatorFactory$$InjectAdapter() {
        // The first key is what other bindings request to obtain this type, and the "members/" key
        // identifies member injection; the boolean is Dagger's singleton flag, passed as false
        // here.
        super("com.amazon.avod.client.views.dynamic.home.HomeViewCreatorFactory", "members/com.amazon.avod.client.views.dynamic.home.HomeViewCreatorFactory", false,
            HomeViewCreatorFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        // HomeViewCreatorFactory.class is given as the requester so linking errors name the class
        // that needed the missing binding.
        dataModuleFactory = (Binding<PermanentDataModuleFactory>) linker.requestBinding("com.amazon.avod.provider.module.impl.PermanentDataModuleFactory", HomeViewCreatorFactory.class, getClass().getClassLoader());
        browseSectionModule = (Binding<HomeBrowseSectionModule>) linker.requestBinding("com.amazon.avod.provider.module.impl.HomeBrowseSectionModule", HomeViewCreatorFactory.class, getClass().getClassLoader());
        watchlistSectionModule = (Binding<HomeWatchlistSectionModule>) linker.requestBinding("com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule", HomeViewCreatorFactory.class, getClass().getClassLoader());
        clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", HomeViewCreatorFactory.class, getClass().getClassLoader());
        avodServiceClient = (Binding<AVODServiceClient>) linker.requestBinding("com.amazon.avod.util.AVODServiceClient", HomeViewCreatorFactory.class, getClass().getClassLoader());
        nitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", HomeViewCreatorFactory.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into getBindings and none into injectMembersBindings, because the factory
        // receives everything through its constructor and has no injected fields.
        getBindings.add(dataModuleFactory);
        getBindings.add(browseSectionModule);
        getBindings.add(watchlistSectionModule);
        getBindings.add(clickListenerFactory);
        getBindings.add(avodServiceClient);
        getBindings.add(nitroController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HomeViewCreatorFactory get() {
        // The argument order must match the injected constructor exactly: data module factory,
        // browse module, watchlist module, click listener factory, service client, controller.
        // Calling this before attach throws NullPointerException on the unset fields.
        HomeViewCreatorFactory result = new HomeViewCreatorFactory(dataModuleFactory.get(), browseSectionModule.get(), watchlistSectionModule.get(), clickListenerFactory.get(), avodServiceClient.get(), nitroController.get());
        return result;
    }

}
