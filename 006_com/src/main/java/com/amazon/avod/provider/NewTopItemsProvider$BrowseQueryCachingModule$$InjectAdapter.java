/*
 * Builds the singleton BrowseQueryCachingModule for Dagger 1. Unlike the provider's adapter, it
 * resolves BrowseResultModule and Config as constructor dependencies, so get passes their current
 * values into the @Inject constructor and only then runs member injection. The only members
 * injected here come from the ModuleImpl superclass binding. attach has to be called first; until
 * then every binding field is null.
 */
package com.amazon.avod.provider;

import com.amazon.avod.provider.module.ModuleImpl;
import com.amazon.avod.provider.module.impl.BrowseResultModule;
import com.amazon.avod.util.Config;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injector for a BrowseQueryCachingModule of a NewTopItemsProvider.
 */
public final class NewTopItemsProvider$BrowseQueryCachingModule$$InjectAdapter
    extends Binding<NewTopItemsProvider.BrowseQueryCachingModule>
    implements MembersInjector<NewTopItemsProvider.BrowseQueryCachingModule>,
    Provider<NewTopItemsProvider.BrowseQueryCachingModule> {
    private Binding<BrowseResultModule> browseModule;
    private Binding<Config> config;
    private Binding<ModuleImpl> supertype;

    public NewTopItemsProvider$BrowseQueryCachingModule$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the @Singleton annotation on
        // the module class.
        super("com.amazon.avod.provider.NewTopItemsProvider$BrowseQueryCachingModule",
              "members/com.amazon.avod.provider.NewTopItemsProvider$BrowseQueryCachingModule",
              true,
              NewTopItemsProvider.BrowseQueryCachingModule.class);
    }

    @Override
    public void attach(final Linker linker) {
        browseModule = (Binding<BrowseResultModule>)
            linker.requestBinding("com.amazon.avod.provider.module.impl.BrowseResultModule",
                                  NewTopItemsProvider.BrowseQueryCachingModule.class,
                                  getClass().getClassLoader());
        config =
            (Binding<Config>)
                linker.requestBinding("com.amazon.avod.util.Config",
                                      NewTopItemsProvider.BrowseQueryCachingModule.class,
                                      getClass().getClassLoader());
        // The "members/" key asks for the ModuleImpl members-injection binding rather than a
        // provider, so only its @Inject fields are filled and no ModuleImpl is constructed.
        supertype =
            (Binding<ModuleImpl>)
                linker.requestBinding("members/com.amazon.avod.provider.module.ModuleImpl",
                                      NewTopItemsProvider.BrowseQueryCachingModule.class,
                                      getClass().getClassLoader(),
                                      false,
                                      true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Constructor arguments go in getBindings, while the superclass field injection goes in
        // injectMembersBindings.
        getBindings.add(browseModule);
        getBindings.add(config);
        injectMembersBindings.add(supertype);
    }

    @Override
    public NewTopItemsProvider.BrowseQueryCachingModule get() {
        NewTopItemsProvider.BrowseQueryCachingModule result
            = new NewTopItemsProvider.BrowseQueryCachingModule(browseModule.get(), config.get());
        // Member injection follows construction so superclass fields are set on the fully built
        // module.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final NewTopItemsProvider.BrowseQueryCachingModule object) {
        supertype.injectMembers(object);
    }

}
