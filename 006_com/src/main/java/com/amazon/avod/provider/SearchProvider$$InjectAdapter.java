/*
 * Supplies and field-injects SearchProvider instances for Dagger 1. attach must run first to
 * resolve a binding for a Provider of GetSearchSuggestionsServiceClient and the
 * BaseContentProvider members binding. get constructs the provider with its no-argument
 * constructor and then injects it, so the service client provider field is set before superclass
 * injection runs.
 */
package com.amazon.avod.provider;

import com.amazon.avod.service.GetSearchSuggestionsServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injector for a SearchProvider.
 */
public final class SearchProvider$$InjectAdapter
      extends Binding<SearchProvider>
      implements Provider<SearchProvider>, MembersInjector<SearchProvider> {
    private Binding<Provider<GetSearchSuggestionsServiceClient>> mGetSearchSuggestionsServiceClientProvider;
    private Binding<BaseContentProvider> supertype;

    public SearchProvider$$InjectAdapter() {
        // The false flag makes this a non-singleton binding, so get returns a new SearchProvider
        // each time.
        super("com.amazon.avod.provider.SearchProvider",
                "members/com.amazon.avod.provider.SearchProvider",
                false,
                SearchProvider.class);
    }

    @Override
    public void attach(final Linker linker) {
        // A Provider, not the client itself, is requested, so SearchProvider obtains a client at
        // query time by calling get on each server suggestion request.
        mGetSearchSuggestionsServiceClientProvider =
                (Binding<Provider<GetSearchSuggestionsServiceClient>>)
                    linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.GetSearchSuggestionsServiceClient>",
                                          SearchProvider.class,
                                          getClass().getClassLoader());
        supertype =
            (Binding<BaseContentProvider>) linker.requestBinding("members/com.amazon.avod.provider.BaseContentProvider",
                                                                 SearchProvider.class,
                                                                 getClass().getClassLoader(),
                                                                 false,
                                                                 true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are members-injection ones, since SearchProvider is built with a
        // no-argument constructor.
        injectMembersBindings.add(mGetSearchSuggestionsServiceClientProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SearchProvider get() {
        SearchProvider result = new SearchProvider();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final SearchProvider object) {
        object.mGetSearchSuggestionsServiceClientProvider = mGetSearchSuggestionsServiceClientProvider.get();
        supertype.injectMembers(object);
    }
}
