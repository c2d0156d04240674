/*
 * Supplies SearchListActivity objects to Dagger and fills their injected fields. attach resolves
 * bindings for the search results controller, the reactive cache and the BaseClientActivity
 * members binding, which stay null until it runs. get builds a new activity and sends it through
 * injectMembers.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.controller.SearchResultsController;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter for {@link SearchListActivity}.
 */
public final class SearchListActivity$$InjectAdapter extends Binding<SearchListActivity>
        implements Provider<SearchListActivity>, MembersInjector<SearchListActivity> {
    private Binding<SearchResultsController> mSearchResultsController;
    private Binding<ReactiveCache> mReactiveCache;
    private Binding<BaseClientActivity> supertype;

    public SearchListActivity$$InjectAdapter() {
        // Passes the provide key, the members/ key, false to mark the binding as not a singleton,
        // and the class it serves.
        super("com.amazon.avod.client.activity.SearchListActivity", "members/com.amazon.avod.client.activity.SearchListActivity", false, SearchListActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mSearchResultsController = (Binding<SearchResultsController>) linker.requestBinding("com.amazon.avod.client.controller.SearchResultsController", SearchListActivity.class, getClass().getClassLoader());
        mReactiveCache = (Binding<ReactiveCache>) linker.requestBinding("com.amazon.avod.playbackclient.reactivecache.ReactiveCache", SearchListActivity.class, getClass().getClassLoader());
        // The members/ key binds only field injection of the parent class, so this binding never
        // constructs an object.
        supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", SearchListActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set and none into the get set, since the activity is built
        // with its no-argument constructor.
        injectMembersBindings.add(mSearchResultsController);
        injectMembersBindings.add(mReactiveCache);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SearchListActivity get() {
        SearchListActivity result = new SearchListActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SearchListActivity object) {
        object.mSearchResultsController = mSearchResultsController.get();
        object.mReactiveCache = mReactiveCache.get();
        // The parent's fields are filled after this class's own two fields.
        supertype.injectMembers(object);
    }

}
