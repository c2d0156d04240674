/*
 * Dagger binding that builds HomeBrowseSectionModule from two constructor dependencies: the home
 * memory-cache config and a provider of the browse service client. attach resolves both by key;
 * getDependencies reports both as constructor dependencies, and get passes them to the
 * constructor. No members binding is requested, so nothing is injected after construction.
 */
package com.amazon.avod.provider.module.impl;

import com.amazon.avod.client.views.dynamic.home.HomeMemoryCacheConfig;
import com.amazon.avod.service.BrowseServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding adapter for {@link HomeBrowseSectionModule} dependency injection.
 */
public final class HomeBrowseSectionModule$$InjectAdapter extends Binding<HomeBrowseSectionModule> implements Provider<HomeBrowseSectionModule> {
    private Binding<Provider<BrowseServiceClient>> browseServiceClientProvider;
    private Binding<HomeMemoryCacheConfig> memoryCacheConfig;

    /**
     * Creates a binding adapter for {@link HomeBrowseSectionModule}.
     */
    public HomeBrowseSectionModule$$InjectAdapter() {
        // The true argument marks the binding as a singleton, matching the @Singleton annotation
        // on the module.
        super("com.amazon.avod.provider.module.impl.HomeBrowseSectionModule", "members/com.amazon.avod.provider.module.impl.HomeBrowseSectionModule", true, HomeBrowseSectionModule.class);
    }

    @Override
    public void attach(Linker linker) {
        // Both requests must complete in attach before get() runs, or the fields are still null.
        memoryCacheConfig = (Binding<HomeMemoryCacheConfig>) linker.requestBinding("com.amazon.avod.client.views.dynamic.home.HomeMemoryCacheConfig", HomeBrowseSectionModule.class, getClass().getClassLoader());
        browseServiceClientProvider = (Binding<Provider<BrowseServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.BrowseServiceClient>", HomeBrowseSectionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(memoryCacheConfig);
        // The injectMembers set is left untouched because the module receives everything through
        // its constructor.
        getBindings.add(browseServiceClientProvider);
    }

    @Override
    public HomeBrowseSectionModule get() {
        // The provider itself is passed on rather than a client, so the module fetches the browse
        // client only when it loads data.
        HomeBrowseSectionModule result = new HomeBrowseSectionModule(memoryCacheConfig.get(), browseServiceClientProvider.get());
        return result;
    }
}
