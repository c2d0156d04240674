/*
 * Dagger binding that builds BrowseServiceClient. attach resolves an ItemFactory binding for the
 * constructor argument and a members binding for AbstractServiceClient. getDependencies reports
 * both to the graph. get constructs the client with the resolved ItemFactory and then runs member
 * injection on it. attach must run before get or injectMembers, since both read the bindings it
 * sets.
 */
package com.amazon.avod.service;

import com.amazon.avod.core.ItemFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} for BrowseServiceClient.
 */
public final class BrowseServiceClient$$InjectAdapter
        extends Binding<BrowseServiceClient>
        implements Provider<BrowseServiceClient>, MembersInjector<BrowseServiceClient> {
    private Binding<ItemFactory> itemFactory;
    private Binding<AbstractServiceClient> supertype;

    public BrowseServiceClient$$InjectAdapter() {
        // The third argument, true, marks this binding as a singleton, matching the @Singleton
        // annotation on BrowseServiceClient.
        super("com.amazon.avod.service.BrowseServiceClient",
                "members/com.amazon.avod.service.BrowseServiceClient",
                true,
                BrowseServiceClient.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        itemFactory = (Binding<ItemFactory>)linker.requestBinding("com.amazon.avod.core.ItemFactory",
                BrowseServiceClient.class, getClass().getClassLoader());
        supertype = (Binding<AbstractServiceClient>)linker.requestBinding(
                "members/com.amazon.avod.service.AbstractServiceClient",
                BrowseServiceClient.class,
                getClass().getClassLoader(),
                false,
                true);
    }

    @Override
    public void getDependencies(
            final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings) {
        getBindings.add(itemFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BrowseServiceClient get() {
        // Construction comes first and member injection second, so supertype-level injection is
        // applied to the fully constructed instance.
        BrowseServiceClient result = new BrowseServiceClient(itemFactory.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final BrowseServiceClient object) {
        supertype.injectMembers(object);
    }

}
