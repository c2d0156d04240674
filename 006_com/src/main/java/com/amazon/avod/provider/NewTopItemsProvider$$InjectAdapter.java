/*
 * Supplies and field-injects NewTopItemsProvider instances for the Dagger 1 object graph. attach
 * resolves two bindings, the BrowseQueryCachingModule and the members binding of
 * BaseContentProvider, and must run before get or injectMembers, since both read those fields. get
 * builds the provider with its no-argument constructor and then injects it; injectMembers sets
 * mBrowseModule before handing the object to the superclass binding.
 */
package com.amazon.avod.provider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injector for Provider of a NewTopItemsProvider.
 */
public final class NewTopItemsProvider$$InjectAdapter
    extends Binding<NewTopItemsProvider>
    implements MembersInjector<NewTopItemsProvider>, Provider<NewTopItemsProvider>  {
    private Binding<NewTopItemsProvider.BrowseQueryCachingModule> mBrowseModule;
    private Binding<BaseContentProvider> supertype;

    public NewTopItemsProvider$$InjectAdapter() {
        // The third argument false marks this binding as not a singleton, so each get builds a new
        // provider.
        super("com.amazon.avod.provider.NewTopItemsProvider",
              "members/com.amazon.avod.provider.NewTopItemsProvider",
              false,
              NewTopItemsProvider.class);
    }

    @Override
    public void attach(final Linker linker) {
        mBrowseModule =
            (Binding<NewTopItemsProvider.BrowseQueryCachingModule>)
                linker.requestBinding("com.amazon.avod.provider.NewTopItemsProvider$BrowseQueryCachingModule",
                                      NewTopItemsProvider.class,
                                      getClass().getClassLoader());
        supertype =
            (Binding<BaseContentProvider>)
                linker.requestBinding("members/com.amazon.avod.provider.BaseContentProvider",
                                      NewTopItemsProvider.class,
                                      getClass().getClassLoader(),
                                      false,
                                      true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Both are listed as members-injection dependencies because the provider receives them
        // through fields rather than through its constructor.
        injectMembersBindings.add(mBrowseModule);
        injectMembersBindings.add(supertype);
    }

    @Override
    public NewTopItemsProvider get() {
        NewTopItemsProvider result = new NewTopItemsProvider();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final NewTopItemsProvider object) {
        object.mBrowseModule = mBrowseModule.get();
        supertype.injectMembers(object);
    }

}
