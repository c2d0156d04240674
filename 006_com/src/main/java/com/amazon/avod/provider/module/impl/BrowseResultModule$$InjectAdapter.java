/*
 * Dagger binding that builds BrowseResultModule instances. attach resolves two bindings: a
 * provider of the browse service client for the constructor, and the members binding of ModuleImpl
 * for field injection. get then constructs the module and injects the supertype's members, so
 * attach must have run before get or injectMembers is called.
 */
package com.amazon.avod.provider.module.impl;

import com.amazon.avod.provider.module.ModuleImpl;
import com.amazon.avod.service.BrowseServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Module adapter representing the dependencies required by {@link BrowseResultModule}
 */
public final class BrowseResultModule$$InjectAdapter extends Binding<BrowseResultModule>
                                            implements Provider<BrowseResultModule>, MembersInjector<BrowseResultModule> {

    private Binding<Provider<BrowseServiceClient>> browseServiceClientProvider;
    private Binding<ModuleImpl> supertype;

    public BrowseResultModule$$InjectAdapter() {
        // The false argument is the singleton flag, so every get() call constructs a new module.
        super("com.amazon.avod.provider.module.impl.BrowseResultModule", "members/com.amazon.avod.provider.module.impl.BrowseResultModule", false, BrowseResultModule.class);
    }

    @Override
    public void attach(Linker linker) {
        browseServiceClientProvider = (Binding<Provider<BrowseServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.BrowseServiceClient>", BrowseResultModule.class, getClass().getClassLoader());
        // Only the members binding of ModuleImpl is requested, because BrowseResultModule itself
        // adds no injected fields; it is injected through the superclass.
        supertype = (Binding<ModuleImpl>) linker.requestBinding("members/com.amazon.avod.provider.module.ModuleImpl", BrowseResultModule.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The provider is a constructor dependency, while the supertype binding only serves member
        // injection, hence the two different sets.
        getBindings.add(browseServiceClientProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BrowseResultModule get() {
        BrowseResultModule result = new BrowseResultModule(browseServiceClientProvider.get());
        // Construction comes first; injection then fills the fields that ModuleImpl declares on
        // the new object.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BrowseResultModule object) {
        supertype.injectMembers(object);
    }
}
